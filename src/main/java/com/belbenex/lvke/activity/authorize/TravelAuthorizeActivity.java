/*
 * Hosts two pages in a ViewPager for one travel: index 0 is the authorized-users list and index 1
 * the mutual-follow selection list. Both fragments get the same argument bundle, whose "travel_id"
 * comes from the intent extra "oid". The activity links the tabs: adding an authorization on page
 * 1 reloads page 0, removing one on page 0 reloads page 1, and each change then refreshes notes
 * through NoteUtils. The selected tab shows a bold custom title view that is dropped again when it
 * is unselected.
 */
package com.belbenex.lvke.activity.authorize;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.NoteUtils;

import java.util.ArrayList;

import app.base.BaseActivity;

public class TravelAuthorizeActivity extends BaseActivity implements SelectFriendFragment.OnAuthorizeAddedListener, AuthorizedUsersFragment.OnAuthorizeRemovedListener,
        TabLayout.OnTabSelectedListener {

    private TravelPagerAdapter adapter;

    @Override
    public void onAuthorizeAdded() {
        // Index 0 holds the AuthorizedUsersFragment added first in onCreate, so the cast that
        // follows only holds while that order stays.
        Log.e("______________", "添加了新授权用户");
        ((AuthorizedUsersFragment) this.adapter.getItem(0)).reloadAuthorizedUsers();
        notifyDataChanged();
    }

    /**
     * Mirror of onAuthorizeAdded: index 1 is the SelectFriendFragment, reloaded so the removed
     * user can be picked again.
     */
    @Override
    public void onAuthorizeRemoved() {
        ((SelectFriendFragment)this.adapter.getItem(1)).reloadList();
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        // Note refresh is skipped when no application context is available.
        if (getApplicationContext() == null) {
            return;
        }
        NoteUtils.refreshNotes(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_authorize);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<Fragment> fragments = new ArrayList<>();

        // The id defaults to 0 when "oid" is missing; a missing name becomes "《null》" through
        // string concatenation.
        int travelId = this.getIntent().getIntExtra("oid", 0);
        String travelName = this.getIntent().getStringExtra("travelName");
        travelName = "《" + travelName + "》";

        //设置传递参数
        Bundle args = new Bundle();
        // One Bundle instance is handed to both fragments.
        args.putInt("travel_id", travelId);

        Fragment userListFragment = new AuthorizedUsersFragment();
        userListFragment.setArguments(args);
        fragments.add(userListFragment);

        Fragment selectFriendFragment = new SelectFriendFragment();
        selectFriendFragment.setArguments(args);
        fragments.add(selectFriendFragment);

        ViewPager viewPager = findViewById(R.id.viewPager);

        // Titles are matched by position, so they must stay in the same order as the fragments
        // list.
        String[] titles = new String[]{"已授权的用户", "相互关注的用户"};
        this.adapter = new TravelPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);

        TabLayout tableLayout = findViewById(R.id.tableLayout);
        tableLayout.addOnTabSelectedListener(this);
        tableLayout.setupWithViewPager(viewPager, true);

        TextView authTravelName = findViewById(R.id.auth_travel_name);
        authTravelName.setText(travelName);
    }

    private TextView createTabView(TabLayout.Tab tab) {
        TextView view = new TextView(this);
        // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the text size is
        // 16sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, getResources().getDisplayMetrics()));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.lvke_color_black));

        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setText(tab.getText());
        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The bold custom view replaces the default tab view only while the tab is selected.
        tab.setCustomView(createTabView(tab));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Setting null brings back the tab's default view.
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Pages are backed by a caller-supplied list that the activity also reads through getItem to
     * reach the live fragments.
     */
    private static class TravelPagerAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<Fragment> fragments;
        private final String[] titles;


        private TravelPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int i) {
            return this.fragments.get(i);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // After state restore the state adapter can return a re-created fragment instead of
            // the list entry; storing it keeps getItem, and so the activity's casts and reload
            // calls, aimed at the fragment that is actually shown.
            this.fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }
    }
}
