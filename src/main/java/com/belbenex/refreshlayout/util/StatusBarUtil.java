/*
 * Draws an activity behind a transparent status bar. setTransparent starts the layout at the top
 * of the screen, and setLightMode switches the colour of the bar's icons. setPaddingTop then moves
 * a top view down by the height that getStatusBarHeight reads from the system dimension. The
 * padding is only useful after setTransparent, once content really begins under the bar.
 */
package com.belbenex.refreshlayout.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容延伸到透明的状态栏下面，顶部的 Toolbar 再用 setPaddingTop 让出状态栏的高度
 */
public class StatusBarUtil {

    /**
     * 透明状态栏，布局从屏幕顶端开始
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status bar draws its own tint and ignores setStatusBarColor. Clearing that
        // flag and requesting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the transparent colour below
        // take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // The new flags are ORed into the current ones, so bits already set are kept, such as the
        // light-status-bar bit from setLightMode.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * light 为 true 时状态栏图标和文字为深色（用于浅色背景），false 时恢复为浅色。API 23 以下无效。
     */
    public static void setLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Read-modify-write: only the light-status-bar bit changes and every other visibility flag
        // is kept.
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * 给 view 的顶部加上状态栏高度的内边距；固定高度的 view 同时增高，内容区不被压缩
     */
    public static void setPaddingTop(Context context, View view) {
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed pixel height is positive; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
        // skipped because they adapt by themselves. Example: a 168 px toolbar with a 72 px status
        // bar becomes 240 px, its top padding grows by 72, and the content area stays 168 px.
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * 系统 status_bar_height 尺寸，取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such resource, so the method returns 0
        // rather than throwing.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
