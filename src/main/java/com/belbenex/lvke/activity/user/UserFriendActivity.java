/*
 * Shows two tabs over a ViewPager. The "关注" tab holds a FriendGroupFragment, and the "粉丝" tab
 * holds a FriendListFragment for the logged-in user with type 101. It opens on the second tab when
 * the starting intent's "type" extra is "fans". A receiver handles followerStatus broadcasts: it
 * updates the follow state of that user in the fans tab and reloads the counts. FriendRequest
 * returns the follow and fan counts to onCountsLoaded, which writes them into the tab titles. The
 * selected tab is drawn with a bold custom TextView, set when the tab is selected and removed when
 * it is unselected.
 */
package com.belbenex.lvke.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.broadcast.BroadcastActions;
import app.fragment.FriendGroupFragment;
import app.fragment.FriendListFragment;
import app.net.api.FriendRequest;

import com.google.android.material.tabs.TabLayout;
import com.belbenex.lvke.R;

import java.util.ArrayList;

/**
 * 用户关注，粉丝
 */
public class UserFriendActivity extends BaseActivity
        implements FriendRequest.FollowCountListener, TabLayout.OnTabSelectedListener {

    /**
     * Kept as a field because FollowReceiver fetches the fans fragment from it.
     */
    private FriendPagerAdapter pagerAdapter;

    private FollowReceiver followReceiver;

    /**
     * Builds a FriendListFragment with arguments "uid" (the login user id) and "type". It is
     * called only with 101 here.
     */
    private FriendListFragment createFragment(int type) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", getLoginUserId());
        bundle.putInt("type", type);

        FriendListFragment fragment = new FriendListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private TextView createTabView(TabLayout.Tab tab) {
        TextView textView = new TextView(this);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP. applyDimension with COMPLEX_UNIT_PX returns 16
        // unchanged, so the text is 16 sp.
        textView.setTextSize(2,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, getResources().getDisplayMetrics()));
        textView.setTextColor(getResources().getColor(R.color.lvke_color_black));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER);
        textView.setText(tab.getText());

        return textView;
    }

    /**
     * Returns the prebuilt fragments in list order, so position 1 is the fans fragment while
     * fragmentList keeps its order. titles is indexed the same way and needs at least as many
     * entries as there are fragments.
     */
    private static class FriendPagerAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<BaseFragment> fragments;

        private final String[] titles;

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating one, so the receiver's getItem(1)
            // reaches the fragment already in the list.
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

        private FriendPagerAdapter(FragmentManager fm,
                                   ArrayList<BaseFragment> fragments,
                                   String[] titles) {
            super(fm);

            this.fragments = fragments;
            this.titles = titles;
        }
    }


    private class FollowReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.followerStatus.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();

                // Broadcasts without extras are dropped, and the counts are not reloaded for them.
                if (bundle == null) {
                    return;
                }

                // The cast depends on position 1 holding the FriendListFragment added in onCreate.
                FriendListFragment fansFragment =
                        (FriendListFragment) pagerAdapter.getItem(1);

                //关注用户id
                String followerId = bundle.getString("follower_id");
                String type = bundle.getString("type");
                // A switch on a null String throws, so null becomes "". Types other than follow or
                // unfollow leave the fragment unchanged but still reload the counts.
                type = type == null ? "" : type;
                switch (type) {
                    case "follow":
                        //关注
                        fansFragment.updateFollowState(followerId,true);
                        break;
                    case "unfollow":
                        //取消关注
                        fansFragment.updateFollowState(followerId,false);
                        break;
                }

                refreshCounts();
            }
        }
    }

    private void onNavigationClick(View v) {
        finish();
    }

    private void loadFriendCounts() {
        FriendRequest request = new FriendRequest();
        request.setExtraParams(getCommonParams());
        request.setFollowCountListener(this);
        request.loadFriendCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_friend);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        FriendGroupFragment friendFragment = new FriendGroupFragment();
        FriendListFragment fansFragment = createFragment(101);
        String[] stringList = {"关注", "粉丝"};
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();

        fragmentList.add(friendFragment);
        fragmentList.add(fansFragment);

        ViewPager viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new FriendPagerAdapter(getSupportFragmentManager(),
                fragmentList, stringList);
        viewPager.setAdapter(pagerAdapter);

        // Any other or missing value opens the first tab.
        if ("fans".equals(getIntent().getStringExtra("type"))) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

        TabLayout tabLayout = findViewById(R.id.tableLayout);
        tabLayout.addOnTabSelectedListener(this);
        // Builds the tabs from the adapter's page titles; the listener added above then receives
        // selection changes.
        tabLayout.setupWithViewPager(viewPager, true);

        followReceiver = new FollowReceiver();

        // Registered here and unregistered only in onDestroy, so broadcasts reach the screen for
        // its whole lifetime, including while it is in the background.
        registerReceiver(followReceiver, new IntentFilter(BroadcastActions
                .followerStatus));

        loadFriendCounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(followReceiver);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.setCustomView(createTabView(tab));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Clearing the custom view brings back the default tab appearance.
        tab.setCustomView(null);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        
    }

    @Override
    public void onCountsLoaded(int follows, int fans) {
        Log.e("___",fans+"_"+follows);
        TabLayout tabLayout = findViewById(R.id.tableLayout);
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.setText("关注(" + follows + ")");
        }

        tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tab.setText("粉丝(" + fans + ")");
        }

        // The selected tab's custom view copied the old title when it was built, so it is rebuilt.
        // For example, with 12 fans and tab 1 selected, it now shows "粉丝(12)" in bold.
        tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        if (tab != null) {
            tab.setCustomView(createTabView(tab));
        }
    }

    @Override
    public void onCountFailed(int status, String error) {

    }

    /**
     * Also called by FollowReceiver after each followerStatus broadcast that has extras.
     */
    public void refreshCounts() {
        loadFriendCounts();
    }
}
