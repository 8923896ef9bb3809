/*
 * Static logging helpers that write errors and warnings under one tag, each gated by enabled.
 */
package app.net.log;

import android.util.Log;

public class HttpLog {
    /**
     * No method here changes this flag, so every call logs.
     */
    private static boolean enabled = true;

    private static String format(String str) {
        // Concatenation turns a null message into the text null instead of passing null to Log.
        return "" + str;
    }

    public static void error(String message) {
        if (enabled) {
            Log.e("MyOkHttp", format(message));
        }
    }

    public static void errorWithException(String message, Exception exception) {
        if (enabled) {
            Log.e("MyOkHttp", format(message), exception);
        }
    }

    public static void warn(String message) {
        if (enabled) {
            Log.w("MyOkHttp", format(message));
        }
    }
}
