/*
 * Render loop for a VideoPanelView. While the view's running flag is set, it polls bitmaps from
 * the view's frameQueue, draws each one scaled onto the view's surface and logs the draw time in
 * milliseconds.
 */
package com.tencent.wetestcontroller.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

class FrameRenderer implements Runnable {
    final VideoPanelView view;

    FrameRenderer(VideoPanelView view) {
        this.view = view;
    }

    @Override
    public void run() {


        while (view.running) {
            if (!view.frameQueue.isEmpty()) {
                long startTime = System.currentTimeMillis();
                Canvas canvas = view.holder.lockCanvas();
                // The destination rect is inset by the offsets on both sides. For example, width
                // 1080 with offsetX 40 draws from x 40 to x 1040.
                canvas.drawBitmap(view.frameQueue.poll(), null, new Rect(view.offsetX, view.offsetY, view.width - view.offsetX, view.height - view.offsetY), null);
                view.holder.unlockCanvasAndPost(canvas);
                long endTime = System.currentTimeMillis();
                Log.i("IMAGE", "..............." + (endTime-startTime));
            }
        }
    }
}
