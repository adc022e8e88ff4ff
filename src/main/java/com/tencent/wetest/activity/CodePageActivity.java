package com.tencent.wetest.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.wefpmonitor.R;

/**
 * The picture code a QQ sign-in asks for: shows the picture (extra CODE) and its prompt (PROMPT),
 * and returns the typed code as extra CODE with result 2.
 */
public class CodePageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_page);
        byte[] picture = getIntent().getByteArrayExtra("CODE");
        ((ImageView) findViewById(R.id.code_image)).setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        ((TextView) findViewById(R.id.code_prompt)).setText(getIntent().getStringExtra("PROMPT"));
        findViewById(R.id.code_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("CODE", ((EditText) findViewById(R.id.code_input)).getText().toString());
                setResult(2, data);
                finish();
            }
        });
    }
}
