package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ share SDK's Tencent entry point. There is no QQ client on this machine, so
 * every share reports to its listener that it failed, and no result intent carries a share result.
 */
public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // The listener only ever gets onError with code -1, at once. The SDK instead hands the
        // share to QQ and reports its outcome later.
        listener.onError(new UiError(-1, "QQ is not installed", "appId " + appId));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }
}
