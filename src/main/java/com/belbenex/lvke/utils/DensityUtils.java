/*
 * Static helpers over Android services and the JDK: unit conversion from display density, screen
 * height and network state from system services, external storage state, package version, the
 * stored app token and an MD5 hex digest that encodePassword passes through. None of them keeps
 * state; getToken reads AppConfig.prefs, which must be set before it can return a stored value.
 */
package com.belbenex.lvke.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 尺寸换算、设备信息和摘要的工具类
 */
public class DensityUtils {

    /**
     * dp 转 px，四舍五入。Example: 8dp at density 3 gives 24px.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the truncating cast rounds positive values to the nearest pixel, e.g.
        // 1.5dp at density 1.5 is 2.25+0.5 = 2.75 and gives 2px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 屏幕高度(px)，取不到 WindowManager 时返回 -1
     */
    public static int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 当前网络类型：-1 无网络，否则为 ConnectivityManager 的类型（TYPE_MOBILE 0, TYPE_WIFI 1 ...）。
     * A non-empty hint is toasted when there is no network.
     */
    public static int checkNetworkState(Context context, String hint) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, e.g. still connecting, also counts as none.
        if (info == null || !info.isConnected()) {
            // Null and empty hints stay silent, so a caller can check without a toast.
            if (hint != null && !"".equals(hint)) {
                Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
            }
            return -1;
        }
        return info.getType();
    }

    /**
     * 当前时间戳，单位秒
     */
    public static long currentTimestamp() {
        // Integer division drops the milliseconds, e.g. 12999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 外部存储是否已挂载
     */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 外部存储根目录，以 "/" 结尾
     */
    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /**
     * versionCode；读不到包信息时为 0
     */
    @SuppressWarnings("deprecation")
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * app_init 下发并保存在 "app_token" 中的应用令牌；尚未保存时为 ""
     */
    public static String getToken() {
        // Without prefs the empty string is returned, the same as when no token was saved.
        if (AppConfig.prefs == null) {
            return "";
        }
        return AppConfig.prefs.getString("app_token", "");
    }

    /**
     * 密码摘要：注册、登录和重置密码都用它，所以服务器保存和比对的是同一个值
     */
    public static String encodePassword(String password) {
        return hash(password);
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String hash(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255 and %02x pads to two digits, e.g. byte
                // -1 gives "ff" and 5 gives "05", so the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }
}
