/*
 * Starts the crash-reporting library once per process, when the application object is created and
 * before any activity runs.
 */
package com.meldaro.onmyoji_voice;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext());
    }
}
