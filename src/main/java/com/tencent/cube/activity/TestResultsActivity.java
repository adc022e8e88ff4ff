package com.tencent.cube.activity;

import android.support.v7.app.AppCompatActivity;

public class TestResultsActivity extends AppCompatActivity {
}
