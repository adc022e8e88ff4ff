/*
 * Refreshes the progress text views from the activity's progress bar whenever any message arrives;
 * the message contents are ignored. The bar's values are divided down and shown through sizeFormat
 * as two numbers, and their ratio is shown in bold through percentFormat. Either view is set to
 * empty text when its format is null.
 */
package com.tencent.cube.activity;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.Locale;

class AftermathProgressHandler extends Handler {
    final AftermathActivity activity;

    AftermathProgressHandler(AftermathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int progress = activity.progressBar.getProgress();
        int max = activity.progressBar.getMax();
        // Dividing by 1024*1024 scales the raw value, so a progress of 3145728 is passed to
        // sizeFormat as 3.0.
        double pro = (double)progress/(double)(1024*1024);
        double maxpro = (double)max/(double)(1024*1024);
        if (activity.sizeFormat != null) {
            String format = activity.sizeFormat;
            activity.progressNumberView.setText(String.format(Locale.getDefault(), format, pro, maxpro));
        } else {
            activity.progressNumberView.setText("");
        }
        if (activity.percentFormat != null) {
            // A ratio such as 0.25 for progress 256 of max 1024; because this is double division,
            // a max of 0 gives NaN or infinity instead of throwing.
            double percent = (double)progress / (double)max;
            SpannableString tmp = new SpannableString(activity.percentFormat.format(percent));
            tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            activity.progressPercentView.setText(tmp);
        } else {
            activity.progressPercentView.setText("");
        }
    }
}
