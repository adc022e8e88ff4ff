/*
 * Redraws a ProgressDialog2's text views from its progress bar and its speed and time fields each
 * time a message arrives, whatever its code. The bar's progress and maximum are treated as byte
 * counts and shown in bytes, kilobytes or megabytes by size. A bold percentage, the speed and the
 * remaining time follow.
 */
package com.tencent.cube.precheck;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.Locale;

class ProgressHandler extends Handler {
    final ProgressDialog2 dialog;

    ProgressHandler(ProgressDialog2 dialog) {
        this.dialog = dialog;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int progress = dialog.progressBar.getProgress();
        int max = dialog.progressBar.getMax();
        // Scales bytes to megabytes; the kilobyte branch multiplies back by 1024.
        double dprogress = ((double) progress) / 1048576.0d;
        double dmax = ((double) max) / 1048576.0d;
        // Up to 1024 only the maximum is shown, as a plain byte count.
        if (max <= 1024) {
            dialog.progressNumber.setText(Integer.toString(max) + "字节");
        } else if (1024 >= max || max >= 10485760) {
            if (dialog.megaFormat != null) {
                dialog.progressNumber.setText(String.format(Locale.getDefault(), dialog.megaFormat, Double.valueOf(dprogress), Double.valueOf(dmax)));
            } else {
                dialog.progressNumber.setText("");
            }
        } else {
            dialog.progressNumber.setText(String.format(Locale.getDefault(), dialog.kiloFormat, Double.valueOf(dprogress * 1024.0d), Double.valueOf(dmax * 1024.0d)));
        }
        if (dialog.percentFormat != null) {
            // A ratio from 0 to 1, as the percent instance expects, e.g. 512 of 2048 gives 25%.
            double percent = ((double) progress) / ((double) max);
            SpannableString tmp = new SpannableString(dialog.percentFormat.format(percent));
            tmp.setSpan(new StyleSpan(1), 0, tmp.length(), 33);
            dialog.progressPercent.setText(tmp);
        } else {
            dialog.progressPercent.setText("");
        }
        // With no speed yet, the remaining-time view keeps its previous text.
        if (dialog.speed == 0) {
            dialog.speedText.setText("正在计算中");
            return;
        }
        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        sb2.append("大约剩余");
        if (dialog.speedInBytes) {
            sb.append(Integer.toString(dialog.speed) + "B/S");
        } else {
            sb.append(Integer.toString(dialog.speed) + "KB/S");
        }
        // At 60 seconds or more this shows minutes and seconds, e.g. 125 gives 2 minutes 5
        // seconds; below that it shows seconds only.
        if (dialog.remainingSeconds / 60 != 0) {
            sb2.append(Integer.toString(dialog.remainingSeconds / 60)).append("分钟").append(Integer.toString(dialog.remainingSeconds % 60)).append("秒");
        } else {
            sb2.append(Integer.toString(dialog.remainingSeconds)).append("秒");
        }
        dialog.speedText.setText(sb.toString());
        dialog.remainingText.setText(sb2.toString());
    }
}
