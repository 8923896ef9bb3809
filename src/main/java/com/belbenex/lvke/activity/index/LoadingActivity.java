/*
 * Drives the splash screen from launch until the main IndexActivity opens. onCreate wires the
 * views and a main-thread Handler, then initApp asks DomainSwitcher to probe the configured API
 * hosts. Once a host answers, onDomainReady either shows the privacy dialog or calls
 * loadIndexData, which fires several independent requests whose callbacks fill this activity's
 * fields. onSettingsLoaded schedules the delayed open, and openIndexActivity hands whatever has
 * been collected to IndexActivity in a Bundle. Failures set needsRetry so that onResume or the
 * retry button runs initApp again.
 */
package com.belbenex.lvke.activity.index;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.net.api.AppInitRequest;
import app.net.api.MessageLoader;
import app.net.api.SquareIndexLoader;
import app.net.api.TopicRepository;
import app.database.UserColumns;
import app.database.UserDao;
import app.database.UserTable;
import app.http.DomainSwitcher;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.BannerItem;
import com.belbenex.lvke.bean.IndexTagBean;
import com.belbenex.lvke.bean.ScenicTypeBean;
import com.belbenex.lvke.bean.ThemeViewItem;
import com.belbenex.lvke.dialog.PrivacyProtocolWindow;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.SpanUtils;
import com.belbenex.refreshlayout.util.StatusBarUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Receives every network result through the implemented listener callbacks, so each field below is
 * filled from whichever callback arrives, in no fixed order.
 */
public class LoadingActivity extends BaseActivity implements SquareIndexLoader.SquareIndexListener, AppInitRequest.AppInitListener, MessageLoader.UnreadCountListener, TopicRepository.TopicTypeListListener, DomainSwitcher.DomainCallback {
    private PrivacyProtocolWindow privacyWindow;
    private TextView dayWordText, dateText, weekText;
    private ImageView loadingImage;
    private RelativeLayout loadingInfoLayout;
    Animation fadeInAnimation;
    /**
     * Set by onInitError and onAllDomainsFailed, cleared by initApp; onResume re-runs initApp only
     * while it is true.
     */
    private boolean needsRetry = false;

    /**
     * Application context used as the Intent origin in openIndexActivity.
     */
    Context appContext;
    private String searchKeyWords, searchKey;
    private int unreadCount;
    /**
     * These three lists stay null until onLoaded runs; openIndexActivity puts them in the Bundle
     * as they are at that moment.
     */
    ArrayList<BannerItem> topBanners;
    ArrayList<ThemeViewItem> themeViews;
    ArrayList<IndexTagBean> indexTags;
    // 景区悬停Tab标题
    private final ArrayList<ScenicTypeBean.TabsBean> scenicTabs = new ArrayList<>();

    /**
     * Main-looper handler: what 1 opens IndexActivity (sent delayed by onSettingsLoaded), what 10
     * starts the image pan (sent by the Glide listener).
     */
    Handler handler;

    /**
     * Pans the splash image horizontally; each frame starts from a fixed snapshot matrix, so
     * offsets replace each other instead of adding up.
     */
    private class MatrixTranslateListener implements ValueAnimator.AnimatorUpdateListener {
        private final Matrix baseMatrix;

        private MatrixTranslateListener(Matrix baseMatrix) {
            // Copy the base matrix to avoid mutating it
            this.baseMatrix = new Matrix(baseMatrix);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator updatedAnimation) {
            int animatedValue = (Integer) updatedAnimation.getAnimatedValue();
            // A fresh copy per frame keeps baseMatrix unchanged; a value of 120 shifts the image
            // 120 px left of the snapshot position.
            Matrix m = new Matrix(baseMatrix);
            // Apply translate to the base matrix
            m.postTranslate(-animatedValue, 0);
            loadingImage.setImageMatrix(m);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordFirstLaunchVersion();
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_0_1);
        fadeInAnimation.setFillAfter(true);

        appContext = getApplicationContext();
        setContentView(R.layout.loading);

        loadingImage = findViewById(R.id.iv_loading);
        dayWordText = findViewById(R.id.day_word_tv);
        dateText = findViewById(R.id.loading_date);
        weekText = findViewById(R.id.loading_week);
        loadingInfoLayout = findViewById(R.id.rl_loading_info);

        findViewById(R.id.bt_retry).setOnClickListener((this::onRetryClick));

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (1 == msg.what) {
                    openIndexActivity();
                } else if (10 == msg.what) {
                    // Deferred through the view's queue so it runs after work already queued on
                    // the UI thread, such as the drawable Glide has just set.
                    loadingImage.post(this::startImageAnimation);
                } else {
                    Log.e("Loading", "Undefined message.");
                }
            }

            /**
             * 开始图片移动动画
             */
            private void startImageAnimation() {
                // Scales the drawable to fill the view height, then animates a left pan over 4
                // seconds via MatrixTranslateListener.
                Drawable drawable = loadingImage.getDrawable();
                int intrinsicWidth = 0;
                int intrinsicHeight = 0;
                // With no drawable both sizes stay 0.
                if (drawable != null) {
                    intrinsicWidth = drawable.getBounds().width();
                    intrinsicHeight = drawable.getBounds().height();
                }
                Matrix matrix = loadingImage.getImageMatrix();
                float[] v = new float[10];
                matrix.getValues(v);
                float sx = v[Matrix.MSCALE_X];
                float sy = v[Matrix.MSCALE_Y];
                float screenWidth = App.screenWidth;
                // On-screen width of the drawable under the matrix's current X scale.
                float drawableWidth = intrinsicWidth * sx;
                int imageViewHeight = loadingImage.getHeight();
                // A copy is edited so the view's matrix changes only through setImageMatrix below.
                matrix = new Matrix(loadingImage.getImageMatrix());
                // Example: bounds height 500, sy 1.0, view height 1000 gives scaleFactor 2.0.
                float scaleFactor = imageViewHeight / (intrinsicHeight * sy);
                matrix.postScale(scaleFactor, scaleFactor);

                // 缩放后在X轴上补偿偏移
                matrix.postTranslate(drawableWidth - scaleFactor * drawableWidth, 0);

                loadingImage.setImageMatrix(matrix);

                // 从 0 平移到 (图片宽度 - 屏幕宽度) / 2
                ValueAnimator moveImageAnimator = ValueAnimator.ofInt(0, (int) (intrinsicWidth - screenWidth) / 2);
                // Captures the matrix after the scale was applied, so the pan starts from the
                // scaled position.
                moveImageAnimator.addUpdateListener(new MatrixTranslateListener(loadingImage.getImageMatrix()));
                moveImageAnimator.setDuration(4000);
                moveImageAnimator.setInterpolator(new LinearInterpolator());
                moveImageAnimator.setStartDelay(0);
                moveImageAnimator.start();
            }
        };
        StatusBarUtil.setTransparent(this);
        initApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but needsRetry is false then, so the first init
        // is not duplicated.
        if (needsRetry) {
            initApp();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed open so IndexActivity is not started after the user left.
        handler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * 点击重新连接
     */
    private void onRetryClick(View v) {
        // Skips the retry when isFastClick returns true, so repeated taps do not start parallel
        // probes.
        if (isFastClick()) return;
        retryConnect();
    }

    /**
     * 重新尝试连接
     */
    private void retryConnect() {
        initApp();
        // Keeps the retry area visible with a progress tip but hides the button while the new
        // probe runs.
        showRetryView(true, "正常重新尝试链接...", false);
    }

    /**
     * 获取未读消息数
     */
    public void loadScenicTabs() {
        // Requests the unread message count; the result arrives in onUnreadCountLoaded.
        MessageLoader msgLoader = new MessageLoader();
        msgLoader.setParams(getCommonParams());
        msgLoader.setUnreadListener(this);
        msgLoader.loadUnreadCount();
    }

    @Override
    public void onUnreadCountLoaded(int count, int mark) {
        // Both values are summed, e.g. count 3 and mark 2 store 5, which is passed as
        // "unreadMessage".
        this.unreadCount = count + mark;
    }

    @Override
    public void onSearchKeywordsLoaded(String kw, String key) {
        this.searchKeyWords = kw;
        this.searchKey = key;
    }

    @Override
    public void onTabsEmpty(int code, String msg) {
        Log.e("Loading", "加载专题标签失败,无数据" + msg);
    }

    @Override
    public void onTabsError(int code, String msg) {
        Log.e("Loading", "加载专题标签失败" + msg);
    }

    @Override
    public void onTabsLoaded(ArrayList<ScenicTypeBean.TabsBean> labels) {
        // Appended after the default "全部" tab that loadIndexData adds first.
        scenicTabs.addAll(labels);
    }

    @Override
    public void onFailure(int errorCode, String message) {
    }

    @Override
    public void onLoadError(int errCode, int failure, String msg) {
        Log.e("Loading", "获取预加载首页数据失败");
    }

    @Override
    public void onEmpty(int errorCode) {
        Log.e("Loading", "获取预加载首页数据失败（空数据）");
    }

    @Override
    public void onLoaded(SquareIndexLoader.SquareIndexData data, int errorCode) {
        Log.i("Loading", "获取预加载首页数据成功");
        // Kept for the Bundle built in openIndexActivity.
        topBanners = data.banners;
        themeViews = data.themes;
        indexTags = data.indexTags;
        // Index data is ready, so the spinner hides and the skip button lets the user open
        // IndexActivity before the timer fires.
        setProgressVisible(false);
        // 显示跳过按钮
        TextView skipButton = findViewById(R.id.bt_skip);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener((this::onSkipClick));
    }


    /**
     * app init  fail
     */
    @Override
    public void onInitError(int errorCode, String msg) {
        Log.e("app_init", "APP 初始化失败");
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        // No retry happens here; initApp runs again on the next onResume.
        needsRetry = true;
    }

    private void onSkipClick(View v) {
        // Cancels the delayed what 1 message so IndexActivity is not started a second time by the
        // timer.
        handler.removeMessages(1);
        openIndexActivity();

    }

    private void requestTopicTypes() {
        TopicRepository repository = new TopicRepository();
        repository.setOnGetTopicTypeListListener(this);
        repository.setExtraParams(getCommonParams());
        repository.loadTabLabels();
    }

    /**
     * 开屏页数据返回 成功
     */
    @Override
    public void onCalendarLoaded(String date, String week, String word, final String picUrl, final int mode) {
        // A null word only hides the day text; loadingInfoLayout keeps its current visibility and
        // the date fields are left untouched.
        if (word == null) {
            // 無开屏数据，先隐藏再说
            dayWordText.setText("");
            dayWordText.setVisibility(View.GONE);
        } else {
            dayWordText.setText(word);
            dateText.setText(date);
            weekText.setText(week);
            loadingInfoLayout.setVisibility(View.VISIBLE);
            loadingInfoLayout.startAnimation(fadeInAnimation);
        }
        // Only a non-null, non-empty URL is loaded; DiskCacheStrategy.ALL keeps both source and
        // transformed images on disk.
        if (picUrl != null && !"".equals(picUrl)) {
            GlideHelper.getRequestManager(this.getApplicationContext())
                    .load(picUrl)
                    .listener(new RequestListener<Drawable>() {
                        // Drawable -> ImageView(回调成功或失败)
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e("loading pic error", "loading pic error!!!!" + picUrl);
                            // Returning false lets Glide continue its normal handling of the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable dr, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only mode 1 starts the pan animation; other modes show the picture
                            // still.
                            if (mode == 1) {
                                handler.sendEmptyMessageDelayed(10, 0);
                            }
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(loadingImage);
        }
    }

    @Override
    public void onAllDomainsFailed() {
        // Every host failed: the spinner hides, the retry button shows, and onResume will try
        // again.
        setProgressVisible(false);
        showRetryView(true, "无法与服务器建立链接", true);
        needsRetry = true;
        Log.e("app init", "None Domain can use!");
    }

    /**
     * 域名可用，开始请求app_init接口
     *
     * @param domain 可用域名
     */
    @Override
    public void onDomainReady(String domain) {
        Log.i("app init", "Domain:" + domain);
        // A usable host was found, so any earlier retry message is hidden.
        showRetryView(false, "", false);
        Context context = getApplicationContext();
        // Data loading waits until the privacy agreement is stored; otherwise
        // saveAgreementAndStart triggers it later.
        if (!isAgreementAccepted()) {
            showPrivacyDialog(context);
        } else {
            loadIndexData();
        }
    }

    // 加载首页数据
    private void loadIndexData() {
        HashMap<String, String> par = new HashMap<>();
        // The saved app_token is sent only when one exists; on the first run the key is absent and
        // the server's token is saved in onSettingsLoaded.
        try {
            String ap = AppConfig.prefs.getString("app_token", "");
            if (!"".equals(ap)) {
                par.put("app_token", ap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added after app_token, so a common parameter with the same key would replace it.
        par.putAll(getCommonParams());
        new AppInitRequest(par, this).request();
        // 获得广场首页数据
        SquareIndexLoader loader = new SquareIndexLoader(getCommonParams());
        loader.setOnDataFinishedListener(this);
        loader.setPageNumber(1);
        loader.loadIndex();
        // 请求未读消息数
        loadScenicTabs();
        // 景区悬停Tab,默认优先展示"全部"
        ScenicTypeBean.TabsBean firstTab = new ScenicTypeBean.TabsBean();
        // Inserted before requestTopicTypes so "全部" is always the first tab passed on.
        firstTab.name = "全部";
        firstTab.value = "全部";
        scenicTabs.add(firstTab);
        requestTopicTypes();
    }

    /**
     * app初始化返回 成功
     *
     * @param delay         开屏页停留时间
     * @param flag          服务功能开关标志
     * @param appToken      app令牌
     * @param userLoginFlag 用户登录标记
     */
    @Override
    public void onSettingsLoaded(int delay, int flag, String appToken, String bgPicUrl, String memberBgPicUrl, String userLoginFlag) {
        // Starts the splash timer; when it fires, IndexActivity opens with whatever data has
        // arrived by then.
        handler.sendEmptyMessageDelayed(1, delay);
        AppConfig.featureEnabled = (flag == 1);
        try {
            String aToken = AppConfig.prefs.getString("app_token", "");
            // The server token is stored only when none is saved; afterwards the saved token wins,
            // and emptyValue holds whichever is in effect.
            if ("".equals(aToken)) {
                SharedPreferences.Editor editor = AppConfig.prefs.edit();
                editor.putString("app_token", appToken);
                editor.apply();
                AppConfig.emptyValue = appToken;
            } else {
                AppConfig.emptyValue = aToken;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Empty URLs leave the previously stored background URLs in place.
            if (!"".equals(bgPicUrl)) {
                SharedPreferences.Editor editor = AppConfig.prefs.edit();
                editor.putString("sp_bg_pic_url", bgPicUrl);
                editor.apply();
            }
            if (!"".equals(memberBgPicUrl)) {
                SharedPreferences.Editor editor = AppConfig.prefs.edit();
                editor.putString("sp_member_bg_pic_url", memberBgPicUrl);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("init_", "login state.................." + userLoginFlag);
        // "N" means the server no longer accepts the login, so the local user record is marked
        // inactive.
        if ("N".equals(userLoginFlag)) {
            Log.i("init_", "token expired..................");
            onTokenExpired();
        }
    }

    /**
     * token 过期
     */
    private void onTokenExpired() {
        UserDao userDao = new UserDao(getApplicationContext());
        // Sets the active column to "0"; the last two arguments are passed as null.
        userDao.updateValues(UserTable.tableName, new String[]{UserColumns.active},
                new String[]{"0"}, null, null);
        userDao.close();
    }

    private void openIndexActivity() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("themeList", themeViews);
        bundle.putParcelableArrayList("topBanner", topBanners);
        bundle.putParcelableArrayList("indexTagList", indexTags);
        bundle.putInt("unreadMessage", unreadCount);
        bundle.putString("searchKeyWords", searchKeyWords);
        bundle.putString("searchKey", searchKey);
        bundle.putParcelableArrayList("scenicTitleList", scenicTabs);
        Intent intent = new Intent(appContext, IndexActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing IndexActivity on the task stack instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
        // 启动IndexActivity时会有 动画效果
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * visibility toggles the whole retry area; showRetryBtn separately toggles the button inside
     * it.
     */
    private void showRetryView(boolean visibility, String tip, boolean showRetryBtn) {
        findViewById(R.id.loading_retry_layout).setVisibility((visibility ? View.VISIBLE : View.GONE));
        ((TextView) findViewById(R.id.loading_retry_tip)).setText(tip);
        ((TextView) findViewById(R.id.bt_retry)).setVisibility(showRetryBtn ? View.VISIBLE : View.GONE);
    }

    /**
     * 判断用户是否已同意隐私协议
     *
     * @return true-已同意，false-未同意
     */
    private boolean isAgreementAccepted() {
        // Defaults to false, so a fresh install always sees the privacy dialog.
        return AppConfig.prefs.getBoolean(AppConfig.privacyAgreedKey, false);
    }

    /**
     * 保存用户已同意隐私协议 并启动APP
     */
    private void saveAgreementAndStart() {
        try {
            SharedPreferences.Editor editor = AppConfig.prefs.edit();
            editor.putBoolean(AppConfig.privacyAgreedKey, true);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Data loading starts only when the dialog exists, i.e. when this call came from its agree
        // button.
        if (privacyWindow != null) {
            privacyWindow.dismiss();
            loadIndexData();
        }
    }

    /**
     * 拒绝隐私协议，退出应用
     */
    private void onDisagreeClick(View view) {
        if (privacyWindow != null) {
            privacyWindow.dismiss();
        }
        // Declining closes the splash screen without loading any data.
        finish();
    }

    /**
     * 同意隐私协议
     */
    private void onAgreeClick(View view) {
        saveAgreementAndStart();
    }

    /**
     * 记录首次启动的app版本号
     */
    private void recordFirstLaunchVersion() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Key per version code, e.g. version 42 gives firstOpenKey + "_42"; if the lookup failed,
        // the key ends in "_".
        String prefKey = AppConfig.firstOpenKey + "_" + version;
        // A missing key reads as true, so the first launch of each version code drops the user
        // table once and records the flag.
        if (AppConfig.prefs.getBoolean(prefKey, true)) {
            SharedPreferences.Editor editor = AppConfig.prefs.edit();
            editor.putBoolean(prefKey, false);
            editor.apply();
            new UserDao(getApplicationContext()).dropTable(UserTable.tableName);
        }
    }

    /**
     * 初始化APP，需要调整域名是否可连接
     */
    private void initApp() {
        // Cleared before probing so a failure during this attempt can set it again.
        needsRetry = false;
        // Probing starts at index 0 of AppConfig.apiHosts; the result comes back through
        // onDomainReady or onAllDomainsFailed.
        new DomainSwitcher(AppConfig.apiHosts, this).tryDomain(0);
        setProgressVisible(true);
    }

    /**
     * 显示或隐藏加载进度
     */
    @Override
    public void setProgressVisible(boolean visible) {
        AVLoadingIndicatorView progressView = findViewById(R.id.anmi_loading_progress);
        if (visible) {
            progressView.setVisibility(View.VISIBLE);
            progressView.show();
        } else {
            // Hides with the indicator's fade rather than immediately.
            progressView.smoothToHide();
        }
    }

    /**
     * 显示隐私协议弹窗
     */
    private void showPrivacyDialog(Context context) {
        privacyWindow = new PrivacyProtocolWindow(context);
        privacyWindow.setPopupGravity(Gravity.CENTER); // 居中显示
        // Outside taps cannot dismiss the dialog, so the user must agree or decline.
        privacyWindow.setOutSideDismiss(false);
        TextView textView = privacyWindow.getContentView().findViewById(R.id.text_popup_agreement);
        String part1 = getResources().getString(R.string.privacyPolicy_text1);
        String part2 = getResources().getString(R.string.privacy_policy);
        String part3 = "和";
        String part4 = getResources().getString(R.string.agreement);
        String part5 = getResources().getString(R.string.privacyPolicy_text2);
        // The agreement text is built from the first four parts, then part5 is appended to the
        // same builder.
        SpannableStringBuilder ssb1 = SpanUtils.buildAgreementText(part1, part2, part3, part4);
        SpannableStringBuilder ssb2 = ssb1.append(part5);
        textView.setText(ssb2);
        // LinkMovementMethod makes the link spans in the text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        FancyButton agreeButton = privacyWindow.getContentView().findViewById(R.id.btn_agree);
        FancyButton disagreeButton = privacyWindow.getContentView().findViewById(R.id.btn_disagree);

        agreeButton.setOnClickListener(this::onAgreeClick);
        disagreeButton.setOnClickListener(this::onDisagreeClick);
        privacyWindow.showPopupWindow();
    }
}
