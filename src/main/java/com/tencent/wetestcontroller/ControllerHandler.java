package com.tencent.wetestcontroller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

// 在主线程中执行原先主线程中的该代码
class ControllerHandler extends Handler {
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so it must be created on
     * the main thread for these UI calls.
     */
    ControllerHandler(ControllerActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Codes: 0 shows the bundle "message" as a toast; 1 shows an error and finishes; 2 shows the
     * guide; 3 shows progress; 4 clears client.reconnecting; 5 puts the Bitmap in obj on the video or
     * touch panel; 6 shows the String in obj as a toast.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                String str = (String) msg.getData().get("message");
                Toast.makeText(activity.getApplicationContext(), str, Toast.LENGTH_LONG)
                        .show();
                break;
    
            case 1:
                String errorMessage = (String) msg.getData().get("message");
                activity.showErrorAndFinish(errorMessage);
                break;

            case 2:
                activity.showGuideForMode(msg.getData().getInt("DeviceId"), msg.getData().getInt("TestId"), msg.getData().getInt("Id"));
                break;

            case 3:
                activity.progressDialog.show();
                break;

            case 4:
                activity.client.reconnecting = false;
                activity.progressDialog.dismiss();
                break;

            case 5:
                Bitmap bp = (Bitmap)msg.obj;
                if (activity.playVideo) {
                    activity.videoPanel.setBackgroud(bp);
                }else {
                    activity.touchPanel.setBackgroud(bp);
                }

                activity.progressDialog.dismiss();
                break;

            case 6:
                String data = (String) msg.obj;
                Toast.makeText(activity.getApplicationContext(), data, Toast.LENGTH_LONG)
                        .show();
                activity.progressDialog.dismiss();

                break;
        }
        super.handleMessage(msg);
    }
    final ControllerActivity activity;
}
