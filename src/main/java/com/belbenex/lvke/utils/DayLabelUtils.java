/*
 * Builds day headings of the form "第 N 天 | label"; formatDayLabel turns each dash in the date into
 * a dot, keeping null or dash-leading values as given.
 */
package com.belbenex.lvke.utils;

public class DayLabelUtils {
    public static String formatDayLabel(int dayIndex, String date) {
        String dateLabel;
        if (date == null || date.indexOf("-") <= 0) {
            dateLabel = date;
        } else {
            dateLabel = date.replaceAll("-", "\\.");
        }
        return "第 "+ dayIndex + " 天 | " + dateLabel;
    }

    public static String formatDayTitle(int dayIndex, String title) {
        return "第 "+ dayIndex + " 天 | " + title;
    }
}
