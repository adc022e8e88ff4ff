/*
 * Keeps one static BitmapFactory.Options whose inSampleSize is twice the value passed, so 2 gives
 * 4.
 */
package com.tencent.cube.util;

import android.graphics.BitmapFactory;

public class BitmapOptions {

    static BitmapFactory.Options decodeOptions;

    public static void setSampleSize(int sampleSize) {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize * 2;
        decodeOptions.inJustDecodeBounds = false;
    }


}
