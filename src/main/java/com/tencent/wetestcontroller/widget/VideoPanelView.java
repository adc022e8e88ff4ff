/*
 * Shows a streamed video using two threads. One is a stream thread, this class's run, which
 * creates an ImageClient on port and connects it; the other is a FrameRenderer that draws bitmaps
 * from frameQueue. The running flag gates both, and stopStreaming clears it and shuts the client
 * down. On a reported disconnect, both threads are stopped, the old renderer is joined, and both
 * are started again.
 */
package com.tencent.wetestcontroller.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.tdr.codec2.Composite;
import com.tencent.wetestcontroller.net.ImageClient;
import com.tencent.wetestcontroller.net.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VideoPanelView extends SurfaceView
        implements SurfaceHolder.Callback, View.OnTouchListener, ResponseCallback, Runnable {

    /**
     * Volatile because the stream thread sets it while stopStreaming may read it from another
     * thread.
     */
    volatile ImageClient streamClient;
    private Thread renderThread;
    private Thread streamThread;
    volatile boolean running = false;

    /**
     * Source video size that the constructor fits to the screen's aspect ratio.
     */
    private int videoWidth = 360;
    private int videoHeight = 640;
    /**
     * Read by run when the stream thread starts, so a change applies from the next startStreaming.
     */
    public int port = 10915;
    public int offsetX = 0;
    public int offsetY = 0;

    SurfaceHolder holder;
    int width;
    int height;
    private int drawWidth;
    private int drawHeight;

    private volatile List<byte[]> rawFrames;

    /**
     * The concurrent queue lets FrameRenderer poll it from its own thread without a lock.
     */
    volatile ConcurrentLinkedQueue<Bitmap> frameQueue;

    public VideoPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        holder = getHolder();
        holder.addCallback(this);
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        System.out.println("width: " + width + " height: " + height);

        // Fit the video's aspect ratio into the screen
        if ((float)videoWidth / (float)videoHeight >= (float)width / (float)height) {
            drawWidth = width;
            drawHeight = drawWidth * videoHeight / videoWidth;
        } else {
            drawHeight = height;
            drawWidth = drawHeight * videoWidth / videoHeight;

        }
        rawFrames = new ArrayList<byte[]>();
        frameQueue = new ConcurrentLinkedQueue<Bitmap>();
        System.out.println("width: " + drawWidth + " height: " + drawHeight);
    }

    public void startStreaming() {
        System.out.println("I am here0");
        streamThread = new Thread(this);
        // Set before either thread starts, so FrameRenderer's loop and the check in run do not see
        // false.
        running = true;
        streamThread.start();

        renderThread = new Thread(new FrameRenderer(this));
        renderThread.start();
    }

    public void setBackgroud(Bitmap bitmap){
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            Log.w("wetest", "canvas is null");
            return;
        }
        // Draws once straight to the surface, and the bitmap is not kept.
        canvas.drawBitmap(bitmap, null, new Rect(offsetX, offsetY, width - offsetX, height - offsetY), null);
        holder.unlockCanvasAndPost(canvas);

    }
    public void stopStreaming() {
        this.running = false;
        if (streamClient != null)
            streamClient.shutdown();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed by this listener.
        return false;
    }

    public void run() {

        ImageClient client = new ImageClient(port, this);
        streamClient = client;
        // If stopStreaming ran before this thread reached here, the client is shut down instead of
        // connected.
        if (!running) {
            client.shutdown();
            return;
        }
        client.connect();

    }

    @Override
    public void onPacket(Composite packet) {

    }

    @Override
    public void onDisconnect() {
        // The render thread is captured before stopStreaming so the old FrameRenderer can be
        // joined. Joining ensures it has left its loop before a new renderer starts drawing.
        Thread oldRender = renderThread;
        stopStreaming();
        if (oldRender != null) {
            try {
                oldRender.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and carries on to the restart.
                Thread.currentThread().interrupt();
            }
        }
        startStreaming();
    }


}
