/*
 * Builds a tabbed pager of topic lists, with one TopicListFragment per tab. Tabs come from the
 * host activity's intent extra "scenicTitleList". When that yields at most one tab, a single "全部"
 * entry is added if needed, and the full tab list is then fetched through TopicRepository, whose
 * callbacks build the pager. setupTabs fills the parallel titles and fragments lists that
 * TabsPagerAdapter reads. The selected tab is drawn with a bold custom view, which is removed
 * again when the tab is deselected.
 */
package com.belbenex.lvke.activity.topic;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.net.api.TopicRepository;

import com.google.android.material.tabs.TabLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.ScenicTypeBean;

import java.util.ArrayList;

/**
 * @description 专题Fragment
 */
public class ScenicFragment extends BaseFragment implements TopicRepository.TopicTypeListListener, TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * titles and fragments are parallel lists indexed by tab position. They must always have the
     * same length and are cleared and refilled each time the view is created.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab descriptors from the intent or the server; entry 0 is always the first tab, and
     * setupTabs requests its list with an empty filter.
     */
    private final ArrayList<ScenicTypeBean.TabsBean> tabs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scenic, container, false);
        // The lists are fields, so without clearing them a recreated view would append onto the
        // previous tabs and fragments.
        tabs.clear();
        titles.clear();
        fragments.clear();
        Bundle bundle = null;
        if (getActivity() != null && getActivity().getIntent() != null) {
            bundle = getActivity().getIntent().getExtras();
        }
        if (bundle != null) {
            ArrayList<ScenicTypeBean.TabsBean> scenicTitles = bundle.getParcelableArrayList("scenicTitleList");
            if (scenicTitles != null) {
                tabs.addAll(scenicTitles);
            }
        }
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.vp_scenic);
        tabLayout.addOnTabSelectedListener(this);
        // With no tabs passed in, a local "全部" entry becomes tab 0, so the pager still has that
        // page if the remote load fails.
        if (tabs.size() == 0) {
            ScenicTypeBean.TabsBean tab = new ScenicTypeBean.TabsBean();
            tab.name = "全部";
            tab.value = "全部";
            tabs.add(tab);
        }
        // A single tab means only the default is known, so the rest is fetched from the server and
        // the pager is built in onTabsLoaded or onTabsError; otherwise the pager is built right
        // away.
        if (tabs.size() == 1) {
            loadTabTypes();
        } else {
            setupTabs(tabs);
        }
        return view;
    }

    private void loadTabTypes() {
        TopicRepository topicRepository = new TopicRepository();
        topicRepository.setOnGetTopicTypeListListener(this);
        // The base fragment's common request parameters are attached before loading, and the
        // result comes back through this fragment's TopicTypeListListener callbacks.
        topicRepository.setExtraParams(getCommonParams());
        topicRepository.loadTabLabels();
    }

    private void setupTabs(ArrayList<ScenicTypeBean.TabsBean> tabs) {
        TabsPagerAdapter pagerAdapter;
        // Titles use each tab's value, and tab 0 always gets an empty filter; for example, tabs
        // [全部, A, B] give pages with the filters "", "A" and "B".
        for (int i = 0; i < tabs.size(); i++) {
            titles.add(tabs.get(i).value);
            TopicListFragment listFragment;
            if (i == 0) {
                listFragment = TopicListFragment.newInstance("");
            } else {
                listFragment = TopicListFragment.newInstance(tabs.get(i).value);
            }
            fragments.add(listFragment);
        }
        pagerAdapter = new TabsPagerAdapter(this.getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Ties the tabs to the pager so that their titles come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onTabsLoaded(ArrayList<ScenicTypeBean.TabsBean> tabs) {
        // Server tabs are appended after the existing entry, which keeps index 0 as the unfiltered
        // page.
        this.tabs.addAll(tabs);
        setupTabs(this.tabs);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.setCustomView(createTabView(tab));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private TextView createTabView(TabLayout.Tab tab) {
        TextView textView = new TextView(getContext());
        // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the label size is
        // 16sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, getResources().getDisplayMetrics()));
        textView.setTextColor(getResources().getColor(R.color.lvke_color_black));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER);
        CharSequence tabTitle = tab.getText();
        textView.setText(tabTitle);
        return textView;
    }

    @Override
    public void onTabsError(int code, String msg) {
        // On failure the pager is still built, using the one default tab.
        setupTabs(tabs);
    }

    @Override
    public void onTabsEmpty(int code, String msg) {
    }

    /**
     * Reads the fragment's own title and fragment lists by reference, so both must be filled
     * before setAdapter and must stay equal in length.
     */
    private static class TabsPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<Fragment> fragments;
        private final ArrayList<String> titles;

        TabsPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        // Pages are kept instead of being destroyed when they leave the screen
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
