package com.belbenex.lvke.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide 的统一入口
 */
public class GlideHelper {

    /**
     * Glide.with(context): an Activity context ties the requests to that activity's lifecycle, an
     * application context to the application's.
     */
    public static RequestManager getRequestManager(Context context) {
        return Glide.with(context);
    }

    /**
     * The Glide singleton, e.g. for clearMemory() when a screen goes away. clearMemory must run on
     * the main thread.
     */
    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }
}
