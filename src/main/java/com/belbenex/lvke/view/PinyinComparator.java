/*
 * Sorts items for the index list. matches() tests the whole remark, so only a single capital from
 * A to Z counts as a letter, and remarks such as "a" or "AB" sort with the others after Z.
 */
package com.belbenex.lvke.view;

import java.util.Comparator;

/**
 * 按首字母（remark）排序，A-Z 在前，其他首字母在后；首字母相同再按名称的拼音排序
 */
public class PinyinComparator implements Comparator<ItemInfo> {

    @Override
    public int compare(ItemInfo o1, ItemInfo o2) {
        boolean letter1 = o1.getRemark().matches("[A-Z]");
        boolean letter2 = o2.getRemark().matches("[A-Z]");
        if (letter1 != letter2) {
            return letter1 ? -1 : 1;
        }
        int result = o1.getRemark().compareTo(o2.getRemark());
        if (result != 0) {
            return result;
        }
        return PinyinUtils.toPinyin(o1.getName()).compareToIgnoreCase(PinyinUtils.toPinyin(o2.getName()));
    }
}
