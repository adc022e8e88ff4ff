package com.tencent.cloudgamesdk.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.cloudgamesdk.MainHelper;

/**
 * Activity of the SDK: onCreate sets up the view, reads the parameters, then connects the
 * presenter to its view.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainHelper.init(getApplicationContext());
        setupView();
        initParam();
        connectMVP();
    }

    public abstract void setupView();

    public abstract void initParam();

    public abstract void connectMVP();
}
