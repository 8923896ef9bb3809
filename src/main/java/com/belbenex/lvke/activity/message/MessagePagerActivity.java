/*
 * Hosts the message box as two swipeable tabs. onCreate builds a DynamicMenuFragment and a
 * MessageFragment, hands them with their titles to a FragmentPagerAdapter, and links the TabLayout
 * to the pager. The toolbar's up arrow closes the screen.
 */
package com.belbenex.lvke.activity.message;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.fragment.DynamicMenuFragment;
import app.fragment.MessageFragment;

import com.google.android.material.tabs.TabLayout;
import com.belbenex.lvke.R;

import java.util.ArrayList;

/**
 * 消息盒子：动态（各类动态的菜单）和评论（收到的评论）两个标签页。
 */
public class MessagePagerActivity extends BaseActivity {

    /**
     * Titles are read by the same position as the pages.
     */
    private final String[] tabTitles = {"动态", "评论"};
    /**
     * The page fragments, created once in onCreate; the adapter reads this same list.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_pager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        TabLayout tabLayout = findViewById(R.id.tab_message);
        ViewPager viewPager = findViewById(R.id.vp_message);

        // The order of adding sets the page order: index 0 is the dynamic menu and index 1 the
        // comments, matching tabTitles.
        fragments.add(new DynamicMenuFragment());
        fragments.add(new MessageFragment());
        viewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        // After setAdapter, so the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Serves pages from a fixed list, so getCount and getPageTitle rely on fragments and titles
     * having the same length.
     */
    private static class MessagePagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments;
        private final String[] titles;

        private MessagePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to
            // resumed; a neighbouring page the pager keeps stays merely started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance; FragmentPagerAdapter calls getItem only when the
            // manager holds no fragment for that position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
