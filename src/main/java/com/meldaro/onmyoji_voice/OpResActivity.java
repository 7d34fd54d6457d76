/*
 * Shows a vertical list of resource articles fetched from a remote endpoint, and each tap opens
 * the item's URL with ACTION_VIEW. onCreate sets the layout and calls initViews, which sets up the
 * toolbar and starts OpResLoadTask. Its result comes back on the main thread, where handleResult
 * either parses and shows the list through showOpRes and parseOpRes or shows a load-error toast.
 * The progress bar is hidden once a result arrives, whichever way it went.
 */
package com.meldaro.onmyoji_voice;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaro.onmyoji_voice.adapter.OpResAdapter;
import com.meldaro.onmyoji_voice.b.NetworkUtils;
import com.meldaro.onmyoji_voice.model.ArticleListResponse;
import com.meldaro.onmyoji_voice.model.ArticleListResponse.ArticleItem;
import com.meldaro.onmyoujivoice.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OpResActivity extends BaseActivity {

    private ProgressBar progressBar;
    /**
     * Started once from initViews; onDestroy only drops this reference.
     */
    private OpResLoadTask loadTask;

    private void openLink(int position, String url) {
        // If no app can handle the URL, the tap only logs it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the toolbar's navigation arrow in initToolbar, so the arrow closes this screen.
     */
    @SuppressWarnings("unused")
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Builds a fresh vertical layout manager and adapter from the parsed items and sends taps to
     * openLink with the item's URL.
     */
    private void showOpRes(String data) {
        List<ArticleItem> articleItemList = parseOpRes(data);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        OpResAdapter adapter = new OpResAdapter(getApplicationContext(), articleItemList);
        adapter.setListener(this::openLink);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the response's data list only when its code is 1; any other code gives an empty
     * list, so the screen then shows no rows.
     */
    private List<ArticleItem> parseOpRes(String data) {
        List<ArticleItem> articleItemList = null;
        try {
            Gson gson = new Gson();
            ArticleListResponse articleResponse = gson.fromJson(data, ArticleListResponse.class);
            if (articleResponse.getCode() == 1) {
                articleItemList = articleResponse.getData();
            } else {
                articleItemList = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return articleItemList;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.openRes);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void initViews() {
        initToolbar();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loadTask = new OpResLoadTask();
        loadTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_res);
        initViews();
    }

    @Override
    protected void onDestroy() {
        loadTask = null;
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    class OpResLoadTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns an empty array if the request throws or the response has no body; handleResult
         * treats that as a load error.
         */
        @Override
        protected byte[] doInBackground(String... params) {
            byte[] bytes = new byte[0];
            try {
                OkHttpClient client = new OkHttpClient();
                client = client.newBuilder()
                        .connectTimeout(10L, TimeUnit.SECONDS)
                        .readTimeout(10L, TimeUnit.SECONDS)
                        .writeTimeout(10L, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(new URL(NetworkUtils.apiUrl("https://api.service-host.example/yys_app/get_opres.php"))).build();
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    bytes = response.body().bytes();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        /**
         * Decodes the bytes with the platform default charset. An empty result shows the
         * load-error toast instead of a list, and the progress bar is hidden in both cases.
         */
        protected void handleResult(byte[] result) {
            String data = new String(result);
            if (result.length > 0) {
                showOpRes(data);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
