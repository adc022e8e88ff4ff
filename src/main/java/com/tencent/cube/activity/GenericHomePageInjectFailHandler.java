/*
 * Handler for an injection failure, as the FAIL_TO_INJECT report below shows. It first resets the
 * start button through testIdleHandler, then starts FloatFailService with a fixed help text in the
 * msg extra. Finally it reports the error to ErrorReporter with activity.injectInfo appended to a
 * fixed prefix.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tencent.cube.service.FloatFailService;
import com.tencent.cube.util.ErrorReporter;

class GenericHomePageInjectFailHandler extends Handler {
    final GenericHomePageActivity activity;

    GenericHomePageInjectFailHandler(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        // sendEmptyMessage only queues the button reset; the idle handler runs it later on its
        // looper, not within this call.
        activity.testIdleHandler.sendEmptyMessage(0);

        Intent intent = new Intent(activity, FloatFailService.class);

        intent.putExtra("msg",
                "\n\u68c0\u6d4b\u6ce8\u5165\u5931\u8d25,\u5efa\u8bae\u60a8\u91cd\u8bd5\u6216\u5148\u5355\u72ec\u5f00\u542f\u88ab\u6d4b\u5e94\u7528\u540e\u518d\u4f7f\u7528Cube\u8fdb\u884c\u6d4b\u8bd5\n\n\u91cd\u8bd5\u540e\u82e5\u4ecd\u51fa\u73b0\u6ce8\u5165\u5931\u8d25\u60c5\u51b5\uff0c\u53ef\u9009\u62e9\n 1.\u53d6\u6d88Wetest\u52a9\u624bRoot\u6743\u9650\u5e76\u8fdb\u884c\u975eRoot\u6d4b\u8bd5\n 2.\u8054\u7cfbWetest\u5ba2\u670d\u53cd\u9988\u6ce8\u5165\u5931\u8d25\u95ee\u9898\n\tQQ  : 123456789\n\tRTX : WeTest\u52a9\u624b");
        activity.startService(intent);

        // Report the inject failure
        ErrorReporter.reportError(ErrorReporter.ErrorCode.FAIL_TO_INJECT,
                "\u6ce8\u5165\u5931\u8d25\n" + activity.injectInfo);
    }
}
