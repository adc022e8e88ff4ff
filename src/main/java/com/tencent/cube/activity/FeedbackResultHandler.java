/*
 * Turns the result codes posted by the feedback submit task into dialogs on the feedback screen:
 * -1 for a failed send, 0 for success, and 1 for a send refused by the hourly limit. Other codes
 * are ignored. The background task reports through this Handler, so dialogs and the input box are
 * touched on the handler's own thread, not the sender's.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;

class FeedbackResultHandler extends Handler
{
    final CubeFeedbackActivity activity;

    FeedbackResultHandler(CubeFeedbackActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // The failure dialog's retry button calls submitFeedback again through
            // FeedbackRetryClickListener, which reaches the activity via this handler.
            case -1:
            {
                DialogHelper.showOptionDialog(
                        this.activity,
                        "反馈发送失败",
                        "反馈发送失败，请稍后重试！",
                        true,
                        true,
                        "取消",
                        null,
                        "重试",
                        new FeedbackRetryClickListener(this),
                        false,
                        false
                );
                break;
            }
            case 0:
                DialogHelper.showInfoDialog(this.activity, "反馈发送成功", "您的反馈已经成功发送，我们会尽快对您的反馈进行处理！非常感谢！", true);
                // The input box is cleared only when the text watcher has recorded some text.
                if (this.activity.pendingText != null)
                {
                    // 发送反馈成功之后清空输入框
                    this.activity.inputText.setText("");
                    this.activity.inputText.setSelection(0);
                }
                break;
            case 1:
                DialogHelper.showInfoDialog(this.activity, "您的反馈频率过高", "上一条反馈已经成功发送，请勿在一个小时内多次反馈！", true);
                break;
            default:
                break;
        }
    }
}
