// Stand-in for Baidu Mobile Statistics (mtj-sdk): the served SDK reports page visits to Baidu's
// servers, which can't be reached here, so a visit is reported nowhere.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
