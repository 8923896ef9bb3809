/*
 * Converts text to toneless pinyin with one ICU Transliterator, created on first use and kept in a
 * static field for all later calls.
 */
package com.belbenex.lvke.view;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * 汉字转拼音，用于按拼音排序、检索和取首字母
 */
public class PinyinUtils {
    private static Transliterator transliterator;

    /**
     * 把文字中的汉字转成不带声调的拼音，各字拼音直接相连，其他字符原样保留。
     * 例如 "中国+86" 得到 "zhongguo+86"。系统的汉字转拉丁字母从 Android 10 开始提供，更早的系统原样返回。
     */
    public static String toPinyin(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        // Han-Latin separates syllables with spaces; removing every space also drops spaces that
        // were in the input.
        return transliterator.transliterate(text).replace(" ", "");
    }
}
