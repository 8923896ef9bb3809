/*
 * Shows the country area codes fetched by AreaCodeRequest, lets the user narrow them with a search
 * box or jump to a letter with a side bar, and hands the tapped code back to the caller. onCreate
 * sets up the toolbar and calls initViews, which wires the listeners and starts the request.
 * onAreaCodesLoaded then fills contactList and creates the adapter that both filterContacts and
 * scrollToLetter read. A tap goes through onContactItemClick to returnAreaCode, which sets the
 * result under the "areaCode" extra and closes the screen.
 */
package com.belbenex.lvke.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.ui.adapter.CityListAdapter;
import app.net.api.AreaCodeRequest;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.AreaCode;
import com.belbenex.lvke.view.EditTextWithDel;
import com.belbenex.lvke.view.ItemInfo;
import com.belbenex.lvke.view.PinyinComparator;
import com.belbenex.lvke.view.PinyinUtils;
import com.belbenex.lvke.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user choose a country area code
 * and returns it to the calling Activity.
 */
public class AreaCodeActivity extends BaseActivity implements AreaCodeRequest.AreaCodeListener {

    private SideBar sideBar;
    private TextView dialogText;
    private ListView listView;
    private EditTextWithDel searchEditText;
    private CityListAdapter adapter;
    /**
     * Null until onAreaCodesLoaded runs; holds every loaded item, while the adapter may show a
     * filtered subset.
     */
    private List<ItemInfo> contactList;

    /**
     * The item is looked up in the adapter, not in contactList, because after filtering the
     * positions differ; if no item is found an empty code is still returned.
     */
    private void onContactItemClick(AdapterView adapterView, View view, int i, long l) {
        ItemInfo itemInfo = (ItemInfo) adapter.getItem(i);
        String code = "";
        if (itemInfo != null)
            code = itemInfo.getUrl();
        returnAreaCode(code);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * update the search result through inputting text
     *
     * @param text search keywords
     */
    private void filterContacts(String text) {
        // Typing before the area codes arrive does nothing, since the list and the adapter are
        // created only in onAreaCodesLoaded.
        if (contactList == null || adapter == null)
            return;
        List<ItemInfo> fitContacts = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            // With an empty query the full list itself is reused, so the sort below reorders
            // contactList in place.
            fitContacts = contactList;
        } else {
            fitContacts.clear();
            for (ItemInfo contact : contactList) {
                String name = contact.getName();
                // An item matches when its display name contains the query ignoring case, or its
                // pinyin starts with it; since the name ends with "+" and the code, typing 86
                // matches the entry ending in +86.
                if (name.toUpperCase().contains(text.toUpperCase()) ||
                        PinyinUtils.toPinyin(name).toUpperCase().startsWith(text.toUpperCase())) {
                    fitContacts.add(contact);
                }
            }
        }
        // sort the filtered items by pinyin after inputting text
        Collections.sort(fitContacts, new PinyinComparator());
        adapter.updateCities(fitContacts);
    }

    private void loadAreaCodes() {
        AreaCodeRequest request = new AreaCodeRequest();
        request.setExtraParams(getCommonParams());
        request.setAreaCodeListener(this);
        // Results arrive through onAreaCodesLoaded or onAreaCodesError, which this activity
        // implements.
        request.requestAreaCodes();
    }

    private void bindSideBarDialog() {
        sideBar.setTextView(dialogText);
    }

    private void setListeners() {
        // when pressing the sideBar, scroll to the position
        sideBar.setOnTouchingLetterChangedListener(this::scrollToLetter);
        // click handling
        listView.setOnItemClickListener((adapterView, view, i, l) -> onContactItemClick(adapterView, view, i, l));
        // inputting handling
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterContacts(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void initViews() {
        searchEditText = findViewById(R.id.et_search);
        sideBar = findViewById(R.id.sidrbar);
        dialogText = findViewById(R.id.dialog);
        listView = findViewById(R.id.lv_contact);
        searchEditText.requestFocus();
        bindSideBarDialog();
        setListeners();
        // Listeners are attached before the request is sent, so text typed while loading falls to
        // the guard in filterContacts.
        loadAreaCodes();
    }

    /**
     * scroll the list to the section of the letter
     * touched on the sideBar
     *
     * @param letter target letter
     */
    private void scrollToLetter(String letter) {
        // Only the first character of the touched letter is used; a position of -1 leaves the list
        // where it is.
        int pos = adapter.getPositionForSection(letter.charAt(0));
        if (pos != -1)
            listView.setSelection(pos);
    }

    // return the chosen area code to the caller
    public void returnAreaCode(String areaCode) {
        Intent intent = new Intent();
        intent.putExtra("areaCode", areaCode);
        // The result is set before closing so the caller's onActivityResult sees RESULT_OK with
        // the code.
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onAreaCodesError(int code, String message) {
        // Only a message is shown; the list stays empty and no retry is made.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_area_code);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onBackClick);

        initViews();
    }

    @Override
    public void onAreaCodesLoaded(ArrayList<AreaCode> areas) {
        // This local list shadows the field and is assigned to it only after every item is built.
        List<ItemInfo> contactList = new ArrayList<>();
        List<String> indexList = new ArrayList<>();

        // build the items and collect the initial letters for the sideBar
        for (int i = 0; i < areas.size(); i++) {
            AreaCode area = areas.get(i);
            ItemInfo info = new ItemInfo();
            // The display name joins the Chinese name, "+" and the code, while the url carries
            // only the code, e.g. "86", which is what a tap returns.
            info.setName(area.getZh() + "+" + area.getCode());
            info.setUrl("" + area.getCode());
            // information for matching item to initial letter on sideBar would be stored in remarks
            String index = PinyinUtils.toPinyin(area.getZh()).substring(0, 1).toUpperCase();
            info.setRemark(index);
            // Only A to Z initials go to the side bar, each once; an item whose pinyin starts with
            // anything else keeps that character as remark but adds no index entry.
            if (index.matches("[A-Z]")) {
                if (!indexList.contains(index))
                    indexList.add(index);
            }
            contactList.add(info);
        }
        // sort the indexes
        Collections.sort(indexList);
        sideBar.setIndexText(indexList);

        this.contactList = contactList;
        Collections.sort(this.contactList, new PinyinComparator());
        // A new adapter is created on each load, replacing any earlier one used by filtering and
        // scrolling.
        adapter = new CityListAdapter(this, this.contactList);
        listView.setAdapter(adapter);
    }
}
