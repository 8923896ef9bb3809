/*
 * Base activity giving subclasses shared helpers: a reusable progress dialog, the logged-in user
 * and package details, common request parameters, note-list conversion, fragment switching,
 * popups, toasts and shared-element launches. onCreate sets a transparent, light-mode status bar
 * and then calls loadUser and loadPackageInfo. As a result, the fields read by getCommonParams,
 * getLoginUser and getAppId are filled before any subclass code that runs after super.onCreate.
 * The progress dialog is created on first use and reused, and both onBackPressed and onDestroy
 * dismiss it. UserChangeReceiver reloads the user when the account-changed broadcast arrives.
 */
package app.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.broadcast.BroadcastActions;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.video.PlayVideoActivity;
import com.belbenex.lvke.bean.TransactionForPageTurnBean;
import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkPicture;
import com.belbenex.lvke.bean.base.LkVideo;
import com.belbenex.lvke.dialog.TimedDialog;
import com.belbenex.lvke.utils.UserStorage;
import com.belbenex.refreshlayout.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set only by loadPackageInfo, so they stay null (versionCode 0) until it succeeds once.
     */
    private String appVersionName;
    private String packageName;
    private String deviceModel;
    private int versionCode;
    private UserBean user;
    /**
     * Holds user.u_id when a stored user exists; loadUser sets it back to "" when none is found.
     */
    private String userId = "";
    /**
     * Millisecond time of the previous isFastClick call; it starts at 0, so the first call always
     * returns false.
     */
    private long lastClickTime;
    public TimedDialog progressDialog;

    /**
     * 弹出等待对话框
     */
    public void showProgress(String text) {
        // One dialog per activity: the first call builds it with the given text, and later calls
        // only replace the text before showing it again.
        if (progressDialog == null) {
            progressDialog = new TimedDialog(this, text, 10_000L, R.layout.dialog_progress);
        } else {
            progressDialog.setContentText(text);
        }
        progressDialog.show();
    }

    /**
     * 关闭等待对话框
     */
    public void dismissProgress() {
        // Failures while dismissing are caught and printed, so the calls from onBackPressed and
        // onDestroy cannot stop those lifecycle steps.
        try {
            if (progressDialog != null) {
                progressDialog.dismissSafely();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPackageInfo() {
        try {
            // If this lookup throws, every field below keeps its earlier value, including
            // deviceModel, which is set after it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
            deviceModel = android.os.Build.MODEL;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    /**
     * Builds a new map on each call. login_uid and biji_token are added only when a user is
     * loaded, with nulls turned into "". version is versionCode as a decimal string (35 becomes
     * "35"), and device is null if loadPackageInfo failed.
     */
    public HashMap<String, String> getCommonParams() {
        HashMap<String, String> params = new HashMap<>();

        if (getLoginUser() != null) {
            params.put("login_uid", getLoginUserId() == null ? "" : getLoginUserId());
            params.put("biji_token", getLoginUser().u_biji_token == null ? "" : getLoginUser().u_biji_token);
        }
        params.put("app_id", getAppId());
        params.put("version", versionCode + "");
        params.put("device", deviceModel);
        return params;
    }

    public String getAppId() {
        return packageName;
    }

    /**
     * 把笔记列表转换为翻页用的 TransactionForPageTurnBean 列表
     *
     * @param notes 笔记列表
     * @return 与笔记一一对应的翻页数据列表
     */
    public ArrayList<TransactionForPageTurnBean> convertNotes(ArrayList<LkNote> notes) {
        // The result always has the same size and order as notes: a null note still adds an empty
        // bean at its index, so positions line up. For example, [noteA, null] gives two beans with
        // the second left blank. notes itself must be non-null.
        ArrayList<TransactionForPageTurnBean> beans = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            TransactionForPageTurnBean bean = new TransactionForPageTurnBean();
            LkNote noteBean = notes.get(i);
            if (noteBean != null) {
                bean.setNoteKey(noteBean.getKey());
                bean.setNoteType(noteBean.getNoteType());
                LkPicture image = noteBean.getImage();
                if (image != null) {
                    bean.setImageUrl(image.getUrl());
                    bean.setWidth(image.getWidth());
                    bean.setHeight(image.getHeight());
                }
                LkVideo video = noteBean.getVideo();
                if (video != null) {
                    bean.setVideoUrl(video.getUrl());
                }

            }
            beans.add(bean);
        }
        return beans;
    }

    public String getLoginUserId() {
        return userId;
    }

    public UserBean getLoginUser() {
        return user;
    }

    /**
     * Called from onCreate and from UserChangeReceiver, so the user and userId follow the stored
     * login.
     */
    public void loadUser() {
        user = UserStorage.getLoginUser(getApplicationContext());
        if (user != null) {
            userId = user.u_id;
        } else {
            Log.i("UserInfo", "no user login.");
            userId = "";
        }
    }

    /**
     * Every call updates lastClickTime, even one that returns true. Calls at 1000 and 1400 ms give
     * 400, so the second returns true; a third at 2000 gives 600 and returns false.
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return timeD <= 500;
    }

    /**
     * Does nothing when the note has no video; otherwise it passes the video URL and the image URL
     * as the cover.
     */
    public void openVideo(View target, LkNote noteBean) {
        if (noteBean.getVideo() != null) {
            Intent intent = new Intent(this, PlayVideoActivity.class);
            intent.putExtra("TRANSITION", true);
            intent.putExtra("video", noteBean.getVideo().getUrl());
            intent.putExtra("video_cover", noteBean.getImage().getUrl());
            // From Lollipop on, the target view is shared under the name "IMG_TRANSITION"; below
            // that, the player opens with a fade animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this, new Pair<>(target, "IMG_TRANSITION"));
                ContextCompat.startActivity(this, intent, options.toBundle());
            } else {
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * 显示一个 Fragment（未添加时先添加到容器中），并隐藏另一个 Fragment
     *
     * @param from        要显示的 Fragment
     * @param to          要隐藏的 Fragment，可为 null
     * @param containerId 容器布局的 ID
     */
    public void switchFragment(Fragment from, Fragment to, int containerId) {
        // The first call adds from to the container, and later calls only show it. to is hidden
        // only when it is added and is not from, so passing the same fragment twice just shows it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from.isAdded()) {
            transaction.show(from);
        } else {
            transaction.add(containerId, from);
        }

        if (to != null && to.isAdded() && from != to) {
            transaction.hide(to);
            transaction.hide(to);
        }
        // No commit while the activity is finishing, so the transaction is dropped in that case.
        if (!isFinishing()) {
            transaction.commit();
        }
    }

    /**
     * The hide path uses editText's window token, so the field must be attached to a window.
     */
    public void toggleSoftInput(EditText editText, boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (show) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public PopupWindow showPopup(View popupView, View anchor) {
        // The last argument makes the popup focusable. The interceptor returns false, so touches
        // reach the popup's contents as usual.
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor((v, event) -> false);
        popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.travel_corner, null));
        // Placed below the anchor, shifted 200 px left and 10 px down.
        popupWindow.showAsDropDown(anchor, -200, 10, Gravity.BOTTOM);
        return popupWindow;
    }


    /**
     * A no-op when the current layout has no progress_layer view.
     */
    public void setProgressVisible(boolean visible) {
        if (findViewById(R.id.progress_layer) != null) {
            findViewById(R.id.progress_layer).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    //返回时先关闭等待对话框
    @Override
    public void onBackPressed() {
        dismissProgress();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this, true);
        loadUser();
        loadPackageInfo();
    }

    @Override
    protected void onDestroy() {
        this.dismissProgress();
        super.onDestroy();
    }

    /**
     * Uses the application context, so the toast does not hold this activity.
     */
    public void showShortToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * The "TRANSITION" extra is added only on the Lollipop-and-later path, with the view shared as
     * "sharedView".
     */
    public void startSharedActivity(Intent intent, ImageView targetView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra("TRANSITION", true);
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, new Pair<>(targetView, "sharedView"));
            ContextCompat.startActivity(this, intent, options.toBundle());
        } else {
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * An inner class, so onReceive can call this activity's loadUser; any other action is ignored.
     */
    public class UserChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                loadUser();
            }
        }
    }
}
