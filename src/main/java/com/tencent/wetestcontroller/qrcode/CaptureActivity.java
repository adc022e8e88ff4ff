package com.tencent.wetestcontroller.qrcode;

import android.support.v7.app.AppCompatActivity;

public class CaptureActivity extends AppCompatActivity {
}
