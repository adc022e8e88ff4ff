/*
 * Lets the user edit the sampling frequency kept by WTApplication. A numeric field is prefilled
 * with the current value, and the text watcher caches every edit in inputText. applyFrequency
 * validates that cached text and writes it back only when it is a positive integer that differs
 * from the stored value; otherwise it restores the field. The value is applied when the keyboard's
 * Done/Send/Enter action fires, and also before the activity finishes from the navigation button.
 * An explanatory dialog opens each time the screen is created.
 */
package com.tencent.cube.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.wefpmonitor.R;

public class SettingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText frequencyInput;
    private CharSequence inputText;
    /**
     * Posting any message to this handler shows the success toast on the main thread. The editor
     * action posts to it after calling applyFrequency.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(WTApplication.getAppContext(),"设置采样频率成功",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = (Toolbar) findViewById(R.id.gtoolbar);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            TextView titleView = (TextView) findViewById(R.id.toolbar_title);
            titleView.setText("设置");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is applied before finish(), so leaving through the toolbar keeps an
                // edit even if the keyboard action never fired.
                applyFrequency();
                finish();
            }
        });

        int frequency = ((WTApplication) WTApplication.getInstance()).getFrequency();
        frequencyInput = (EditText)this.findViewById(R.id.frequency);
        frequencyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        frequencyInput.setSelectAllOnFocus(true);
        frequencyInput.clearFocus();
        // The text is set before the watcher is attached, so inputText stays null until the user
        // types. An untouched field then makes applyFrequency simply rewrite the current value.
        frequencyInput.setText(frequency + "", TextView.BufferType.EDITABLE);
        frequencyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("onTextChanged");

                // The last text seen is cached here, and applyFrequency reads only this field,
                // never the EditText itself.
                inputText = s;
                System.out.println(inputText);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        frequencyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The check accepts the IME Send or Done action, or a hardware Enter key-down. The
                // key-up of the same Enter press is ignored, so one press applies only once.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    System.out.println("onEditorAction");
                    applyFrequency();
                    messageHandler.sendEmptyMessage(0);
                }
                // Returning false leaves the event unconsumed, so the default editor behaviour
                // still runs.
                return false;
            }
        });

        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The custom layout is set only after show(), because that is when AlertDialog installs
        // its own content into the window; setting it earlier would be replaced.
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,alert_not_set_frequency.xml文件中定义view内容
        window.setContentView(R.layout.alert_not_set_frequency);

        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置窗口的背景得是透明的
        window.setBackgroundDrawable(new BitmapDrawable());
        //dim就是弹窗之外的灰色区域的透明度，这个属性一定要配合FLAG_DIM_BEHIND参数才有效哦
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);

        //为确认按钮添加事件,关闭对话框
        Button ok = (Button) window.findViewById(R.id.iknow);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * The outcome is either a stored positive frequency or a field reset to the current value. For
     * example, "250" with a current value of 100 stores 250, while "0" or an empty field puts
     * "100" back. The setText calls fire the watcher, so inputText then holds the restored text.
     */
    private void applyFrequency() {
        int curFrequency = ((WTApplication) WTApplication.getInstance()).getFrequency();
        if (null == inputText || inputText.toString().equals("")) {
            frequencyInput.setText(curFrequency + "", TextView.BufferType.EDITABLE);
            return;
        }

        int frequency;
        try {
            // TYPE_CLASS_NUMBER limits input to digits, but a number past the int range such as
            // "99999999999" still throws here. That case falls back to the current value.
            frequency = Integer.parseInt(inputText.toString());
        } catch (NumberFormatException e) {
            frequencyInput.setText(curFrequency + "", TextView.BufferType.EDITABLE);
            return;
        }
        if (frequency > 0) {
            // setFrequency is called only when the value actually changes, so re-entering the same
            // number writes nothing.
            if (curFrequency != frequency)
                ((WTApplication) WTApplication.getInstance()).setFrequency(frequency);
        } else {
            frequencyInput.setText(curFrequency + "", TextView.BufferType.EDITABLE);
        }

    }
}
