/*
 * One static call opens an HTTP connection, decodes the response body as a bitmap, and turns every
 * failure into null.
 */
package com.tencent.wetest.common.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches an image over HTTP. */
public class BitmapDownloader {
    /** Returns null when the address is empty, unreachable or not an image. */
    public static Bitmap downloadBitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream itself returns null when the bytes are not an image; the finally
                // block closes the stream and disconnects whether decoding returns or throws.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
