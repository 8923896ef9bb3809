/*
 * Shows the logged-in user's travel footprints on a screen with a collapsing header and two tabbed
 * pages. onCreate binds the views, loads an optional cover image from saved preferences, wires the
 * header's scroll listener and starts the footprint request; the result comes back to
 * onFootprintLoaded or onFootprintError. On success the summary text is set and a domestic
 * fragment and a foreign fragment receive the province and country lists. A ViewPager with tabs
 * labelled by count is then built from them. Only the selected tab carries a bold custom view, and
 * the help button opens FootprintHelpActivity.
 */
package com.belbenex.lvke.activity.travel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.net.api.TravelApi;
import app.fragment.FootprintFragment;
import app.fragment.FootprintFragment2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.CountriesBean;
import com.belbenex.lvke.bean.ProvincesBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.refreshlayout.util.StatusBarUtil;

import java.util.ArrayList;

public class FootprintActivity extends BaseActivity implements TravelApi.FootprintCityListener, View.OnClickListener, TabLayout.OnTabSelectedListener {
    /**
     * Shared with the pager adapter by reference, so its order fixes the page order: index 0 is
     * the provinces page and index 1 the countries page, matching the tab title array.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private TextView tvInfo;
    private LinearLayout btnHelp;
    private ImageView ivBack;
    private ImageView ivHelp;

    /**
     * Serves pages straight from the list and titles from the array at the same index, so both
     * must be the same length; getCount follows the list size, and a title array shorter than the
     * list would throw in getPageTitle.
     */
    private static class FootprintPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments;
        private final String[] tabs;

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size() ;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        private FootprintPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.tabs = titles;
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_footprint);

        Toolbar toolbar = findViewById(R.id.footprint_toolbar);
        tabLayout = findViewById(R.id.footprint_tableLayout);
        viewPager = findViewById(R.id.viewPager_footprint);
        progressBar = findViewById(R.id.pb_footprint);
        ivBack = findViewById(R.id.iv_back);
        ivHelp = findViewById(R.id.iv_footprint_question);
        tvInfo = findViewById(R.id.tv_footprint_info);
        btnHelp = findViewById(R.id.btn_footprint_question);

        btnHelp.setOnClickListener(this);

        tabLayout.addOnTabSelectedListener(this);

        ImageView imageView = findViewById(R.id.travel_cover);
        // An empty stored URL, which is also the default when the key is missing, leaves the
        // layout's own cover image in place.
        final String picUrl = AppConfig.prefs.getString("sp_bg_pic_url", "");
        if (!"".equals(picUrl)) {
            GlideHelper.getRequestManager(getApplicationContext()).load(picUrl).into(imageView);
        }

        ivBack.setOnClickListener(this::onBackClick);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setPaddingTop(this, toolbar);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        toolbar.setTitle("");
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Records which icon set is showing, so each branch below runs once per threshold
            // crossing rather than on every offset callback.
            boolean isBackGray = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int scrollRange = appBarLayout.getTotalScrollRange();
                // Fraction of the header still expanded: 1.0 when fully open, 0.0 when collapsed.
                // With a scroll range of 600, an offset of -560 gives 40 / 600 ≈ 0.067, which is
                // below 0.1, so the collapsed look is applied; scrolling back to -100 gives 0.83
                // and restores the expanded look. The gap between 0.1 and 0.8 keeps the icons from
                // flipping back and forth around a single threshold.
                double translucentProgress = (verticalOffset + scrollRange) * 1.0F / scrollRange;
                if (translucentProgress < 0.1 && isBackGray) {
                    isBackGray = false;
                    ivBack.setImageResource(R.drawable.src_back_gray_new);
                    ivHelp.setImageResource(R.mipmap.icon_expand_help);
                    CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbarLayout);
                    collapsingToolbarLayout.setTitle("旅行足迹");
                }

                if (translucentProgress > 0.8 && !isBackGray) {
                    isBackGray = true;
                    ivBack.setImageResource(R.mipmap.icon_back_background);
                    ivHelp.setImageResource(R.mipmap.icon_footprint_question_new);
                    CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbarLayout);
                    collapsingToolbarLayout.setTitle("");
                }

            }
        });


        // Started last, after every view field is bound, because both callbacks write to those
        // views.
        loadFootprintCities();
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void loadFootprintCities() {
        // Shown here and hidden again by either callback.
        progressBar.setVisibility(View.VISIBLE);

        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetFootprintCityListener(this);

        // The user id and common params go with the request; this activity receives the outcome
        // through its FootprintCityListener methods.
        api.loadFootprintCities(getLoginUserId());
    }

    /**
     * Pages are built only once data has arrived, so the pager has no adapter until then.
     */
    @Override
    public void onFootprintLoaded(ArrayList<ProvincesBean> provinces, ArrayList<CountriesBean> countries, String info, int domesticCout, int foreignCout) {
        tvInfo.setText(info);

        Fragment first = new FootprintFragment2();
        Fragment second = new FootprintFragment();
        fragments.add(first);
        fragments.add(second);

        Bundle arguments1 = new Bundle();
        arguments1.putParcelableArrayList("provinces", provinces);
        first.setArguments(arguments1);

        Bundle arguments2 = new Bundle();
        arguments2.putParcelableArrayList("countries", countries);
        second.setArguments(arguments2);

        // Tab titles embed the counts sent back with the data, e.g. 12 domestic and 3 foreign
        // places give titles ending in (12) and (3); the order matches the fragment list.
        String[] tabs = new String[]{
                "国内(" + domesticCout + ")",
                "国外(" + foreignCout + ")"
        };

        FootprintPagerAdapter pagerAdapter = new FootprintPagerAdapter(getSupportFragmentManager(), fragments, tabs);
        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per adapter page, taking each title from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        RelativeLayout layoutProgress = findViewById(R.id.rv_progress);
        layoutProgress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Only this success path makes the help button visible.
        btnHelp.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFootprintError(int statusCode, String message) {
        // Hides both loading indicators and shows the message; no pages are built, so the pager
        // stays empty.
        RelativeLayout layoutProgress = findViewById(R.id.rv_progress);
        layoutProgress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Replaces the tab's default label with a bold, centred TextView holding the same text.
        TextView customView = createTabView(tab);
        tab.setCustomView(customView);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Removing the custom view restores the default label, so only the selected tab looks
        // bold.
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private TextView createTabView(TabLayout.Tab tab) {
        TextView customView = new TextView(this);
        // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the text size ends
        // up as 16sp.
        customView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, this.getResources().getDisplayMetrics()));// 设置字体大小
        customView.setTextColor(this.getResources().getColor(R.color.lvke_color_black));// 设置字体颜色
        customView.setTypeface(Typeface.DEFAULT_BOLD);
        customView.setGravity(Gravity.CENTER);// 设置居中
        customView.setText(tab.getText());
        return customView;
    }

    @Override
    public void onClick(View v) {
        // Only the help button is registered with this listener; the back icon uses onBackClick
        // instead.
        if (v.getId() == R.id.btn_footprint_question) {
            startActivity(new Intent(this, FootprintHelpActivity.class));
        }
    }
}
