/*
 * Shows a non-cancelable upload progress dialog with byte counts, a percentage, speed and
 * remaining time. Calls made before onCreate are parked in pending fields and replayed once the
 * views exist. After that, each progress change posts an empty message to a ProgressHandler, which
 * reads the bar and the speed and time fields and refreshes the text views. setSpeed and
 * setRemainingSeconds only store values, so they appear on the next progress update.
 */
package com.tencent.cube.precheck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.wefpmonitor.R;

import java.text.NumberFormat;

public class ProgressDialog2 extends AlertDialog {
    /**
     * Raised by the cancel button; nothing in this class resets it, so callers can read it after
     * dismissal.
     */
    public boolean cancelled = false;
    private Button cancelButton;
    String kiloFormat;
    ProgressBar progressBar;
    TextView progressNumber;
    TextView progressPercent;
    int remainingSeconds = 0;
    TextView remainingText;
    String megaFormat;
    NumberFormat percentFormat;
    private CharSequence message;
    private TextView messageText;
    /**
     * Increments made before onCreate accumulate here and are applied in one step there.
     */
    private int pendingIncrement;
    private int pendingMax;
    private int pendingProgress;
    /**
     * True between onStart and onStop; setProgress writes to the bar only while it holds.
     */
    private boolean started;
    /**
     * Zero makes the handler show a calculating message instead of speed and remaining time.
     */
    int speed = 0;
    TextView speedText;
    /**
     * Chooses B/S rather than KB/S as the speed unit.
     */
    boolean speedInBytes = false;
    private Handler updateHandler;

    public ProgressDialog2(Context context) {
        super(context, R.style.uploaddialogtheme);
        initFormats();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressNumber = (TextView) findViewById(R.id.progress_number);
        progressPercent = (TextView) findViewById(R.id.progress_percent);
        messageText = (TextView) findViewById(R.id.progress_message);
        messageText.setText(R.string.data_uploading);
        remainingText = (TextView) findViewById(R.id.progressetamsg);
        speedText = (TextView) findViewById(R.id.progressmsg);
        cancelButton = (Button) findViewById(R.id.cancelbutton);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        // The handler must exist before the replay below, because setMax and incrementProgress
        // call sendUpdate once progressBar is set.
        updateHandler = new ProgressHandler(this);
        // Posts a refresh that runs later on this thread's looper, so it sees the pending values
        // applied below.
        sendUpdate();
        if (message != null) {
            setMessage(message);
        }
        if (pendingMax > 0) {
            setMax(pendingMax);
        }
        // Applied straight to the bar because started is still false during onCreate, so
        // setProgress would only park it again.
        if (pendingProgress > 0) {
            progressBar.setProgress(pendingProgress);
        }
        if (pendingIncrement > 0) {
            incrementProgress(pendingIncrement);
        }
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Swaps the themed background for an empty drawable and dims whatever is behind the dialog
        // to half.
        window.setBackgroundDrawable(new BitmapDrawable());
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        // Back key and outside touches cannot close the dialog; only the cancel button or code
        // can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    private void initFormats() {
        // Each format takes progress and then the maximum, already scaled by ProgressHandler, both
        // with two decimals.
        megaFormat = "%1.2fM/%2.2fM";
        kiloFormat = "%1.2fK/%2.2fK";
        percentFormat = NumberFormat.getPercentInstance();
        // Whole percents only, e.g. 0.456 becomes 46%.
        percentFormat.setMaximumFractionDigits(0);
    }

    private void sendUpdate() {
        // The message code is ignored, because any message triggers a full redraw. This needs
        // updateHandler, which onCreate creates; the setters reach here only once progressBar is
        // set.
        updateHandler.sendEmptyMessage(0);
    }

    public void setProgressStyle(int style) {
    }

    /**
     * Before onCreate the value is parked in pendingMax, and onCreate replays it only if it is
     * positive.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdate();
            return;
        }
        pendingMax = max;
    }

    /**
     * Gated on started rather than progressBar, so calls before onStart or after onStop go to
     * pendingProgress, which onCreate applies only when it is positive.
     */
    public void setProgress(int value) {
        if (started) {
            progressBar.setProgress(value);
            sendUpdate();
            return;
        }
        pendingProgress = value;
    }

    /**
     * Pending increments add up, e.g. 10 and then 5 before onCreate give one increment of 15.
     */
    public void incrementProgress(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            sendUpdate();
            return;
        }
        pendingIncrement += diff;
    }

    public void setMessage(CharSequence message) {
    }

    protected void onStart() {
        super.onStart();
        started = true;
    }

    protected void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Values are only stored; they show on the next update posted by a progress setter.
     */
    public void setSpeed(int speed, boolean inBytes) {
        this.speedInBytes = inBytes;
        this.speed = speed;
    }

    public void setRemainingSeconds(int seconds) {
        this.remainingSeconds = seconds;
    }
}
