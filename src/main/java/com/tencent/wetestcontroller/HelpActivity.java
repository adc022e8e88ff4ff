package com.tencent.wetestcontroller;

import android.support.v7.app.AppCompatActivity;

/**
 * The controller's help screen; its back button (HelpBackListener) leaves it.
 */
public class HelpActivity extends AppCompatActivity {
}
