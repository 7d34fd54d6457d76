/*
 * Shows the about screen. The toolbar's back arrow finishes the activity, three text views open
 * another screen or external web pages, and a fourth shows the app version. initViews runs after
 * setContentView in onCreate because every findViewById in it needs the inflated layout.
 */
package com.meldaro.onmyoji_voice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.meldaro.onmyoji_voice.b.DeviceUtil;
import com.meldaro.onmyoujivoice.R;

public class AboutActivity extends BaseActivity {

    private void openOpRes(View view) {
        // An explicit intent, so this opens OpResActivity inside the app.
        Intent intent = new Intent(this, OpResActivity.class);
        startActivity(intent);
    }

    private void openNgaForum(View view) {
        // ACTION_VIEW on a web URI hands the thread page to whichever app the system picks to
        // handle it, usually a browser.
        Uri uri = Uri.parse("http://bbs.nga.cn/read.php?tid=10070310");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void openWebsite(View view) {
        Uri uri = Uri.parse("https://www.voicesite.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void closeActivity(View view) {
        finish();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.about);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The arrow finishes the activity rather than navigating up, returning to whichever screen
        // started it.
        toolbar.setNavigationOnClickListener(view -> closeActivity(view));
    }

    private void initViews() {
        initToolbar();
        TextView textView_code = findViewById(R.id.textView_code);
        TextView textView_web = findViewById(R.id.textView_web);
        TextView textView_nga = findViewById(R.id.textView_nga);
        TextView textView_open = findViewById(R.id.textView_open);
        textView_web.setOnClickListener(v -> openWebsite(v));
        textView_nga.setOnClickListener(v -> openNgaForum(v));
        textView_open.setOnClickListener(v -> openOpRes(v));
        // Joins the version name and the version code in full-width parentheses; name N and code C
        // give N（C）.
        String code = DeviceUtil.getVersionName(getApplicationContext()) +
                "（" + DeviceUtil.getVersionCode(getApplicationContext()) + "）";
        textView_code.setText(code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }
}
