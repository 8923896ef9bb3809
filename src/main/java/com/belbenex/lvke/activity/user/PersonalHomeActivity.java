package com.belbenex.lvke.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.travel.adapter.TravelListAdapter;
import app.broadcast.BroadcastActions;
import app.listener.TextEventListener;
import app.net.api.OrganizeLoader;
import app.net.api.UserInfoRequest;

import com.bumptech.glide.request.h;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smart.refresh.layout.a.f_2;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.travel.UserNotesStatisticActivity;
import com.belbenex.lvke.bean.TravelerContentBean;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.NoteUtils;
import com.belbenex.lvke.utils.SpanUtils;
import com.belbenex.refreshlayout.util.StatusBarHelper;

import java.util.ArrayList;

/**
 * Profile page for the user in the "uid" extra. It shows header info, follow state and a paged
 * list of that user's travels.
 */
public class PersonalHomeActivity extends BaseActivity implements
        TextEventListener,
        UserInfoRequest.UserInfoListener,
        UserInfoRequest.FollowListener,
        View.OnClickListener,
        OrganizeLoader.OrganizeListener {

    private f_2 refreshLayout;

    private ImageView backButton;

    private TravelListAdapter travelAdapter;
    /**
     * Last page that actually loaded. It only advances when a page returns non-null data, so a
     * failed load-more asks for the same next page again.
     */
    private int currentPage = 1;

    /**
     * Profile owner's id. Comparing it with getLoginUserId() hides the follow controls on one's own
     * page.
     */
    private String userId3 = "";
    private String userName = "";

    /**
     * With a remark set, shows "remark(name)", e.g. remark "A" and name "b" give "A(b)". Otherwise
     * shows the name alone.
     */
    private void setNameText(TextView textView, String name, String noteName) {
        if (noteName == null || "".equals(noteName))
            textView.setText(name);
        else
            textView.setText(noteName + "(" + name + ")");
    }

    /**
     * The progress indicator stays visible until onOrganizesLoaded, onEmpty or onFailure hides it.
     */
    private void loadTravels(int page) {
        OrganizeLoader loader = new OrganizeLoader(userId3, getCommonParams(), page);
        loader.setOnUserTravelsListener(this);
        loader.setParams(getCommonParams());
        loader.loadOrganizes();
        setProgressVisible(true);
    }

    private void loadUserInfo() {
        UserInfoRequest request = new UserInfoRequest(userId3, getCommonParams(), this);
        request.requestUser();
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Always asks for the page after the last one loaded.
     */
    private void onLoadMore(f_2 refreshLayout) {
        loadTravels(currentPage + 1);
    }

    private LoginStateReceiver loginReceiver;

    // 关注成功
    @Override
    public void onFollowSucceeded(int identifier, String oid, String message, int id) {
        Toast.makeText(getApplicationContext(), "成功关注用户", Toast.LENGTH_LONG).show();
        findViewById(R.id.bt_unfollow).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_follow).setVisibility(View.GONE);
        NoteUtils.onFollowed(this, oid);

    }

    // 取消关注成功
    @Override
    public void onUnfollowSucceeded(int identifier, String oid, String message) {
        Toast.makeText(getApplicationContext(), "已取消关注", Toast.LENGTH_LONG).show();
        findViewById(R.id.bt_unfollow).setVisibility(View.GONE);
        findViewById(R.id.bt_follow).setVisibility(View.VISIBLE);
        NoteUtils.onUnfollowed(this, oid);

    }

    // 关注失败
    @Override
    public void onFollowFailed(int identifier, String message) {
        Toast.makeText(getApplicationContext(), "关注失败:" + message, Toast.LENGTH_LONG).show();
    }

    // 取消关注失败
    @Override
    public void onUnfollowFailed(int identifier, String message) {
        Toast.makeText(getApplicationContext(), "取消关注失败:" + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(int fail_type, int identifier, String result) {
        setProgressVisible(false);
        // fail_type 1 is the first-page path, the same split used in onOrganizesLoaded and
        // onEmpty.
        if (fail_type == 1)
            refreshLayout.b(false);
        else
            refreshLayout.g(false);
        Toast.makeText(getApplicationContext(), "网络连接有误", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onOrganizesLoaded(ArrayList<LkTravel> travelBeans, int currentPage) {
        setProgressVisible(false);
        // Page 1 replaces the list and later pages append to it. The parameter shadows the field,
        // hence this.currentPage.
        if (currentPage == 1) {
            refreshLayout.i();
            refreshLayout.k(true);
            if (travelBeans != null) {
                travelAdapter.replaceTravels(travelBeans);
                this.currentPage = currentPage;
            }
        } else {
            if (travelBeans != null) {
                travelAdapter.addTravels(travelBeans);
                this.currentPage = currentPage;
            }
            refreshLayout.a();
        }
    }

    @Override
    public void onEmpty(int fail_type, int identifier, String result) {
        setProgressVisible(false);
        if (fail_type == 1) {
            refreshLayout.i();
            refreshLayout.k(false);
        } else
            refreshLayout.c();
    }

    @Override
    public void onTextEventDetail(String oid, String socialType, int oauthUserId) {
        if (isFastClick())
            return;
        Intent intent = new Intent(getApplicationContext(), TravelContentActivity.class);
        intent.putExtra("oid", oid);
        intent.putExtra("from_activity", "PersonHome");
        startActivity(intent);
    }

    // 登录状态广播接收器
    private class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Follow state and the own-page check depend on the logged-in account, so the profile
            // is reloaded when it changes.
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                Log.i("_NOTE DETAIL_", "用户登录，检查信息");
                loadUser();
                loadUserInfo();
            }
        }
    }

    @Override
    public void onUserInfoLoaded(TravelerContentBean userBean) {
        if (userBean == null)
            return;
        userName = userBean.username;
        String noteName = userBean.remarkName;

        ImageView iconView = findViewById(R.id.toolbar_avatar);

        // 正式设置用户信息
        TextView nameText = findViewById(R.id.nickname);
        setNameText(nameText, userName, noteName);

        // 设置用户头像
        ImageView avatar = findViewById(R.id.avatar);
        GlideHelper.getRequestManager(getApplicationContext())
                .r(userBean.avatar_url)
                .X(R.drawable.bg_default_avatar)
                .Q0()
                .z0(avatar);

        GlideHelper.getRequestManager(getApplicationContext())
                .r(userBean.avatar_url)
                .z0(iconView);

        // 设置工具条的内容
        TextView titleNameText = findViewById(R.id.title_username);
        setNameText(titleNameText, userName, noteName);

        TextView signatureText = findViewById(R.id.signature);
        signatureText.setText(userBean.bio);

        TextView titleCountText = findViewById(R.id.travel_list_title);

        String tripCount = userBean.tripCount;
        // A null trip count is shown as 0.
        int count = tripCount == null ? 0 : Integer.parseInt(tripCount);
        titleCountText.setText(SpanUtils.buildPublicTravelCount(count));

        // The follow panel is hidden when viewing one's own profile.
        if (userId3.equals(getLoginUserId()))
            findViewById(R.id.follow_btn_pan).setVisibility(View.GONE);
        else
            findViewById(R.id.follow_btn_pan).setVisibility(View.VISIBLE);

        // "Followed" is shown only when someone is logged in. An empty user id means logged out,
        // which shows the follow button.
        if (userBean.followed == 1 && !"".equals(getLoginUserId())) {
            findViewById(R.id.bt_unfollow).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_follow).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bt_unfollow).setVisibility(View.GONE);
            findViewById(R.id.bt_follow).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserInfoFailed(int identifier, String message) {
        // With no profile data there is nothing to show, so the screen closes.
        Toast.makeText(getApplicationContext(), "获取用户数据失败" + identifier, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) return;
        int i = v.getId();
        if (i == R.id.bt_follow) {
            // A second guard against following oneself, in addition to the hidden panel.
            if (userId3.equals(getLoginUserId())) {
                Toast.makeText(PersonalHomeActivity.this,
                    "无法关注自己哦~",
                    Toast.LENGTH_SHORT).show();
                return;
            }
            // 不能再进行关注（没有登录）
            if (getLoginUserId() == null || getLoginUserId().equals("")) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            } else {
                // Follow and unfollow use the same request type with a different action. Results
                // arrive through the FollowListener callbacks above.
                UserInfoRequest request = new UserInfoRequest(userId3, getCommonParams());
                request.setAction("follow");
                request.setOnFollowListener(this);
                request.requestUser();
            }
        } else if (i == R.id.bt_notes_statistic) {
            Intent intent = new Intent(PersonalHomeActivity.this, UserNotesStatisticActivity.class);
            intent.putExtra("uid", userId3);
            intent.putExtra("username", userName);
            startActivity(intent);
        } else if (i == R.id.bt_unfollow) {
            if (getLoginUserId() != null && !getLoginUserId().equals("")) {
                UserInfoRequest request = new UserInfoRequest(userId3, getCommonParams());
                request.setAction("unfollow");
                request.setOnFollowListener(this);
                request.requestUser();
            } else
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId3 = getIntent().getStringExtra("uid");
        // A missing or empty uid shows an error toast and closes the screen.
        if (userId3 == null || "".equals(userId3)) {
            Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
        setContentView(R.layout.activity_personal_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.bt_back);

        backButton.setOnClickListener(v -> onBackClicked(v));

        ((ImageView) findViewById(R.id.bt_notes_statistic)).setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.e(false);

        //加载数据列表
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        travelAdapter = new TravelListAdapter(getApplicationContext());
        travelAdapter.setListener(this);
        recyclerView.setAdapter(travelAdapter);

        StatusBarHelper.setTransparent(this);
        StatusBarHelper.fitToolbar(this, toolbar);

        View buttonBarLayout = findViewById(R.id.buttonBarLayout);

        findViewById(R.id.bt_follow).setOnClickListener(this);
        findViewById(R.id.bt_unfollow).setOnClickListener(this);

        // 上拉加载下一页
        refreshLayout.l(this::onLoadMore);

        // The toolbar bar and background start fully transparent and fade in as the app bar
        // collapses.
        buttonBarLayout.setAlpha(0);
        toolbar.getBackground().setAlpha(0);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean expanded = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //verticalOffset<0;
                int bottom = appBarLayout.getTotalScrollRange();
                // Fully expanded (offset 0) gives 1, fully collapsed (offset = -range) gives 0.
                // E.g. range 400 and offset -300 give 0.25, so toolbar alpha is (int)(0.75*255) =
                // 191.
                float percent = (float) (verticalOffset + bottom) / bottom;

                buttonBarLayout.setAlpha(1 - percent);
                toolbar.getBackground().setAlpha((int) ((1 - percent) * 255));
                toolbar.invalidate();

                // The gap between 0.1 and 0.8 keeps the icon from flipping back and forth near one
                // threshold. The flag ensures each switch happens once per crossing.
                if (percent < 0.1 && expanded) {
                    expanded = false;
                    backButton.setImageResource(R.drawable.src_back_gray_new);
                    buttonBarLayout.setAlpha(1);
                }

                if (percent > 0.8 && !expanded) {
                    expanded = true;
                    backButton.setImageResource(R.mipmap.icon_back_background);
                    buttonBarLayout.setAlpha(0);
                }
            }
        });

        // With no avatar passed in, the large avatar is fetched from the server by uid.
        String avatarUrl = getIntent().getStringExtra("avatar_url");
        if (avatarUrl == null || "".equals(avatarUrl)) {
            // 获取用户头像，大尺寸
            avatarUrl = AppConfig.baseUrl + "/uc_server/avatar_v2.php?uid=" + userId3 + "&size=big";
        }

        ImageView coverView = findViewById(R.id.bg_cover);

        // 设置壁纸
        GlideHelper.getRequestManager(getApplicationContext())
                .r(avatarUrl)
                .L0(0.1f)
                .a(h.o0(new jp.wasabeef.glide.transformations.b_2(25, 3)))
                .z0(coverView);

        // 注册登录信息
        loginReceiver = new LoginStateReceiver();
        IntentFilter intentFilter = new IntentFilter(BroadcastActions.currentAccountChanged);
        // Registered here and unregistered in onDestroy; both calls must stay paired.
        registerReceiver(loginReceiver, intentFilter);

        // 先加载
        loadUserInfo();
        loadTravels(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
        GlideHelper.getGlide(this).b();
    }

    @Override
    public void onTextEvent(String oid) {
    }
}
