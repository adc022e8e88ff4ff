/*
 * Shows one recorded monitoring test, chosen by the "filename" extra and matched against the
 * application's monitor entries. It fills the labels and offers upload and delete through listener
 * classes that call back into this activity. startUpload rejects the request while an earlier
 * interrupt is pending, while an upload is running, or when the data file is gone; in that last
 * case it drops the record and sets resultCode to 1002. Otherwise it shows a reused progress
 * dialog and runs UploadLogTask on a new thread. Back and Home both return to CubeLogActivity by
 * bringing it to the front.
 */
package com.tencent.cube.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.AppManager;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.NetworkUtil;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.cube.model.NamedToggle;
import com.tencent.cube.precheck.ProgressDialog2;
import com.tencent.cube.util.DialogHelper;
import com.tencent.cube.util.WetestUploader;
import com.tencent.wefpmonitor.R;

import java.io.File;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "NewApi" })
public class LogDetailActivity extends AppCompatActivity {
    // Taken from the "filename" extra and used as the key for finding testRecord among the monitor
    // entries.
    String           fileName;
    // Set to 1003 on every create, and changed to 1002 only when startUpload finds the data file
    // missing and removes the record.
    int resultCode;
    private int testType;
    Button saveButton;
    private Button deleteButton;
    // 上传结果提示
    TextView uploadStatusText;
    NamedToggle                  pendingData;
    private TextView             testerText, teamNameText, projectText,
            testTimeText, appNameText,phoneText;
    private SharedPreferences    prefs;
    private Toolbar              toolbar;
    private ImageView            appIcon;
    // When set, Home navigation adds a "refresh" extra of 1002 for CubeLogActivity. The Back key
    // path does not add it.
    boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_log_detail);
        resultCode = 1003;
        Intent intent = this.getIntent();
        // Without the extra, onCreate returns before any view is bound, leaving only the bare
        // layout.
        if(intent == null || !intent.hasExtra("filename")){
            return;
        }
        fileName = intent.getStringExtra("filename");
        testType = intent.getIntExtra("testtype", -1);
        saveButton = (Button) findViewById(R.id.btnSave);
        // saveClickListener is a field initialiser, so it already exists at construction even
        // though it is declared further down.
        saveButton.setOnClickListener(saveClickListener);
        deleteButton = (Button) findViewById(R.id.btnDel);
        deleteButton.setOnClickListener(deleteClickListener);
        prefs = this.getSharedPreferences("wetest_setting",
                Context.MODE_PRIVATE);
        boolean autoCommit = prefs.getBoolean("wifiAutoCommit", false);
        if(fileName!=null){
            // A linear search where the first entry with an equal file name wins, and testRecord
            // stays null if none matches.
            for (GameEngineInfo gameEngineInfo : ((WTApplication)WTApplication.getInstance()).getMonitorEntries()) {
                if(gameEngineInfo.getFileName().equals(fileName)){
                    testRecord = gameEngineInfo;
                    break;
                }
            }
            // Returns before the labels are filled, because each of them reads testRecord.
            if(testRecord == null){
                Toast.makeText(this, "无法获得测试信息", Toast.LENGTH_LONG).show();
                FileLogger.log("无法获得测试信息", true);
                return;
            }
            if (!testRecord.isUploaded()) {
                // Auto-upload fires only for records not yet uploaded, and only when the
                // preference is on and the connection is Wi-Fi. performClick runs the same
                // listener as a tap.
                if (autoCommit && NetworkUtil.isNetworkConnected(this)
                        && NetworkUtil.isWifiConnected(this)) {
                    saveButton.performClick();
                }
            }else{
                saveButton.setBackgroundColor(0xFFCCCCCC);
                saveButton.setBackgroundResource(R.drawable.ucb_upload_btn_selector);
                saveButton.setText("已上传");
                // An uploaded record cannot be sent again because the button is disabled.
                saveButton.setEnabled(false);
            }
        }

        testerText = (TextView) findViewById(R.id.tester);
        testerText.setText(((WTApplication) getApplication()).getUserPreferences().getString("uin",
                ""));

        teamNameText = (TextView) findViewById(R.id.teamname);
        teamNameText.setText(testRecord.getVersionName());

        testTimeText = (TextView) findViewById(R.id.testTime);
        if (testRecord.getTestType() == 1) {
            // Each timestamp is rounded up to a whole second before subtracting. For example, a
            // start of 1500 ms becomes 2 and an end of 4200 ms becomes 5, giving 3秒. Type 1 adds a
            // note that the web report's time takes precedence.
            testTimeText.setText((testRecord.getEndTime()+999L)/1000L - (testRecord.getStartTime()+999L)/1000L
                    + "秒 (以网页报告时间为准)");
        } else {
            testTimeText.setText((testRecord.getEndTime()+999L)/1000L - (testRecord.getStartTime()+999L)/1000L + "秒");
        }
        System.out.println("cube :"+testRecord.getEndTime()   +"  "+ testRecord.getStartTime() );
        projectText = (TextView) findViewById(R.id.testProj);
        appIcon = (ImageView) findViewById(R.id.appchooserbutton);
        appNameText = (TextView) findViewById(R.id.idappname);
        appIcon.setImageDrawable(AppManager.getAppIcon(testRecord
                .getPackageName()));
        appNameText.setText(testRecord.getAppName());
        appNameText.setTextColor(Color.WHITE);
        // Maps test types 1 to 4 to their labels, and any other value gets the generic label.
        switch (testRecord.getTestType()) {
            case 1:
                projectText.setText("Unity深度性能分析");
                break;
            case 2:
                projectText.setText("Mono内存检测");
                break;
            case 3:
                projectText.setText("Unity资源分析");
                break;
            case 4:
                projectText.setText("通用性能分析");
                break;
            default:
                projectText.setText("测试");
        }
        // 上传结果
        uploadStatusText = (TextView) findViewById(R.id.uploadstatus);
        uploadStatusText.setText(testRecord.isUploaded() ? "已上传"
                : "未上传");

        toolbar = (Toolbar) findViewById(R.id.log_detail_toolbar);
        // Toolbar menu clicks are handled by ToolbarMenuListener, and the navigation icon is
        // handled by LogDetailBackListener.
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("测试报告");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new LogDetailBackListener(this));


        phoneText = (TextView) findViewById(R.id.test_phone);
        phoneText.setText(Build.MODEL);

    }


    // Stays null unless onCreate finds a matching entry. startUpload and the listeners read it
    // afterwards.
    GameEngineInfo testRecord = null;

    private View.OnClickListener saveClickListener = new UploadClickListener(this);

    private View.OnClickListener deleteClickListener = new DeleteLogClickListener(this);

    private View.OnClickListener  optionClickListener= new LogListClickListener(this);


    // Built on the main thread at construction, so the upload and delete results posted from
    // worker threads are handled on the UI thread.
    @SuppressLint("HandlerLeak")
    Handler    updateHandler = new UploadResultHandler(this);
    Handler    resultHandler = new DeleteLogHandler(this);



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 makes a held Back key act only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            Intent intent = new Intent(this, CubeLogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.startActivity(intent);
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击上传
     */
    final void startUpload() {
        // Refuses a new upload while an interrupt of the previous request has been asked for but
        // has not completed yet.
        if (WetestUploader.isInterruptRequested() && !WetestUploader.interrupted) {
            DialogHelper.showInfoDialog(LogDetailActivity.this,
                    "提醒", "正在中断上一次的请求,稍后再试", true);
            return;
        }

        // Only one upload may run at a time, and a second tap while one is running only shows a
        // toast.
        if (isRunning) {
            Toast.makeText(LogDetailActivity.this, "正在执行", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The data file lives at dataRoot/unitycube/<uin>/monitordata/<fileName>, so both the uin
        // and the record's file name must match where the recorder wrote it.
        String path = new StringBuffer()
                .append(WTApplication.getDataRoot()).append("/unitycube/")
                .append(((WTApplication) getApplication()).getUin())
                .append("/monitordata/").append(testRecord.getFileName()).toString();
        File monitorFile = new File(path);
        // A missing file makes the record invalid. The button is disabled, and the record is
        // removed from the entries and saved, so the list no longer shows it.
        if(!monitorFile.exists()){
            saveButton.setBackgroundColor(0xFFCCCCCC);
            saveButton.setEnabled(false);
            DialogHelper.showInfoDialog(LogDetailActivity.this,
                    "错误", "无效记录,数据已被删除,清除该记录", true);
            resultCode = 1002;
            ((WTApplication)getApplication()).getMonitorEntries().remove(testRecord);
            ((WTApplication)getApplication()).saveMonitorLog();
            return;
        }

        // The dialog is created once and reused, so its dismiss listener is attached only once.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(LogDetailActivity.this);

            progressDialog.setOnDismissListener(new UploadDialogDismissListener(this));
        }
        progressDialog.show();

        Thread thread = new Thread(new UploadLogTask(this));
        // isRunning is set before the thread starts, so a second tap arriving during start-up is
        // already rejected.
        isRunning = true;
        thread.start();
    }

    // 同一时间不允许执行多个上传任务
    boolean isRunning;
    volatile boolean isStopped;

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so its window is not left attached to a
        // destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    ProgressDialog2 progressDialog;



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home navigates the same way as Back but also passes the refresh flag when
            // needRefresh is set.
            case android.R.id.home:
                Intent intent = new Intent(this, CubeLogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(needRefresh){
                    intent.putExtra("refresh", 1002);
                }
                this.startActivity(intent);
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
