/*
 * Exposes onBack to JavaScript in a WebView; calling it finishes the Activity passed in at
 * construction.
 */
package com.meldaro.onmyoji_voice.b;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JsBridge {

    private Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onBack() {
        activity.finish();
    }
}
