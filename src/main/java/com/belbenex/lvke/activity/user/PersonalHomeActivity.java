/*
 * Shows a user's profile, named by the "uid" extra, with follow and unfollow buttons and a paged
 * list of that user's travels. onCreate wires the views, blurs the avatar into the cover image,
 * registers a receiver for account changes and starts loadUserInfo and loadTravels(1). The loader
 * callbacks then fill the header and the adapter. currentPage holds the last page loaded, so each
 * pull-up asks for the next one, and the refresh layout is told when every load ends or runs out.
 * The follow buttons need a login and open LoginActivity without one; on success they swap
 * visibility and update NoteUtils' following record. Collapsing the app bar fades the toolbar in.
 */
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

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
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
import com.belbenex.refreshlayout.util.StatusBarUtil;

import java.util.ArrayList;

public class PersonalHomeActivity extends BaseActivity implements
        TextEventListener,
        UserInfoRequest.UserInfoListener,
        UserInfoRequest.FollowListener,
        View.OnClickListener,
        OrganizeLoader.OrganizeListener {

    private RefreshLayout refreshLayout;

    private ImageView backButton;

    private TravelListAdapter travelAdapter;
    /**
     * Starts at 1 and moves forward only when a non-null page arrives, so a failed or empty load
     * leaves the next pull-up asking for the same page again.
     */
    private int currentPage = 1;

    /**
     * Profile owner's id. Comparing it with getLoginUserId() hides the follow controls on one's own
     * page.
     */
    private String userId3 = "";
    /**
     * Empty until onUserInfoLoaded runs; passed to the statistics screen, so a tap before loading
     * sends an empty name.
     */
    private String userName = "";

    /**
     * A remark name wraps the real one: name "Tom" with note "T" shows "T(Tom)", while a null or
     * empty note shows just "Tom".
     */
    private void setNameText(TextView textView, String name, String noteName) {
        if (noteName == null || "".equals(noteName))
            textView.setText(name);
        else
            textView.setText(noteName + "(" + name + ")");
    }

    private void loadTravels(int page) {
        // userId3 picks whose travels are loaded; onOrganizesLoaded replaces the list for page 1
        // and appends for any later page.
        OrganizeLoader loader = new OrganizeLoader(userId3, getCommonParams(), page);
        loader.setOnUserTravelsListener(this);
        loader.setParams(getCommonParams());
        loader.loadOrganizes();
        // The progress indicator is hidden again in onOrganizesLoaded, onFailure and onEmpty.
        setProgressVisible(true);
    }

    private void loadUserInfo() {
        UserInfoRequest request = new UserInfoRequest(userId3, getCommonParams(), this);
        request.requestUser();
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Ignores its argument and asks for the page after the last one that loaded.
        loadTravels(currentPage + 1);
    }

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private LoginStateReceiver loginReceiver;

    // 关注成功
    @Override
    public void onFollowSucceeded(int identifier, String oid, String message, int id) {
        Toast.makeText(getApplicationContext(), "成功关注用户", Toast.LENGTH_LONG).show();
        findViewById(R.id.bt_unfollow).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_follow).setVisibility(View.GONE);
        // Records the followed id locally so other screens reading NoteUtils see the new state.
        NoteUtils.addFollowing(this, oid);

    }

    // 取消关注成功
    @Override
    public void onUnfollowSucceeded(int identifier, String oid, String message) {
        Toast.makeText(getApplicationContext(), "已取消关注", Toast.LENGTH_LONG).show();
        findViewById(R.id.bt_unfollow).setVisibility(View.GONE);
        findViewById(R.id.bt_follow).setVisibility(View.VISIBLE);
        NoteUtils.removeFollowing(this, oid);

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
        // fail_type 1 is treated as a first-page load, which ends the refresh; any other value
        // ends a load-more.
        if (fail_type == 1)
            refreshLayout.finishRefresh(false);
        else
            refreshLayout.finishLoadMore(false);
        Toast.makeText(getApplicationContext(), "网络连接有误", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onOrganizesLoaded(ArrayList<LkTravel> travelBeans, int currentPage) {
        setProgressVisible(false);
        // The currentPage parameter shadows the field. Page 1 also turns load-more back on, since
        // an earlier empty first page may have turned it off.
        if (currentPage == 1) {
            refreshLayout.finishRefresh();
            refreshLayout.setEnableLoadMore(true);
            if (travelBeans != null) {
                travelAdapter.replaceTravels(travelBeans);
                this.currentPage = currentPage;
            }
        } else {
            if (travelBeans != null) {
                travelAdapter.addTravels(travelBeans);
                this.currentPage = currentPage;
            }
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onEmpty(int fail_type, int identifier, String result) {
        setProgressVisible(false);
        // An empty first page turns load-more off altogether, while an empty later page only marks
        // that no more data exists.
        if (fail_type == 1) {
            refreshLayout.finishRefresh();
            refreshLayout.setEnableLoadMore(false);
        } else
            refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onTravelOpen(String oid, String title, int type) {
        if (isFastClick())
            return;
        // Opens the travel by oid and tags the source as "PersonHome".
        Intent intent = new Intent(getApplicationContext(), TravelContentActivity.class);
        intent.putExtra("oid", oid);
        intent.putExtra("from_activity", "PersonHome");
        startActivity(intent);
    }

    // 登录状态广播接收器
    private class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the account-changed action and reloads the user info, so the follow
            // buttons match the account now logged in.
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                Log.i("_NOTE DETAIL_", "用户登录，检查信息");
                loadUser();
                loadUserInfo();
            }
        }
    }

    @Override
    public void onUserInfoLoaded(TravelerContentBean userBean) {
        // A null bean leaves the header as it was.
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
        // The large avatar is circle-cropped with a placeholder; the toolbar icon loads the same
        // URL without either.
        GlideHelper.getRequestManager(getApplicationContext())
                .load(userBean.avatar_url)
                .placeholder(R.drawable.bg_default_avatar)
                .circleCrop()
                .into(avatar);

        GlideHelper.getRequestManager(getApplicationContext())
                .load(userBean.avatar_url)
                .into(iconView);

        // 设置工具条的内容
        TextView titleNameText = findViewById(R.id.title_username);
        setNameText(titleNameText, userName, noteName);

        TextView signatureText = findViewById(R.id.signature);
        signatureText.setText(userBean.bio);

        TextView titleCountText = findViewById(R.id.travel_list_title);

        String tripCount = userBean.tripCount;
        // A null count shows as 0, and "12" shows as 12.
        int count = tripCount == null ? 0 : Integer.parseInt(tripCount);
        titleCountText.setText(SpanUtils.buildPublicTravelCount(count));

        // The follow panel is hidden on one's own profile.
        if (userId3.equals(getLoginUserId()))
            findViewById(R.id.follow_btn_pan).setVisibility(View.GONE);
        else
            findViewById(R.id.follow_btn_pan).setVisibility(View.VISIBLE);

        // followed == 1 counts only for a logged-in viewer; a logged-out viewer always sees the
        // follow button.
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
        // Closes the page after the message, which ends with the failing request's identifier.
        Toast.makeText(getApplicationContext(), "获取用户数据失败" + identifier, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) return;
        int i = v.getId();
        if (i == R.id.bt_follow) {
            if (userId3.equals(getLoginUserId())) {
                Toast.makeText(PersonalHomeActivity.this,
                    "无法关注自己哦~",
                    Toast.LENGTH_SHORT).show();
                return;
            }
            // 不能再进行关注（没有登录）
            if (getLoginUserId() == null || getLoginUserId().equals("")) {
                // With no login, following sends the user to the login screen instead.
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            } else {
                // This constructor takes no listener, so the follow listener is set separately
                // before the request.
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
            // Unfollow checks the login the other way round: logged in sends the request,
            // otherwise it opens the login screen.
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
        // Pull-to-refresh is off; the list grows only through pull-up load-more.
        refreshLayout.setEnableRefresh(false);

        //加载数据列表
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        travelAdapter = new TravelListAdapter(getApplicationContext());
        travelAdapter.setListener(this);
        recyclerView.setAdapter(travelAdapter);

        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setPaddingTop(this, toolbar);

        View buttonBarLayout = findViewById(R.id.buttonBarLayout);

        findViewById(R.id.bt_follow).setOnClickListener(this);
        findViewById(R.id.bt_unfollow).setOnClickListener(this);

        // 上拉加载下一页
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        // Both bars start fully transparent to match the expanded app bar.
        buttonBarLayout.setAlpha(0);
        toolbar.getBackground().setAlpha(0);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Remembers which back icon is showing, so icons change only when a threshold is
            // crossed rather than on every offset.
            boolean expanded = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //verticalOffset<0;
                int bottom = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from -bottom (collapsed) to 0 (expanded). With bottom 400
                // and offset -300, percent = 100/400 = 0.25, the button bar alpha is 0.75 and the
                // toolbar alpha is (int)(0.75*255) = 191.
                float percent = (float) (verticalOffset + bottom) / bottom;

                buttonBarLayout.setAlpha(1 - percent);
                toolbar.getBackground().setAlpha((int) ((1 - percent) * 255));
                toolbar.invalidate();

                // The gap between 0.1 and 0.8 keeps the icon from flipping back and forth near a
                // single threshold; each branch also snaps the button bar fully on or off.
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

        // The "avatar_url" extra is used when present; otherwise a large-size avatar URL is built
        // from apiBaseUrl and the uid.
        String avatarUrl = getIntent().getStringExtra("avatar_url");
        if (avatarUrl == null || "".equals(avatarUrl)) {
            // 获取用户头像，大尺寸
            avatarUrl = AppConfig.apiBaseUrl + "/uc_server/avatar_v2.php?uid=" + userId3 + "&size=big";
        }

        // The cover loads a tenth-size thumbnail first, then the image blurred with radius 25
        // after downsampling by 3.
        ImageView coverView = findViewById(R.id.bg_cover);

        // 设置壁纸
        GlideHelper.getRequestManager(getApplicationContext())
                .load(avatarUrl)
                .thumbnail(0.1f)
                .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 3)))
                .into(coverView);

        // 注册登录信息
        loginReceiver = new LoginStateReceiver();
        IntentFilter intentFilter = new IntentFilter(BroadcastActions.currentAccountChanged);
        // Registered here and unregistered in onDestroy.
        registerReceiver(loginReceiver, intentFilter);

        // 先加载
        loadUserInfo();
        // The user info and the first travel page are requested together, and their callbacks may
        // arrive in either order.
        loadTravels(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
        // Empties Glide's memory cache when the page closes, dropping the bitmaps it loaded.
        GlideHelper.getGlide(this).clearMemory();
    }

    /**
     * Left empty, so author taps from list items do nothing on this page.
     */
    @Override
    public void onAuthorOpen(String uid) {
    }
}
