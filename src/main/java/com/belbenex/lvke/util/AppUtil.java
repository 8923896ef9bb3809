package com.belbenex.lvke.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage helpers of the older screens.
 */
public class AppUtil {

	/**
	 * The external storage's path with a trailing separator, so that callers append "LvKe/...".
	 */
	public static String getStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public static String getStorageRoot() {
		return getStorageDir();
	}

	/**
	 * Copies src to desDir/name, making desDir first.
	 */
	public static void copyFile(File src, String desDir, String name) {
		new File(desDir).mkdirs();
		try {
			copy(new FileInputStream(src), new File(desDir, name));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes what in holds to the file to, and closes in.
	 */
	public static void copy(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}
}
