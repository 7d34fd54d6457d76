/*
 * Sends QQ share requests through the Tencent API created in the constructor and reports each
 * outcome to one ShareCallback built on the same Context. shareApp shares fixed text and links for
 * the app. shareWords shares a page for one entry, titled with its name and pictured with a face
 * image chosen by pid. Both fill a Bundle, pass it to shareToQQ and clear it afterwards.
 */
package com.meldaro.onmyoji_voice.c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meldaro.onmyoji_voice.b.ShareCallback;
import com.meldaro.onmyoujivoice.R;
import com.tencent.tauth.Tencent;

import java.io.Serializable;

public class ShareHelper implements Serializable {

    private Tencent tencentApi;
    public ShareCallback shareCallback;

    public ShareHelper(Context context) {
        shareCallback = new ShareCallback(context);
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    public void shareApp(Activity activity) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "阴阳师语音APP");
        params.putString("summary", "来听一听式神们到底在说什么吧！\n声优控福利！");
        params.putString("targetUrl", "https://www.coolapk.com/apk/185535");
        params.putString("imageUrl", "http://image.coolapk.com/apk_logo/2018/0506/ic_launcher-185535-o_1ccq5ie3ugedjbp1eek11d312rmv-uid-1118664@192x192.png");
        params.putString("appName", "阴阳师语音");
        tencentApi.shareToQQ(activity, params, this.shareCallback);
        params.clear();
    }

    public void shareWords(Activity activity, String sort, String id, int pid, String name) {
        String prefix;
        // ids above 900 are served from a separate image host
        if (pid > 900) {
            prefix = "https://img.faces.example/face/";
        } else {
            prefix = "https://yys.res.netease.com/pc/gw/20180913151832/data/shishen/";
        }
        // For example, pid 905 gives the separate host with 905.png, while pid 12 gives the other
        // host with 12.png.
        String url = prefix + pid + ".png";
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", name);
        params.putString("summary", activity.getResources().getString(R.string.introduction));
        params.putString("targetUrl", String.format("https://www.voice-words.example/words.php?sort=%s&id=%s", sort, id));
        params.putString("imageUrl", url);
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        tencentApi.shareToQQ(activity, params, shareCallback);
        params.clear();
    }
}
