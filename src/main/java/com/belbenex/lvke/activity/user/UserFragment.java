/*
 * Shows the signed-in user's profile screen: a vertical list fed by TravelerProfileAdapter, a
 * pull-to-refresh wrapper, a bind-phone banner and an unread-message badge. Profile data arrives
 * either preloaded through the "travelerContentBean" argument or from UserInfoRequest, whose
 * callbacks store it in traveler and push it into the adapter. The needsRefresh flag decides
 * between reusing that data and reloading it. The friend-share click and the broadcast receiver
 * raise it, onResume reads it, and onUserInfoLoaded clears it. Unread counts are fetched on every
 * resume and whenever the fragment becomes visible again.
 */
package com.belbenex.lvke.activity.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.broadcast.BroadcastActions;
import app.friend.adapter.TravelerProfileAdapter;
import app.net.api.MessageLoader;
import app.net.api.UserInfoRequest;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.BindToPhoneActivity;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.message.MessagePagerActivity;
import com.belbenex.lvke.activity.report.QuestionActivity;
import com.belbenex.lvke.activity.travel.CollectionActivity;
import com.belbenex.lvke.activity.travel.FootprintActivity;
import com.belbenex.lvke.activity.travel.UserNotesStatisticActivity;
import com.belbenex.lvke.bean.TravelerContentBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.GlideHelper;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Serves as the click listener handed to the adapter as well as to the settings and message views,
 * so onClick receives ids from the adapter's views and from this layout alike.
 */
public class UserFragment extends BaseFragment
        implements UserInfoRequest.UserInfoListener,
        MessageLoader.UnreadCountListener,
        View.OnClickListener {

    // 刷新布局
    private SmartRefreshLayout refreshLayout;

    // 顶部
    private TravelerProfileAdapter travelerAdapter;

    // 动态加载变量
    private TravelerContentBean traveler;

    // 消息盒子
    private TextView messageCount;
    // 绑定手机组件
    RelativeLayout bindPhoneLayout;
    /**
     * Close icon on the bind-phone banner; its listener is set in updateBindPhoneState only when
     * no phone number is on record, and it hides the banner for the current view without changing
     * the bound state.
     */
    ImageView deleteView;

    // 其它页面操作后返回时，进行数据刷新
    private boolean needsRefresh = false;

    // 接收广播
    private UserFragmentReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching (false) because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.user_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 以下为个人信息区域
        // 接收preload信息
        Bundle bundle = getArguments();
        if(bundle != null){
            // A missing key leaves traveler null, which makes onResume fall back to a network
            // load.
            traveler = bundle.getParcelable("travelerContentBean");
        }

        // 获取布局元素
        ImageView settings = view.findViewById(R.id.ib_settings);
        refreshLayout = view.findViewById(R.id.refresh_in_user_frag);
        RecyclerView travelerProfileContent = view.findViewById(R.id.rv_in_user_frag);
        settings.setOnClickListener(this);
        bindPhoneLayout = view.findViewById(R.id.rl_bind_phone);
        deleteView = view.findViewById(R.id.iv_delete_view);
        ImageView bg = view.findViewById(R.id.bg_user_info);
        messageCount = view.findViewById(R.id.tv_message_count);
        RelativeLayout message_box = view.findViewById(R.id.rl_message);
        message_box.setOnClickListener(this);

        // 加载背景
        try {// 获取图片地址
            // The empty default means no background URL was saved; the check below then skips
            // loading and leaves the ImageView as inflated.
            String bgUrl = AppConfig.prefs.getString("sp_member_bg_pic_url", "");
            // 当存在地址时，加载图片
            if(!"".equals(bgUrl) && getContext() != null){
                GlideHelper.getRequestManager(getContext())
                        .load(bgUrl).into(bg);
            }
        }catch (Exception e){
            // Any failure reading the preference or starting the load is only logged, so the rest
            // of the view setup still runs.
            e.printStackTrace();
        }

        // 主recyclerview
        travelerAdapter = new TravelerProfileAdapter();
        travelerAdapter.setContext(getContext());
        travelerAdapter.setOnClickListener(this); // 监听元件
        LinearLayoutManager travelerLinearLayoutManager = new LinearLayoutManager(getContext());
        travelerLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        travelerProfileContent.setLayoutManager(travelerLinearLayoutManager);
        travelerProfileContent.setAdapter(travelerAdapter);
        // 刷新布局
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setEnableLoadMore(false);

        // 注册广播
        receiver = new UserFragmentReceiver();
        if(getContext() != null){
            IntentFilter filter = new IntentFilter();
            filter.addAction(BroadcastActions.bindPhone);
            // 新游记创建
            filter.addAction(BroadcastActions.newTravelCreated);
            filter.addAction(BroadcastActions.deleteTravelbean);
            // The receiver only raises needsRefresh; the actual reload happens on the next
            // onResume. It is unregistered in onDestroy.
            getContext().registerReceiver(receiver,filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 首次加载,没有其它页面操作后返回的情况下，直接使用预加载数据
        if(!needsRefresh && traveler != null){
            travelerAdapter.updateContent(traveler, true);// 更新Adapter
            // 判断绑定手机是否显示
            updateBindPhoneState();
            Log.i("lvke user", "use preload data");
        }
        // 其它页面操作后，或者预加载失败，那就需要重新加载数据
        else {
            Log.e("---", "on resume" + needsRefresh);
            // Also reached when the preload was absent; loadUserInfo opens the login screen
            // instead of requesting when no user id is known.
            loadUserInfo();

            showLoading(true, "正在加载数据...");
        }
        // 通知
        requestMessageCount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show do not trigger onResume, so without this the badge would keep its old
        // count when the fragment is shown again.
        if(!hidden){ // 当页面显示时，更新信息
            requestMessageCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getContext() != null)
            getContext().unregisterReceiver(receiver); // 注销广播接收
    }

    @Override
    public void onClick(View v) {
        if(getContext() == null)return;// 页面异常

        if(isFastClick()) return; // 防止快速点击
        android.content.Context mContext = getContext();

        switch (v.getId()){
            case R.id.bt_summary:
            case R.id.iv_avatar: // 用户设置
                Intent intent_user_infos = new Intent(mContext, AlterUserInfosActivity.class);
                // Request code 10 makes onActivityResult reload the profile when the edit screen
                // returns RESULT_OK.
                startActivityForResult(intent_user_infos,10);
                break;
            case R.id.ib_settings: // 设置
                startActivity(new Intent(mContext, SettingsActivity.class));
                break;
            case R.id.rl_my_diary: { // 我的旅记
                Intent intent_my_diary = new Intent(mContext, UserNotesStatisticActivity.class);
                intent_my_diary.putExtra("uid", getUser().u_id);
                startActivity(intent_my_diary);
            }
                break;
            case R.id.rl_my_travels: // 我的游记
                // Needs the loaded bean for its uid; before any load succeeds this tap does
                // nothing, unlike the diary row, which reads the uid from getUser().
                if(traveler == null)break;
                Intent intent_my_travel = new Intent(mContext, UserTravelActivity.class);
                intent_my_travel.putExtra("title", "我的游记");
                intent_my_travel.putExtra("uid", traveler.uid);
                startActivity(intent_my_travel);

                break;
            case R.id.ll_my_footprint: {// 我的足迹
                Intent it = new Intent(mContext, FootprintActivity.class);
                startActivity(it);
            }
                break;
            case R.id.rl_collections: {// 我的收藏
                Intent it = new Intent(mContext, CollectionActivity.class);
                it.putExtra("which", "myCollection");
                it.putExtra("title","我的收藏");
                startActivity(it);
            }
                break;
            case R.id.rl_friend_share: {// 好友分享的游记
                // Set before leaving so onResume reloads the profile on return, even though this
                // activity is started without a request code.
                needsRefresh = true;
                Intent it = new Intent(mContext, CollectionActivity.class);
                it.putExtra("which", "friendShare");
                it.putExtra("title","好友分享");
                startActivity(it);
            }
                break;
            case R.id.rl_message: // 消息盒子
                startActivity(new Intent(mContext, MessagePagerActivity.class));
                break;
            case R.id.rl_report: // 意见反馈
                startActivity(new Intent(mContext, QuestionActivity.class));
                break;
            case R.id.rl_follows: // 跳转至关注
                Intent intent = new Intent(getContext(),
                        UserFriendActivity.class);
                intent.putExtra("type", "follow");
                startActivity(intent);
                break;
            case R.id.rl_search_user: // 根据手机号查找旅客
                Intent i_search = new Intent(mContext, SearchUserByPhoneActivity.class);
                startActivity(i_search);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void onRefresh(RefreshLayout refreshLayout){
        loadUserInfo();
    }

    private void onRetryClick(View v){
        loadUserInfo();
        showLoading(true, "正在重新加载数据...");
    }

    @Override
    public void onUserInfoLoaded(TravelerContentBean t) {
        // Completion path shared by first load, pull-to-refresh, retry and post-result reloads; it
        // ends every visual loading state before applying data.
        showLoading(false, "");
        traveler = t; // 存放信息
        refreshLayout.finishRefresh();
        // 更新列表
        travelerAdapter.updateContent(t, !needsRefresh);
        // t may be null; updateBindPhoneState dereferences traveler, so the banner is left as is
        // in that case.
        if(traveler != null){
            updateBindPhoneState();
        }
        // 恢复需要刷新参数
        needsRefresh = false;
    }

    private void loadUserInfo(){
        // 刷新数据
        if(getUser() == null || "".equals(getUser().u_id)){
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivityForResult(intent,12);
        }else {
            UserInfoRequest infoRequest = new UserInfoRequest(getUser().u_id, getCommonParams(),this);
            infoRequest.setSelf(true);
            infoRequest.requestUser();
        }
    }

    private void updateBindPhoneState(){
        // Mirrors whether a phone is on the profile into getUser().u_phone_bind as "0" or "1";
        // callers must ensure traveler is non-null.
        String ad = traveler.phone_number;
        if(ad == null || "".equals(ad)){
            getUser().u_phone_bind = "0";
            bindPhoneLayout.setVisibility(View.VISIBLE);
            bindPhoneLayout.setOnClickListener(v -> onBindPhoneClick(v));
            deleteView.setOnClickListener(v -> onCloseBindTipClick(v));
        }
        else {
            bindPhoneLayout.setVisibility(View.GONE);
            getUser().u_phone_bind = "1";
        }
    }
    // 绑定手机
    private void onBindPhoneClick(View v){
        // Code 13 reloads the profile on RESULT_OK, so the banner hides once a number is on the
        // profile.
        startActivityForResult(new Intent(getActivity(), BindToPhoneActivity.class),13);
    }
    // 隐藏绑定手机
    private void onCloseBindTipClick(View v){
        bindPhoneLayout.setVisibility(View.GONE);
    }

    private void showLoading(boolean visible, String hints){
        // Callbacks can arrive after the view is destroyed; returning avoids lookups on a null
        // view.
        if(getView() == null) return;
        LinearLayout loading = getView().findViewById(R.id.anmi_loading_layout);
        loading.setVisibility(visible? View.VISIBLE : View.GONE);
        // 左边加载动画
        AVLoadingIndicatorView loadingIndicatorView =
                getView().findViewById(R.id.anmi_loading_progress);
        if(visible){
            loadingIndicatorView.setVisibility(View.VISIBLE);
            loadingIndicatorView.show();
        } else loadingIndicatorView.hide();
        // 右边提示语
        TextView tip_text_view = getView().findViewById(R.id.anmi_loading_tips);
        tip_text_view.setText(hints);
    }

    private void showLoadError(String hints){
        if(getView() == null)return;
        LinearLayout loading = getView().findViewById(R.id.anmi_loading_layout);
        loading.setVisibility(View.VISIBLE);
        // Turns the loading bar into a retry button; onRetryClick reloads and swaps the message
        // back to a loading hint.
        loading.setOnClickListener(this::onRetryClick);

        // 左边加载动画
        AVLoadingIndicatorView loadingIndicatorView =
                getView().findViewById(R.id.anmi_loading_progress);
        loadingIndicatorView.hide();
        // 右边提示语
        TextView tip_text_view = getView().findViewById(R.id.anmi_loading_tips);
        tip_text_view.setText(hints);
    }

    // 请求错误处理
    @Override
    public void onUserInfoFailed(int statusCode, String error) {
        refreshLayout.finishRefresh(false); // 标识刷新失败
        showLoadError("加载数据失败，点击重试");
    }

    private void showMessageCount(int count){
        if(count > 0){ // 未读数大于 0 时
            messageCount.setVisibility(View.VISIBLE);
            // For example, 3 messages plus 2 follows shows "5"; a zero or negative total hides the
            // badge instead.
            String c = count + "";
            // 设置未读数量
            messageCount.setText(c);
        }
        else messageCount.setVisibility(View.GONE);
    }

    public void requestMessageCount(){
        MessageLoader loader = new MessageLoader();
        loader.setParams(getCommonParams());
        loader.setUnreadListener(this);
        // A new loader per call, so resume and unhide each issue their own request; replies go to
        // onUnreadCountLoaded or onFailure.
        loader.loadUnreadCount();
    }

    // 未读数
    @Override
    public void onUnreadCountLoaded(int messages, int follows) {
        showMessageCount(messages + follows); //显示所有的未读
    }

    // 未读数请求失败
    @Override
    public void onFailure(int statusCode, String error) {
        // Treated as zero unread, so a failed count hides the badge rather than leaving an old
        // number.
        showMessageCount(0); // 显示为0，关闭
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // 修改个人信息
        if(resultCode == Activity.RESULT_OK){
            // Both the edit (10) and bind-phone (13) results reload at once rather than waiting
            // for needsRefresh.
            if(requestCode == 10){
                loadUserInfo();
            }
            if(requestCode == 13){ // 绑定手机号
                loadUserInfo();
            }
        }
    }

    /**
     * Inner class so it can set the enclosing fragment's needsRefresh; it only flags, leaving the
     * reload to onResume.
     */
    private class UserFragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.bindPhone.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.getBoolean("bind_status", false)) {
                        needsRefresh = true;
                    }
                }
            }else if(BroadcastActions.newTravelCreated.equals(intent.getAction()) ||
                    BroadcastActions.deleteTravelbean.equals(intent.getAction())) {
                Log.e("~~~", "New Travel Created.....user fragment.........");
                needsRefresh = true;
            }
        }
    }
}
