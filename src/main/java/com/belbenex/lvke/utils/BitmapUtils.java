package com.belbenex.lvke.utils;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

/**
 * Holds the WeChat API that the share screens create and register before sharing; ShareUtils
 * sends through it.
 */
public class BitmapUtils {

    public static IWXAPI wxApi;

    /**
     * JPEG at quality 85, e.g. for WXMediaMessage.thumbData (WeChat limits it to 64 KB, so pass a
     * small thumbnail).
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
        return output.toByteArray();
    }
}
