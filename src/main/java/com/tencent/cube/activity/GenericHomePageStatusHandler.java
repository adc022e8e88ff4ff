/*
 * Reports the result of launching the tested app according to the message code. Codes 0, 2, 3, 4,
 * 6 and 7 each show a long toast, clear activity.starting and queue testIdleHandler to re-enable
 * the start button. Code 5 shows only a short toast with a number derived from activity.retryCount
 * and changes no state. Any other code, such as 1, clears starting, disables labelSpinner and
 * marks WTApplication active, while the start button is left in its running state.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;

class GenericHomePageStatusHandler extends Handler {
    final GenericHomePageActivity activity;

    GenericHomePageStatusHandler(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    // msg.what is the launch result code
    public void handleMessage(Message msg) {
        if(msg.what == 0){
            Toast.makeText(WTApplication.getAppContextHolder(),"\u8bf7\u9009\u62e9\u5e94\u7528",Toast.LENGTH_LONG).show();
            activity.starting =false;
            activity.testIdleHandler.sendEmptyMessage(0);

        }
        else{
            if(msg.what == 7){
                Toast.makeText(WTApplication.getAppContextHolder(),"\u68c0\u6d4b\u5230\u7236\u8fdb\u7a0b\u672a\u542f\u52a8\uff0c\u6d4b\u8bd5\u7ed3\u675f",Toast.LENGTH_LONG).show();
                activity.starting =false;
                activity.testIdleHandler.sendEmptyMessage(0);
            }
            else {
                if(msg.what == 6){
                    Toast.makeText(WTApplication.getAppContextHolder(),"Wetest\u52a9\u624b\u6682\u4e0d\u652f\u6301Anroid7.0\u7684Root\u7248\u672c\uff0c\u656c\u8bf7\u671f\u5f85",Toast.LENGTH_LONG).show();
                    activity.starting =false;
                    activity.testIdleHandler.sendEmptyMessage(0);
                }
                else {
                    if (msg.what == 5) {
                        // The number is (84 - retryCount) / 4 in integer division: retryCount 20
                        // gives 16, and 83 gives 0. Because starting and the button are untouched
                        // here, later codes can still finish the start.
                        Toast.makeText(WTApplication.getAppContextHolder(), "Wetest\u52a9\u624b:\u8bf7\u6253\u5f00H5\u9875\u9762\u8fdb\u884c\u6d4b\u8bd5(" + ((84 - activity.retryCount) / 4) + ")", Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 4) {
                        Toast.makeText(WTApplication.getAppContextHolder(), "Cube\u6ce8\u5165\u6e38\u620f\u5931\u8d25", Toast.LENGTH_LONG).show();
                        activity.starting = false;
                        activity.testIdleHandler.sendEmptyMessage(0);
                    } else if (msg.what == 3) {
                        Toast.makeText(WTApplication.getAppContextHolder(), "\u6e38\u620f\u6ca1\u6709\u542f\u52a8", Toast.LENGTH_LONG).show();
                        activity.starting = false;
                        activity.testIdleHandler.sendEmptyMessage(0);
                    } else if (msg.what == 2) {
                        Toast.makeText(WTApplication.getAppContextHolder(), "\u542f\u52a8\u6e38\u620f\u7684\u8fc7\u7a0b\u4e2d\u53d1\u751f\u9519\u8bef", Toast.LENGTH_LONG).show();
                        activity.starting = false;
                        activity.testIdleHandler.sendEmptyMessage(0);
                    } else {
                        // This is the only branch that calls setActive(true). While the
                        // application is active, GenericHomePageStartTestListener refuses a new
                        // start and only shows a toast.
                        Toast.makeText(WTApplication.getAppContextHolder(), "\u6e38\u620f\u6210\u529f\u542f\u52a8", Toast.LENGTH_LONG).show();

                        activity.starting = false;
                        activity.labelSpinner.setEnabled(false);
                        ((WTApplication) WTApplication.getAppContextHolder()).setActive(true);
                    }
                }
            }
        }
    }
}
