/*
 * Shows the feedback web page in a WebView with JavaScript on and a JsBridge exposed to the page.
 * A WebChromeClient drives the progress bar from load progress. A WebViewClient keeps https links
 * on the feedback host inside the WebView and hands every other link to an external app. The back
 * key walks the WebView history before closing the screen.
 */
package com.meldaro.onmyoji_voice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldaro.onmyoji_voice.b.JsBridge;
import com.meldaro.onmyoujivoice.R;

public class ReportActivity extends BaseActivity {
    /**
     * Loaded at start and also used as the reference host when links are classified.
     */
    private static final String FEEDBACK_URL = "https://api.voiceapp.example/yys_app/feedback/";
    private WebView webView;
    private ProgressBar progressBar;

    private void initViews(){
        initToolbar();
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        webView = (WebView)findViewById(R.id.webView);
        // Script is needed for the page to reach the bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        //不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //关闭硬件加速
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Page scripts reach the JsBridge through the global name "Activity".
        webView.addJavascriptInterface(new JsBridge(this), "Activity");
        webView.loadUrl(FEEDBACK_URL);
        //内部处理链接跳转
        webView.setWebViewClient(new ReportWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.feedback);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        //返回
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Pages opened inside the WebView are stepped back one at a time; only at the first
            // page does back close the screen.
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        // Keys other than back are reported unhandled.
        return false;
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so a new navigation brings
            // it back.
            if(newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                progressBar.setProgress(newProgress);//设置进度值
            }
        }
    }

    class ReportWebViewClient extends WebViewClient {
        //重写此方法表明点击反馈站点内的链接还是在当前的 webview 里跳转，其他链接交给浏览器打开
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isFeedbackSiteUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // When no app can open the link it is dropped and the page stays where it is.
                    e.printStackTrace();
                }
            }
            // Returning true in both branches stops the WebView's default load, so in-site links
            // load only through the explicit loadUrl call.
            return true;
        }

        /**
         * Only scheme and host are compared, ignoring case; the path is not. For example, an https
         * link to api.voiceapp.example/other is in-site, the same link over http is not, and null
         * is not.
         */
        private boolean isFeedbackSiteUrl(String url) {
            if (url == null) {
                return false;
            }
            Uri target = Uri.parse(url);
            Uri base = Uri.parse(FEEDBACK_URL);
            return "https".equalsIgnoreCase(target.getScheme())
                    && base.getHost() != null
                    && base.getHost().equalsIgnoreCase(target.getHost());
        }
    }
}
