/*
 * Looks up one user by the phone number typed into the field, then shows that user's avatar and
 * name or a not-found label, and lets the viewer open the user's home page or follow and unfollow
 * them. A search starts from the button, from the keyboard search action, or from onStart when the
 * field already holds text. UserSearchRequest answers through onUserFound, onUserNotFound or
 * onRequestError, which switch between the result and not-found views. The found user is kept in
 * user2, which the click handler and the follow callbacks read and update, so avatar and follow
 * clicks depend on an earlier successful search.
 */
package com.belbenex.lvke.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.broadcast.BroadcastActions;
import app.net.api.UserInfoRequest;
import app.net.api.UserSearchRequest;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.bean.UserByPhoneBean;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;

import mehdi.sakout.fancybuttons.FancyButton;

// 由手机号搜索用户
public class SearchUserByPhoneActivity extends BaseActivity
        implements View.OnClickListener,
        TextWatcher, TextView.OnEditorActionListener,
        UserSearchRequest.UserSearchListener,
        UserInfoRequest.FollowListener {

    private EditText phoneInput;
    private LinearLayout userInfoLayout;
    private ImageView avatarView;
    private TextView nameView;
    private FancyButton followButton;
    private TextView noUserView;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired over the
     * activity's life.
     */
    private RefreshReceiver receiver;
    private String phoneNumber;
    /**
     * Last user returned by a search, null until onUserFound runs; its followed flag (1 means
     * followed) is rewritten by the follow callbacks so the next tap on the button picks the
     * opposite action.
     */
    private UserByPhoneBean.UserBean user2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_by_phone);
        phoneInput = findViewById(R.id.et_search_by_phone);

        Button searchButton = findViewById(R.id.bt_search);
        userInfoLayout = findViewById(R.id.ll_user_info);
        avatarView = findViewById(R.id.iv_user_avatar);
        nameView = findViewById(R.id.tv_name_search);
        followButton = findViewById(R.id.bt_follow_search);
        noUserView = findViewById(R.id.tv_no_user);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(this::goBack);
        phoneInput.setOnEditorActionListener(this);
        phoneInput.addTextChangedListener(this);
        phoneInput.requestFocus();
        searchButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        receiver = new RefreshReceiver();
        registerReceiver(receiver, new IntentFilter(BroadcastActions.currentAccountChanged));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Searching again on every start refreshes the shown result, including its followed state,
        // when the screen becomes visible again; an empty or whitespace-only field skips the
        // request.
        phoneNumber = phoneInput.getText().toString().trim();
        if (!"".equals(phoneNumber)) {
            searchUser(phoneNumber);
        }
    }

    // 搜索用户
    private void searchUser(String phoneNumber) {
        // A fresh request per search, with the shared params from getCommonParams; its result
        // comes back through this activity's listener methods.
        UserSearchRequest request = new UserSearchRequest();
        request.setExtraParams(getCommonParams());
        request.setOnSearchUserByPhoneListener(this);
        request.searchUserByPhone(phoneNumber);
    }

    // 更新Follow Button的显示
    private void updateFollowButtonVisibility() {
        // Hides the button when the found user is the logged-in user; if getLoginUserId returns
        // null, equals is false and the button shows.
        if (user2.uid.equals(getLoginUserId())) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    // 显示用户信息
    private void showUserInfo(UserByPhoneBean.UserBean user) {
        // Reads user2, so onUserFound must store the user before calling this method.
        updateFollowButtonVisibility();

        // Loads the avatar as a circle with a placeholder and a 300 ms crossfade; memory and disk
        // caching are both off, so the image is fetched again on every display.
        GlideHelper.getRequestManager(this)
                .load(user.avatar)
                .circleCrop()
                .placeholder(R.drawable.bg_default_avatar)
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(300))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(avatarView);

        nameView.setText(user.username);
        // Only a value of 1 counts as followed; any other value gets the follow style.
        if (user.followed == 1) {
            // 已关注
            showFollowedButtonStyle();
        } else {
            // 未关注
            showFollowButtonStyle();
        }
    }

    @Override
    public void onUserFound(UserByPhoneBean.UserBean user) {
        // Stored before showUserInfo because updateFollowButtonVisibility reads user2 rather than
        // its argument.
        this.user2 = user;
        userInfoLayout.setVisibility(View.VISIBLE);
        noUserView.setVisibility(View.GONE);
        showUserInfo(user);
    }

    @Override
    public void onUserNotFound(int code, String error) {
        noUserView.setVisibility(View.VISIBLE);
        userInfoLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestError(int code, String error) {
        // Both views are hidden, so after an error the only feedback is the toast.
        noUserView.setVisibility(View.GONE);
        userInfoLayout.setVisibility(View.GONE);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // A tap is dropped whenever isFastClick returns true.
        if (isFastClick()) return;

        switch (view.getId()) {
            case R.id.bt_search:
                performSearch();
                break;
            case R.id.iv_user_avatar:
                final Intent intent = new Intent(getApplicationContext(), PersonalHomeActivity.class);
                intent.putExtra("uid", user2.uid);
                intent.putExtra("username", user2.username);
                startActivity(intent);
                break;
            case R.id.bt_follow_search:
                // The action comes from the cached flag, which only the success callbacks change,
                // so a failed request leaves the same action for the next tap.
                if (user2.followed == 1) {
                    unfollowUser(user2.uid);
                } else {
                    followUser(user2.uid);
                }
                break;

            default:
                break;
        }
    }

    private void goBack(View view) {
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit that leaves fewer than 11 characters hides both result views; for example,
        // deleting one digit from an 11-digit number leaves 10 and clears the old result. Reaching
        // 11 again does not start a search.
        if (s.length() < 11) {
            userInfoLayout.setVisibility(View.GONE);
            noUserView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every action, so the editor consumes them all, but only the search
        // action runs a search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
        }
        return true;
    }

    // 执行搜索
    private void performSearch() {
        // The keyboard is hidden before the empty check, so it closes even when the field is empty
        // and only the warning toast appears.
        DensityUtils.hideSoftInput(this, phoneInput);
        phoneNumber = phoneInput.getText().toString().trim();
        if ("".equals(phoneNumber) ) {
            Toast.makeText(this, "手机号不可以为空", Toast.LENGTH_SHORT).show();
        } else {
            searchUser(phoneNumber);
        }
    }

    private void followUser(String uid) {
        // A null or empty login id opens the login screen instead of sending anything.
        if (getLoginUserId() == null || getLoginUserId().equals("")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            UserInfoRequest request = new UserInfoRequest(uid, getCommonParams());
            request.setAction("follow");
            request.setOnFollowListener(this);
            request.requestUser();
            // Disabled after sending so no second request goes out; onFollowSucceeded or
            // onFollowFailed enables it again.
            followButton.setEnabled(false);
        }
    }

    private void unfollowUser(String uid) {
        if (getLoginUserId() == null || getLoginUserId().equals("")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            UserInfoRequest request = new UserInfoRequest(uid, getCommonParams());
            request.setAction("unfollow");
            request.setOnFollowListener(this);
            request.requestUser();
            // Disabled until onUnfollowSucceeded or onUnfollowFailed enables it again.
            followButton.setEnabled(false);
        }
    }

    /**
     * Not-followed style: a filled background with white text and no border.
     */
    private void showFollowButtonStyle() {
        followButton.setText("+关注");
        followButton.setBackgroundColor(Color.parseColor("#FFAC1B"));
        followButton.setTextColor(getResources().getColor(R.color.white));
        followButton.setBorderWidth(0);
    }

    /**
     * Followed style: a fully transparent background with a grey border 2 wide and grey text.
     */
    private void showFollowedButtonStyle() {
        followButton.setText("已关注");
        followButton.setBorderColor(Color.parseColor("#717171"));
        followButton.setBackgroundColor(Color.parseColor("#00000000"));
        followButton.setTextColor(getResources().getColor(R.color.lvke_color_gray));
        followButton.setBorderWidth(2);
    }

    @Override
    public void onFollowSucceeded(int code, String describe, String data, int follower) {
        showFollowedButtonStyle();
        followButton.setEnabled(true);
        // Setting the flag makes the next tap on the button send an unfollow.
        user2.followed = 1;
        Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFollowFailed(int code, String error) {
        // The style and flag are left unchanged, so the button still offers a follow.
        followButton.setEnabled(true);
        Toast.makeText(this, "关注失败:" + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnfollowSucceeded(int code, String describe, String data) {
        showFollowButtonStyle();
        followButton.setEnabled(true);
        // Resetting the flag makes the next tap send a follow again.
        user2.followed = 0;
        Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnfollowFailed(int code, String error) {
        followButton.setEnabled(true);
        Toast.makeText(this, "取消关注失败:" + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Listens for the account-changed broadcast registered in onCreate and reloads through the
     * inherited loadUser; other actions are ignored.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                loadUser();
            }
        }
    }
}
