/*
 * Returns one bitmap kept by WTApplication through three getters that all give the same result. It
 * also rounds a bitmap's corners by drawing a rounded-rectangle mask and painting the source
 * through it.
 */
package com.tencent.cube.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.cube.application.WTApplication;

/** The signed-in user's round avatar, which AvatarLoader keeps in WTApplication. */
public class IconUtil {
    public static Bitmap getUserAvatar() {
        return ((WTApplication) WTApplication.getAppContext()).getScreenshot();
    }

    public static Bitmap getUserIcon() {
        return getUserAvatar();
    }

    public static Bitmap createIcon() {
        return getUserAvatar();
    }

    /** The bitmap with rounded corners of the given radius; null for no bitmap. */
    public static Bitmap toRoundBitmap(Bitmap src, float radius) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask just drawn is opaque, so corners outside
        // the rounded rectangle stay transparent; a 100×100 bitmap with radius 50 comes out as a
        // circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return out;
    }
}
