/*
 * Renders text as a square QR code bitmap. ZXing encodes it into a bit matrix, set modules become
 * opaque black pixels, and the pixels are copied into an ARGB_8888 bitmap.
 */
package com.google.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 生成二维码类
 */
public final class EncodeHandler {

	private static final int BLACK = 0xff000000;

	public static Bitmap createQRCode(String str, int widthAndHeight) {
		Bitmap bitmap = null;
		try {
			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE,
					widthAndHeight, widthAndHeight);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			// The array starts all zero, which is fully transparent, so only set modules are
			// written; index y * width + x is row-major.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = BLACK;
					}
				}
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			// An encoding failure is logged and null is returned.
			e.printStackTrace();
		}
		return bitmap;
	}
}
