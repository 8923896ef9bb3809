package com.belbenex.lvke.util;

/**
 * The name some older screens use for DialogUtil.
 */
public class DialogUtils extends DialogUtil {
}
