/*
 * Transparent overlay that records touch paths and redraws them on its own thread. onTouch stores
 * points per pointer ID in pointerPaths. run, started by start and ended by stop through the
 * volatile running flag, repaints the background and then the paths about every 40 ms. onTouch,
 * run and setLandscape all hold touchLock while using pointerPaths. Width, height and the offsets
 * give the drawing rect shared by setBackgroud, run and the point bounds check.
 */
package com.tencent.wetestcontroller.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TouchPanelView extends SurfaceView
        implements SurfaceHolder.Callback, View.OnTouchListener, Runnable {
    private Thread thread;
    public int offsetX = 0;
    /**
     * The alt offsets hold the portrait offsets. setLandscape copies them into offsetX and offsetY
     * directly for portrait and swapped for landscape.
     */
    public int altOffsetX = 0;
    public int offsetY = 0;
    public int altOffsetY = 0;
    private volatile boolean running = false;
    /**
     * Guards pointerPaths, which the UI thread writes in onTouch and the render thread reads in
     * run.
     */
    public final Object touchLock = new Object();
    /**
     * Maps each pointer ID to its recorded points in touch order.
     */
    private HashMap<Integer, ArrayList<Point>> pointerPaths = null;
    int[] colors = { 0xffff0000, 0xff00ffff, 0xff00ff00, 0xffffff00 };

    private SurfaceHolder holder;
    private Paint paint;
    private float lastX;
    private float lastY;
    int width;
    int height;
    /**
     * Portrait size captured in the constructor, from which setLandscape rebuilds width and
     * height.
     */
    int baseWidth;
    int baseHeight;
    private Bitmap background;
    public TouchPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);

        lastX = -100.0f;
        lastY = -100.0f;

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);

        pointerPaths = new HashMap<Integer, ArrayList<Point>>();
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        // A 1920 by 1080 reading becomes width 1080 and height 1920.
        if (width > height) {
            // Keep portrait orientation: width is the shorter side
            int temp = height;
            height = width;
            width = temp;
        }
        WeTestLogger.info("Constructor, width = " + width + ", height = " + height);
        baseWidth = width;
        baseHeight = height;
        // The offsets are still 0 here, so the default background covers the full width by height
        // and is filled with the white color resource.
        background = Bitmap.createBitmap(width - offsetX, height - offsetY, Config.RGB_565);
        Canvas canvas = new Canvas(background);
        Paint defaultPaint = new Paint();
        defaultPaint.setColor(this.getResources().getColor(R.color.white));
        canvas.drawRect(0, 0, width - offsetX, height - offsetY, defaultPaint);

    }

    /**
     * The bitmap is stored for the render loop before the null check. If no canvas is available,
     * only the immediate draw is skipped and the bitmap still appears on the next frame.
     */
    public void setBackgroud(Bitmap bitmap) {
        background = bitmap;
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            Log.w("wetest", "touch panel canvas is null");
            return;
        }
        WeTestLogger.debug("::::::::" + bitmap);
        canvas.drawBitmap(bitmap, null, new Rect(offsetX, offsetY, width - offsetX, height - offsetY), null);
        holder.unlockCanvasAndPost(canvas);
    }

    public void start() {
        System.out.println("I am here0");
        thread = new Thread(this);
        // running is set before the thread starts so that run does not see false and return at
        // once.
        running = true;
        thread.start();
    }

    public void stop() {
        // Only clears the flag, so the render loop exits after finishing its current pass.
        running = false;
    }

    public void setLandscape(boolean isLandscape) {
        synchronized (touchLock) {
            // Points taken in the previous orientation's coordinates are dropped rather than
            // redrawn inside the new bounds.
            pointerPaths.clear();
        }
        // Landscape swaps the base sides and removes 144 pixels of height. Base 1080 by 1920 gives
        // width 1920 and height 936, and the stored offsets are swapped the same way.
        if(isLandscape){
            width = baseHeight;
            height = baseWidth - 144;
            WeTestLogger.info("change, land, width = " + width + ", height = " + height);
            offsetX = altOffsetY;
            offsetY = altOffsetX;
        } else {
            offsetX = altOffsetX;
            offsetY = altOffsetY;
            width = baseWidth;
            height = baseHeight;
            WeTestLogger.info("change, potrait, width = " + width + ", height = " + height);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointerCnt = event.getPointerCount();

        // Masking removes the pointer index bits, so secondary-finger events match
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN :
                lastX = event.getX();
                lastY = event.getY();
                System.out.println("ACTION_DOWN:(" + lastX + ", " + lastY + ")");
                // add to points
                synchronized (touchLock) {
                    // A new gesture discards every earlier path, and the first finger's points go
                    // under key 0.
                    pointerPaths.clear();
                    ArrayList<Point> pointList = new ArrayList<Point>();
                    pointList.add(new Point((int)lastX, (int)lastY));
                    pointerPaths.put(0, pointList);
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN : {
                int index = event.getAction() >> 8; // pointer index of this event
                Log.d("WeTest", "ACTION_POINTER_DOWN: " + index);

                synchronized (touchLock) {
                    // Paths are keyed by pointer ID, not by index. A reused ID has its old list
                    // emptied and restarted from this point.
                    ArrayList<Point> points = pointerPaths.get(event.getPointerId(index));
                    if (points != null) {
                        points.clear();
                    } else {
                        points = new ArrayList<Point>();
                        pointerPaths.put(event.getPointerId(index), points);
                    }

                    lastX = event.getX(index);
                    lastY = event.getY(index);

                    points.add(new Point((int)lastX, (int)lastY));
                }

                break;
            }
            case MotionEvent.ACTION_MOVE :
                int pointerIndex;

                synchronized (touchLock) {
                    // A move event carries every active pointer, so one point is added to each
                    // pointer ID's path, creating the list if that ID has none yet.
                    for (int x = 0; x < pointerCnt; x++) {

                        pointerIndex = event.getPointerId(x);
                        Log.d("WeTest", "ACTION_MOVE: " + pointerIndex);
                        lastX = (int) event.getX(x);
                        lastY = (int) event.getY(x);
                        ArrayList<Point> points = pointerPaths.get(pointerIndex);
                        if (points == null) {
                            points = new ArrayList<Point>();
                            pointerPaths.put(pointerIndex, points);
                        }
                        // Past 1000 points, the oldest 100 are removed, so a 1001-point list
                        // keeps 901.
                        if (points.size() > 1000) {
                            for (int i = 0; i < 100; i++) {
                                points.remove(0);
                            }
                        }
                        points.add(new Point((int)lastX, (int)lastY));

                    }
                }

                break;
            default:
                break;
        }

        // Returning true consumes the down event so the gesture's later events keep arriving. Up
        // events fall to default, so paths stay drawn until the next ACTION_DOWN.
        return true;
    }

    /**
     * The surface callbacks do nothing, because run checks surface validity itself on each pass.
     */
    public void surfaceCreated(SurfaceHolder holder) {

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void run() {
        while (this.running) {
            long startTime = System.currentTimeMillis();
            if (holder.getSurface().isValid()) {
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    continue;
                }
                if(background != null) {
                    canvas.drawBitmap(background, null, new Rect(offsetX, offsetY,
                            width  - offsetX, height  - offsetY), null);
                } else {
                    // Without a background, the surface is cleared to transparent and the drawing
                    // rect is filled with the red color resource.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    paint.setColor(this.getResources().getColor(R.color.red));
                    canvas.drawRect(
                            new Rect(offsetX, offsetY, width - offsetX, height - offsetY), paint);

                }

                synchronized (touchLock) {
                    // The lock is held while every path is drawn, so onTouch waits until this
                    // frame's points are on the canvas.
                    Iterator<Integer> it = pointerPaths.keySet().iterator();
                    int pointIdx = 0;
                    while (it.hasNext()) {

                        // pointIdx advances only for non-null lists, so the fifth drawn path wraps
                        // back to colors[0].
                        paint.setColor(colors[pointIdx % colors.length]);
                        ArrayList<Point> points = pointerPaths.get(it.next());

                        if (points == null)
                            continue;
                        pointIdx++;


                        for (int i = 0; i < points.size(); i++) {

                            int pointX = points.get(i).x;
                            int pointY = points.get(i).y;


                            // Points outside the inset rect are skipped. The bounds are inclusive:
                            // with width 1080 and offsetX 0, both x 0 and x 1080 are drawn.
                            if (pointX < offsetX || pointX > width - offsetX || pointY < offsetY || pointY > height - offsetY)
                                continue;

                            canvas.drawCircle(points.get(i).x, points.get(i).y, 20, paint);

                        }
                        paint.setColor(Color.BLUE);
                        if (points.size() < 2)
                            continue;

                        // Each line joins an in-bounds point to the previous in-bounds one. For A
                        // inside, B outside and C inside, one line runs from A to C. The first
                        // point starts the chain even when it lies outside.
                        int former_x = points.get(0).x;
                        int former_y = points.get(0).y;
                        for (int i = 1; i < points.size(); i++) {

                            int pointX = points.get(i).x;
                            int pointY = points.get(i).y;
                            if (pointX < offsetX || pointX > width - offsetX || pointY < offsetY || pointY > height - offsetY)
                                continue;
                            canvas.drawLine(former_x, former_y, pointX, pointY, paint);
                            former_x = pointX;
                            former_y = pointY;
                        }

                    }
                }


                // A failed post is logged so the render loop keeps running.
                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    WeTestLogger.debug("unlockCanvasAndPost exception : " + e.toString());
                }


                long endTime = System.currentTimeMillis();

                // Limit drawing to one frame every 40 ms
                if (endTime - startTime <= 40) {
                    // A frame that took 15 ms sleeps 25 ms, while one that took over 40 ms goes
                    // straight to the next pass.
                    try {
                        Thread.sleep(40 + startTime - endTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
