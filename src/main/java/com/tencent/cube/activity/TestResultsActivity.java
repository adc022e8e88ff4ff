/*
 * Shows the test that is selected in the application: its app name and the size of its monitor
 * data file. It can also start the upload of that data. onCreate wires the toolbar, upload and
 * close listeners. startUpload shows one progress dialog, created once and reused, then runs
 * UploadTask on a new thread, whose outcome is handled by uploadResultHandler.
 */
package com.tencent.cube.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.cube.model.NamedToggle;
import com.tencent.cube.precheck.ProgressDialog2;
import com.tencent.cube.util.DialogHelper;
import com.tencent.cube.util.WetestUploader;
import com.tencent.wefpmonitor.R;

import java.io.File;

/**
 * The test just processed (the selected entry) with its data size, and the upload of its report.
 */
public class TestResultsActivity extends AppCompatActivity {
    /**
     * Volatile, so that a value set by the upload thread is seen on the main thread.
     */
    volatile boolean uploading;
    boolean autoUploaded;
    GameEngineInfo testReport;
    NamedToggle uploader;
    ProgressDialog2 uploadDialog;
    Button saveButton;
    TextView sizeView;
    Handler uploadResultHandler = new UploadResultHandler2(this);
    Handler resultsHandler = new TestResultsHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_results);
        Toolbar toolbar = (Toolbar) findViewById(R.id.results_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new TestResultsBackClickListener(this));
        toolbar.setOnMenuItemClickListener(new TestResultsToolbarListener(this));
        // Every later step uses this entry, so the application must have a selection before the
        // screen opens.
        testReport = ((WTApplication) getApplication()).getSelectedEntry();
        ((TextView) findViewById(R.id.results_app)).setText(testReport.getAppName());
        // The data lives under dataRoot/unitycube/<uin>/monitordata/<data file name>.
        File dataFile = new File(WTApplication.getDataRoot() + "/unitycube/"
                + ((WTApplication) getApplication()).getUin() + "/monitordata/" + testReport.getDataFileName());
        sizeView = (TextView) findViewById(R.id.results_size);
        // Shown in kilobytes: a 2048-byte file reads 2.0, and a missing file reads 0 because
        // File.length returns 0.
        sizeView.setText(getString(R.string.results_size, dataFile.length() / 1024f));
        saveButton = (Button) findViewById(R.id.results_upload);
        saveButton.setOnClickListener(new UploadClickListener2(this));
        findViewById(R.id.results_close).setOnClickListener(new TestResultsCloseListener(this));
    }

    void startUpload() {
        // Refuses to start only while an interrupt of the last upload has been asked for and has
        // not yet happened, and shows a reminder to retry later.
        if (WetestUploader.isInterruptRequested() && !WetestUploader.interrupted) {
            DialogHelper.showInfoDialog(this, "提醒", "正在中断上一次的请求,稍后再试", true);
            return;
        }
        // Built once and reused, so the dismiss listener is attached a single time.
        if (uploadDialog == null) {
            uploadDialog = new ProgressDialog2(this);
            uploadDialog.setOnDismissListener(new UploadDismissListener(this));
        }
        uploadDialog.show();
        new Thread(new UploadTask(this)).start();
    }
}
