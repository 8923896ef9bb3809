package com.belbenex.lvke.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for new pictures: the time to the millisecond, e.g. "20141005_143005_120".
 */
public class FileNameUtil {

	public static String createFileName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	public static String generate() {
		return createFileName();
	}
}
