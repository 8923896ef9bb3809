/*
 * Application subclass that publishes itself and screen-derived sizes through static fields.
 * onCreate stores the instance, opens the preferences that AppConfig uses, and reads display
 * metrics with the width kept as the shorter side. It then builds the HttpManager and derives the
 * content and card widths, so these statics hold meaningful values only after onCreate has run. It
 * also provides an uncaught-exception callback that only logs the stack trace.
 */
package com.belbenex.lvke.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.http.HttpManager;

import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.AppConfig;

public class App extends Application implements Thread.UncaughtExceptionHandler {

    public static App instance;
    /**
     * After onCreate this holds the shorter display side, and screenHeight holds the longer one,
     * whatever the orientation at launch.
     */
    public static float screenWidth;// 屏幕宽px
    public static float screenHeight;// 屏幕高px
    public static float cardWidth;
    public static float contentWidth;// 内容宽度，减去左右两边的间距
    public static boolean isTablet;
    public static float density;// 屏幕密度 (dp 到 px 的比例)

    private HttpManager apiHelper;

    public static synchronized App getInstance() {
        return instance;
    }

    public HttpManager getApiHelper() {
        return apiHelper;
    }

    /**
     * 判断是否为大屏
     */
    public boolean isLargeScreen(Context context) {
        // Masks screenLayout down to its size bits, so both LARGE and XLARGE count as large.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // An exception anywhere in this block is printed and startup continues, and the metric
        // statics keep whatever values they had.
        try {
            AppConfig.prefs = App.this.getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE);
            // 服务器域名等设置，LoadingActivity 的域名检测要用
            AppConfig.loadSettings(this);

            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // 屏幕宽度、高度
            float screenDensityX = dm.xdpi;
            float screenDensityY = dm.ydpi;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            density = dm.density;
            // Swaps so that width is the shorter side; for example, a landscape 1920x1080 reading
            // becomes width 1080 and height 1920.
            if (screenWidth > screenHeight) {
                float temp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = temp;
            }
            // 屏幕大小
            double inch = Math.sqrt((screenWidth / screenDensityX) * (screenWidth / screenDensityX)
                + (screenHeight / screenDensityY) * (screenHeight / screenDensityY));
            Math.rint(inch);
        } catch (Exception e) {
            e.printStackTrace();
        }

        apiHelper = new HttpManager();

        // Subtracts an 8dp margin on each side; this runs outside the try, so it uses whatever
        // screenWidth holds even if reading the metrics failed.
        contentWidth = screenWidth - DensityUtils.dpToPx(instance, 8.0f) * 2;
        // The card takes two thirds of the content width; for example, 1000px of content gives
        // about 666.67px, because the fields are floats.
        cardWidth = contentWidth * 2 / 3;

        isTablet = isLargeScreen(instance);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("00000", "uncaughtException:\n" + "-----------------------");
        ex.printStackTrace();
        Log.e("00000", "-----------------------");
    }

}
