/*
 * Shows one character's voice lines. onCreate reads sort, uid, pid and name from the starting
 * intent, titles the toolbar and starts LoadLinesTask, which downloads the line list off the main
 * thread. When bytes arrive, showLines parses them with Gson and binds them to a RecyclerView
 * whose adapter calls playLine on taps; an empty download shows a toast instead. The player field
 * holds at most one MediaPlayer, because every play and onDestroy release the previous one first.
 * The share action hands the same four intent values to ShareHelper.
 */
package com.meldaro.onmyoji_voice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaro.onmyoji_voice.adapter.LineAdapter;
import com.meldaro.onmyoji_voice.b.NetworkUtils;
import com.meldaro.onmyoji_voice.c.ShareHelper;
import com.meldaro.onmyoji_voice.c.SnackbarHelper;
import com.meldaro.onmyoji_voice.model.VoiceLineListResponse;
import com.meldaro.onmyoji_voice.model.VoiceLineListResponse.VoiceLine;
import com.meldaro.onmyoujivoice.R;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Voice lines of one character, fetched from the server. A tap on a line's voice icon plays it;
 * the toolbar's share action shares the character's words.
 */
public class LineActivity extends BaseActivity {

    /**
     * Hidden once the download finishes, on success and on failure alike.
     */
    private ProgressBar progressBar;
    /**
     * Null whenever nothing is playing; releasePlayer nulls it after release, so calling it again
     * does nothing.
     */
    private MediaPlayer player;
    /**
     * All four come from intent extras in onCreate; pid falls back to 0 when the extra is absent,
     * and the strings stay null.
     */
    private String sort;
    private String uid;
    private int pid;
    private String name;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Finishing leads to onDestroy, which stops any line still playing.
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    /**
     * Called before each new play and on destroy, so a previous MediaPlayer's native resources are
     * freed before the reference is dropped.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void showLoadError(View view) {
        SnackbarHelper.showSnackbar(view, getString(R.string.load_error), 0);
    }

    /**
     * Releasing first means a second tap cuts off the line that is still playing instead of
     * overlapping it.
     */
    private void playLine(View view, int pos, int vid, String lineUrl) {
        releasePlayer();
        // The error row has no url.
        if (lineUrl == null) {
            showLoadError(view);
            return;
        }
        player = new MediaPlayer();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            showLoadError(view);
            return true;
        });
        // Playback starts only when asynchronous preparation finishes, so streaming the url never
        // blocks the main thread.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(lineUrl);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            showLoadError(view);
        }
    }

    /**
     * Returns null when the JSON cannot be parsed, when the response code is anything but 1, or
     * when Gson yields null for blank text, since the resulting NullPointerException on getCode is
     * caught too.
     */
    private List<VoiceLine> parseLines(String data) {
        List<VoiceLine> lines = null;
        try {
            VoiceLineListResponse response = new Gson().fromJson(data, VoiceLineListResponse.class);
            if (response.getCode() == 1) {
                lines = response.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    private void showLines(String data) {
        LineAdapter adapter = new LineAdapter(this, parseLines(data));
        // playLine's (View, int, int, String) parameters match the adapter's listener, so the
        // method reference serves as the callback.
        adapter.setListener(this::playLine);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Vertical and not reversed, so the first line from the server sits at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);
        Intent intent = getIntent();
        sort = intent.getStringExtra("sort");
        uid = intent.getStringExtra("uid");
        pid = intent.getIntExtra("pid", 0);
        name = intent.getStringExtra("name");
        initToolbar();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The two arguments arrive in doInBackground as params[0] and params[1].
        new LoadLinesTask().execute(sort, uid);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_line, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            new ShareHelper(this).shareWords(this, sort, uid, pid, name);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so no audio outlives the activity.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * An inner, non-static class so onPostExecute can reach showLines and progressBar on the
     * enclosing activity; the lint suppression covers that held reference.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadLinesTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected byte[] doInBackground(String... params) {
            // The empty default means any failure (exception, timeout, missing body) yields length
            // 0, which onPostExecute treats as a load error.
            byte[] bytes = new byte[0];
            // For example sort "sr" and uid "15" give the query ?sort=sr&uid=15, and
            // NetworkUtils.apiUrl receives that whole string.
            String url = NetworkUtils.apiUrl("https://api.voiceapp.example/yys_app/get_line_list.php?sort=" + params[0] + "&uid=" + params[1]);
            try {
                // A new client per load, with 10-second connect, read and write timeouts.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10L, TimeUnit.SECONDS)
                        .readTimeout(10L, TimeUnit.SECONDS)
                        .writeTimeout(10L, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder().url(new URL(url)).build();
                // The HTTP status is not inspected, so any response with a body is passed on; a
                // non-JSON body then fails in parseLines.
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
            // Runs on the main thread, so touching views here is allowed.
            if (result.length > 0) {
                // new String uses the platform default charset, which is UTF-8 on Android.
                showLines(new String(result));
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }
    }
}
