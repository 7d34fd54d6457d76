/*
 * Receives the result of a Tencent share request and shows a short toast on the given Context for
 * each of the three outcomes: completion, error and cancellation. The result object and error
 * details are not read.
 */
package com.meldaro.onmyoji_voice.b;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareCallback implements IUiListener {

    private Context context;

    public ShareCallback(Context c) {
        context = c;
    }

    @Override
    public void onComplete(Object o) {
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
    }
}
