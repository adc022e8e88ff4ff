/*
 * Runnable that turns one captured frame's pixel buffer into a JPEG file in the owning service's
 * snapshot folder. The constructor only stores the frame data; run() builds a bitmap, copies the
 * pixels in, picks a seconds-based file name, writes a scaled JPEG, then closes the stream and
 * frees the bitmap.
 */
package com.tencent.cube.service;

import android.graphics.Bitmap;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.log.CubeLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class ImageSaver implements Runnable {

    final int rowBytes;
    final int bytesPerPixel;
    final ByteBuffer pixelBuffer;
    final long timestampMillis;
    final FloatViewService.ImageAvailableHandler owner;

    ImageSaver(
        final FloatViewService.ImageAvailableHandler owner,
        final int rowBytes,
        final int bytesPerPixel,
        final ByteBuffer pixelBuffer,
        final long timestampMillis
    ) {
        this.owner = owner;
        this.rowBytes = rowBytes;
        this.bytesPerPixel = bytesPerPixel;
        this.pixelBuffer = pixelBuffer;
        this.timestampMillis = timestampMillis;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        String fileName;
        try {
            // Width is screenWidth plus rowBytes / bytesPerPixel pixels, e.g. 1080 + 64 / 4 =
            // 1096; copyPixelsFromBuffer throws if the buffer holds fewer bytes than the bitmap
            // needs.
            bitmap = Bitmap.createBitmap(
                    owner.service.screenWidth + rowBytes / bytesPerPixel, owner.service.screenHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixelBuffer);
            // get fileName
            if (((WTApplication) WTApplication.getAppContext()).getViewMode() == WTApplication.ViewMode.GENERIC_VIEW) {
                // Name is seconds since firstImageTime, e.g. timestamp 125000 ms with
                // firstImageTime 100 gives 25.jpg.
                fileName = owner.service.snapshotPath + "/" + (timestampMillis / 1000 - owner.service.firstImageTime) + ".jpg";
            } else {
                // Wall-clock seconds, so two frames saved in the same second get the same name and
                // the later one replaces the earlier.
                fileName = owner.service.snapshotPath + "/" + System.currentTimeMillis() / 1000 + ".jpg";
            }
            fos = new FileOutputStream(fileName);
            // Quality 10 on the 0–100 JPEG scale; any exception here is only printed, so the
            // caller gets no failure signal.
            owner.service.scaleBitmap(bitmap).compress(Bitmap.CompressFormat.JPEG, 10, fos);
            CubeLog.debug(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, closing the file and freeing the bitmap's pixel
            // memory.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
