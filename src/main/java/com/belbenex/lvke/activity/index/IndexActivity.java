/*
 * Hosts the main screen: a bottom bar of four tabs plus a publish button, with one fragment per
 * tab swapped into R.id.fl_content by switchFragment. onCreate binds the views, creates the
 * fragments, registers an account-change receiver, selects the discovery tab by calling the click
 * listener directly, and starts two background loads: recommended travels and the logged-in user's
 * info. Those results are only cached in fields and are handed to the travel and profile fragments
 * as arguments when those tabs are next chosen. selectedTab and currentFragment track what is on
 * screen. Publishing and the profile tab need a logged-in user.
 */
package com.belbenex.lvke.activity.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import app.broadcast.BroadcastActions;
import app.fragment.DiscoveryFragment;
import app.fragment.TravelListFragment2;
import app.listener.TravelListListener;
import app.net.api.OrgListRequest;
import app.net.api.UserInfoRequest;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.publish.DiaryPublishActivity;
import com.belbenex.lvke.activity.topic.ScenicFragment;
import com.belbenex.lvke.activity.user.UserFragment;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.bean.TravelerContentBean;

import java.util.ArrayList;

public class IndexActivity extends BaseActivity implements
        TravelListListener, UserInfoRequest.UserInfoListener {

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private UserStateReceiver userStateReceiver;
    /**
     * Filled by the preload in onTravelsLoaded. It stays null after an error or an empty result,
     * and then the travel fragment gets no arguments.
     */
    private ArrayList<TravelBean> recommendTravels;
    /**
     * Cached profile from loadUserData. It is cleared when the account changes, so a stale profile
     * is not passed to the profile fragment.
     */
    private TravelerContentBean travelerContent;

    /**
     * Search extras from the launching intent. They reach the travel fragment only in the same
     * Bundle as recommendTravels, so they are dropped while that field is null.
     */
    private String searchKeyWords;
    private String searchKey;

    private LinearLayout discoveryTab;
    private LinearLayout travelTab;
    private LinearLayout scenicTab;
    private LinearLayout meTab;
    private ImageView discoveryIcon;
    private ImageView travelIcon;
    private ImageView scenicIcon;
    private ImageView meIcon;
    private TextView discoveryLabel;
    private TextView travelLabel;
    private TextView scenicLabel;
    private TextView meLabel;
    private Button publishButton;

    private DiscoveryFragment discoveryFragment;
    private TravelListFragment2 travelFragment;
    private ScenicFragment scenicFragment;
    private UserFragment profileFragment;

    /**
     * The fragment passed to switchFragment as the one being replaced. It is null before the first
     * tab click.
     */
    private Fragment currentFragment;
    /**
     * Null until the first simulated click in onCreate. Comparing against it makes a tap on the
     * current tab do nothing.
     */
    private View selectedTab;

    private void loadRecommend(int page) {
        // The activity is passed as the TravelListListener, so results arrive in onTravelsLoaded,
        // onTravelError or onTravelsEmpty.
        new OrgListRequest(1, getCommonParams(), page, this).loadOrgs();
    }

    private void loadUserData() {
        // Both the login user and its id must be present; otherwise no request is made and
        // travelerContent stays null.
        if (getLoginUser() == null) {
            return;
        }
        if (getLoginUserId() == null) {
            return;
        }
        UserInfoRequest userInfoRequest = new UserInfoRequest(getLoginUser().u_id,
                getCommonParams(), this);
        userInfoRequest.setSelf(true);
        userInfoRequest.requestUser();
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The publish button never changes the selected tab. Without a login it opens
            // LoginActivity without asking for a result.
            if (view == publishButton) {
                if (getLoginUser() == null) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else if (getLoginUserId() == null) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), DiaryPublishActivity.class));
                }
            } else if (view != selectedTab) {
                if (view == discoveryTab) {
                    discoveryIcon.setImageResource(R.mipmap.src_discovery_pressed);
                    discoveryLabel.setTextColor(getResources().getColor(R.color.main));
                    switchFragment(discoveryFragment, currentFragment, R.id.fl_content);
                    currentFragment = discoveryFragment;
                }
                if (view == travelTab) {
                    travelIcon.setImageResource(R.mipmap.src_travel_pressed);
                    travelLabel.setTextColor(getResources().getColor(R.color.main));
                    // Arguments are set just before the fragment is shown, so the travel tab
                    // receives whatever preload data has arrived by the time of the tap.
                    if (recommendTravels != null) {
                        Bundle data = new Bundle();
                        data.putParcelableArrayList("recommend_travel", recommendTravels);
                        data.putString("searchKeyWords", searchKeyWords);
                        data.putString("searchKey", searchKey);
                        travelFragment.setArguments(data);
                    }
                    switchFragment(travelFragment, currentFragment, R.id.fl_content);
                    currentFragment = travelFragment;
                }
                if (view == scenicTab) {
                    scenicIcon.setImageResource(R.mipmap.icon_choice_focus);
                    scenicLabel.setTextColor(getResources().getColor(R.color.main));
                    switchFragment(scenicFragment, currentFragment, R.id.fl_content);
                    currentFragment = scenicFragment;
                }
                if (view == meTab) {
                    // Returning here skips the reset below, so the previously selected tab stays
                    // highlighted while login runs. The result comes back through onActivityResult
                    // with code 100.
                    if (getLoginUser() == null) {
                        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class),
                                100);
                        return;
                    }
                    // This branch has no return, so the code below still resets the old tab and
                    // sets selectedTab to meTab.
                    if (getLoginUserId() == null) {
                        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class),
                                100);
                    } else {
                        meIcon.setImageResource(R.mipmap.src_me_pressed);
                        meLabel.setTextColor(getResources().getColor(R.color.main));
                        if (travelerContent != null) {
                            Bundle data = new Bundle();
                            data.putParcelable("travelerContentBean", travelerContent);
                            profileFragment.setArguments(data);
                        }
                        switchFragment(profileFragment, currentFragment, R.id.fl_content);
                        currentFragment = profileFragment;
                    }
                }
                // 上面更换了标签，这里还原旧的标签
                if (selectedTab != null) {
                    if (selectedTab == discoveryTab) {
                        discoveryIcon.setImageResource(R.mipmap.src_discovery_enabled);
                        discoveryLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                    } else if (selectedTab == travelTab) {
                        travelIcon.setImageResource(R.mipmap.src_travel_enabled);
                        travelLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                    } else if (selectedTab == scenicTab) {
                        scenicIcon.setImageResource(R.mipmap.icon_choice_normal);
                        scenicLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                    } else if (selectedTab == meTab) {
                        meIcon.setImageResource(R.mipmap.src_me_enabled);
                        meLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                    }
                }
                // Recorded last, so the reset above can still find the tab that was selected
                // before this click.
                selectedTab = view;
            }
        }
    };

    @Override
    public void onTravelsLoaded(int currentPage, ArrayList<TravelBean> travels) {
        // Only caches the data for the travel tab and does not update the UI. currentPage is not
        // used.
        recommendTravels = travels;
        Log.i("_Index preloading:", "first page of recommend data");
    }

    @Override
    public void onTravelError(int currentPage, int errorCode, String message) {
        // Only logs the error; recommendTravels keeps its previous value.
        Log.e("_Index preloading:", "error loading first page data");
    }

    @Override
    public void onTravelsEmpty(int currentPage, int status, String message) {
        // Only logs the empty result; recommendTravels keeps its previous value.
        Log.i("_Index preloading:", "no first page data");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
        Intent intent = getIntent();
        searchKeyWords = intent.getStringExtra("searchKeyWords");
        searchKey = intent.getStringExtra("searchKey");
        discoveryTab = findViewById(R.id.ll_discovery);
        travelTab = findViewById(R.id.ll_travel);
        scenicTab = findViewById(R.id.ll_scenic);
        meTab = findViewById(R.id.ll_me);
        discoveryIcon = findViewById(R.id.iv_discovery);
        travelIcon = findViewById(R.id.iv_travel);
        scenicIcon = findViewById(R.id.iv_scenic);
        meIcon = findViewById(R.id.iv_me);
        discoveryLabel = findViewById(R.id.tv_discovery);
        travelLabel = findViewById(R.id.tv_travel);
        scenicLabel = findViewById(R.id.tv_scenic);
        meLabel = findViewById(R.id.tv_me);
        publishButton = findViewById(R.id.bt_publish);
        discoveryTab.setOnClickListener(tabClickListener);
        travelTab.setOnClickListener(tabClickListener);
        scenicTab.setOnClickListener(tabClickListener);
        meTab.setOnClickListener(tabClickListener);
        publishButton.setOnClickListener(tabClickListener);
        // 初始化主页面
        discoveryFragment = new DiscoveryFragment();
        travelFragment = new TravelListFragment2();
        scenicFragment = new ScenicFragment();
        profileFragment = new UserFragment();
        // 注册广播
        userStateReceiver = new UserStateReceiver();
        IntentFilter intentFilter = new IntentFilter(BroadcastActions.currentAccountChanged);
        // Must be registered before any account-change broadcast can arrive. onDestroy removes it.
        registerReceiver(userStateReceiver, intentFilter);
        // 模拟点击进入发现页面
        tabClickListener.onClick(discoveryTab);
        // 预加载数据
        loadRecommend(200);
        // 预加载用户数据
        loadUserData();
    }

    @Override
    public void onUserInfoLoaded(TravelerContentBean travelerContentBean) {
        // Stored only. profileFragment receives it the next time the profile tab is selected with
        // a login.
        this.travelerContent = travelerContentBean;
    }

    @Override
    public void onUserInfoFailed(int code, String message) {

    }

    /**
     * Inner class, so it can reach the activity's fields. On the account-change action it calls
     * loadUser and drops the cached profile.
     */
    public class UserStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                loadUser();
                if (travelerContent != null) {
                    travelerContent = null;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the login started from the profile tab. After a successful login the screen
        // switches to the discovery tab.
        if (resultCode == RESULT_OK && requestCode == 100) {
            tabClickListener.onClick(discoveryTab);
            loadUser();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (action != null) {
            // For this action the screen switches to discovery and detaches the profile fragment.
            // A new UserFragment then replaces it, so the next profile visit builds a new profile
            // fragment. The simulated click does nothing when discovery is already selected.
            if (action.equals("\u6ce8\u9500")) {
                tabClickListener.onClick(discoveryTab);
                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                transaction.detach(profileFragment);
                transaction.commit();
                profileFragment = new UserFragment();
            }
        }
        // Replaces the stored intent, so later getIntent calls see this intent instead of the
        // launching one.
        this.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(userStateReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this activity. It sends the user to the home screen and leaves the
        // activity in its task.
        returnToHome();
    }

    public void returnToHome() {
        // ACTION_MAIN with CATEGORY_HOME resolves to the device's home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
