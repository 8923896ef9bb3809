package com.belbenex.lvke.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

    /**
     * Milliseconds since the epoch to "yyyy-MM-dd HH:mm:ss" in the device's time zone, e.g. the
     * last-modified time of a photo.
     */
    public static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date(millis));
    }
}
