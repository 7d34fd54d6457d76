/*
 * Home screen that shows two horizontal rows of saved voice entries, favourites and follows, read
 * from a local RecordDao store, plus a LunarInfo text label, an announcement banner and shortcuts
 * to other screens. onCreate does the one-time work: preference setup, an optional device report
 * and an announcement fetch when a network is present, opening the store, an optional update check
 * and a phone-state permission prompt. onResume then reloads both lists from the store and
 * rebuilds the rows and labels, so the store must already be open by then. Three AsyncTask inner
 * classes fetch over OkHttp in the background and apply their results on the main thread, keeping
 * flags in the "VersionInfo" preferences.
 */
package com.meldaro.onmyoji_voice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.meldaro.onmyoji_voice.adapter.FavAdapter;
import com.meldaro.onmyoji_voice.c.RecordDao;
import com.meldaro.onmyoji_voice.model.Announcement;
import com.meldaro.onmyoji_voice.model.VoiceBase;
import com.meldaro.onmyoji_voice.b.DeviceUtil;
import com.meldaro.onmyoji_voice.b.LunarInfo;
import com.meldaro.onmyoji_voice.b.NetworkUtils;
import com.meldaro.onmyoujivoice.R;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends BaseActivity {

    /**
     * Favourites loaded from the store on each onResume and handed to the first row's adapter;
     * cleared and dropped in onDestroy.
     */
    private List<VoiceBase> favorites;
    /**
     * Follows loaded from the store on each onResume and handed to the second row's adapter;
     * cleared and dropped in onDestroy.
     */
    private List<VoiceBase> followList;
    /**
     * Opened in onCreate and closed in onDestroy; every list read and every delete on this screen
     * goes through it, so it must not be used before onCreate or after onDestroy.
     */
    private RecordDao dataStore;
    private Vibrator vibrator;
    private TextView emptyFavView;
    private TextView emptyFollowView;
    private ImageView bannerView;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Wall-clock time in milliseconds of the last back press that showed the exit hint. Starting
     * at 0 means the first press is always more than 2000 ms later, so that press only shows the
     * hint.
     */
    private double lastBackPressTime = 0.0;

    /**
     * Positive-button handler of the permission dialog; request code 1 is the one
     * onRequestPermissionsResult handles.
     */
    @SuppressLint("NewApi")
    private void requestPhonePermission(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
    }

    /**
     * Non-cancelable prompt, so the user must either let the system permission request run or
     * choose never to be asked again, which turns off the preference that checkPermission reads.
     */
    @SuppressLint("NewApi")
    private void showPermissionDialog(SharedPreferences sharedPreferences) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.noTip, (dialog, which) -> disableBuglyCheck(sharedPreferences, dialog, which));
        builder.setPositiveButton(R.string.confirm, this::requestPhonePermission);
        builder.setMessage(R.string.permissionTip);
        builder.setCancelable(false);
        AlertDialog mes = builder.create();
        mes.show();
    }

    /**
     * Stores false under key_bugly_check, the same default-preferences key checkPermission reads
     * with a default of true, so the prompt stops appearing on later launches.
     */
    @SuppressLint("ApplySharedPref")
    private static void disableBuglyCheck(SharedPreferences sharedPreferences, DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("key_bugly_check", false);
        editor.apply();
    }

    @SuppressWarnings("unused")
    private void openSettings(View view) {
        Intent intent = new Intent(getApplication(), SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the raw update-check reply as the message; the dismiss button only closes the dialog
     * and the update button hands off to openMarket. Back and outside taps do not close it.
     */
    private void showUpdateDialog(String mesg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_update);
        builder.setTitle(R.string.updateMes);
        builder.setNegativeButton(R.string.know, null);
        builder.setPositiveButton(R.string.update, this::openMarket);
        builder.setMessage(mesg);
        builder.setCancelable(false);
        AlertDialog mes = builder.create();
        mes.show();
    }

    private void openMarket(DialogInterface dialog, int which) {
        try {
            String appPkg = getPackageName();
            String marketPkg = "com.coolapk.market";
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private void openRarity(View view) {
        Intent intent = new Intent(getApplication(), RarityActivity.class);
        startActivity(intent);
    }

    /**
     * Announcement dialog that can only be closed with its single button.
     */
    private void showNotifyDialog(String notify) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_message);
        builder.setTitle(R.string.notify);
        builder.setPositiveButton(R.string.know, null);
        builder.setMessage(notify);
        builder.setCancelable(false);
        AlertDialog mes = builder.create();
        mes.show();
    }

    /**
     * Returns null for blank, null or malformed JSON, so the caller keeps its current content.
     */
    private Announcement parseNotification(String data) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(data, Announcement.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void openCv(View view) {
        Intent intent = new Intent(getApplication(), CvActivity.class);
        startActivity(intent);
    }

    private static void onBannerClick(View view) {
    }

    /**
     * Runs once from onCreate; opening the store here is what makes the dataStore reads in
     * onResume valid.
     */
    private void initDataAndToolbar() {
        initToolbar();
        dataStore = new RecordDao(this);
        dataStore.openDatabase();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
    }

    /**
     * Called on every onResume after both lists are loaded. It sets each empty label from a fresh
     * store count and re-attaches the shortcut click listeners, so returning from another screen
     * refreshes this state.
     */
    private void initViews() {
        TextView textView = (TextView) findViewById(R.id.textView_lunar);
        LunarInfo info = new LunarInfo();
        textView.setText(info.toString());
        // The long-press handlers of both rows vibrate through this field, which is assigned on
        // each resume.
        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        bannerView = (ImageView) findViewById(R.id.imageView);
        ImageView cv = (ImageView) findViewById(R.id.imageView2);
        ImageView rarity = (ImageView) findViewById(R.id.imageView3);
        ImageView setting = (ImageView) findViewById(R.id.imageView5);

        emptyFavView = (TextView) findViewById(R.id.textView_empty);
        emptyFollowView = (TextView) findViewById(R.id.textView_empty2);
        titleView = (TextView) findViewById(R.id.textView_title);
        subtitleView = (TextView) findViewById(R.id.textView_subtitle);
        if (dataStore.getFavorites().size() == 0) {
            emptyFavView.setVisibility(View.VISIBLE);
        } else {
            emptyFavView.setVisibility(View.GONE);
        }
        if (dataStore.getFollows().size() == 0) {
            emptyFollowView.setVisibility(View.VISIBLE);
        } else {
            emptyFollowView.setVisibility(View.GONE);
        }
        /**
         * Click Event
         */
        bannerView.setOnClickListener(MainActivity::onBannerClick);
        cv.setOnClickListener(this::openCv);
        rarity.setOnClickListener(this::openRarity);
        setting.setOnClickListener(this::openSettings);
    }

    /**
     * Builds a single-row horizontal grid (span 1, horizontal orientation) over the current
     * favorites list with adapter mode 0; each resume replaces the previous adapter and layout
     * manager with new ones.
     */
    private void initFavList() {
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 1, LinearLayoutManager.HORIZONTAL, false);
        FavAdapter adapter = new FavAdapter(getApplicationContext(), favorites, 0);
        adapter.setListener(new FavAdapter.OnItemActionListener() {
            @Override
            public void onItemLongClick(View view, int position, String name, int pid) {
                // Deletes from the store by pid, then from the adapter by position. Both must
                // happen so the row and the record stay in step.
                dataStore.deleteFavorite(pid);
                adapter.removeItem(position);
                // The empty label follows a fresh count from the store rather than the adapter,
                // and it is only switched on when currently hidden.
                if (dataStore.getFavorites().size() == 0 && emptyFavView.getVisibility() == View.GONE) {
                    emptyFavView.setVisibility(View.VISIBLE);
                }
                vibrator.vibrate(50);
                Toast.makeText(getApplicationContext(), "已删除收藏--" + name, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemClick(View view, int position, String name, String sort, int uid, int pid) {
                // uid travels as a String while pid stays an int, so LineActivity has to read each
                // extra with the matching type.
                Intent intent = new Intent(getApplicationContext(), LineActivity.class);
                intent.putExtra("sort", sort);
                intent.putExtra("uid", String.valueOf(uid));
                intent.putExtra("pid", pid);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rec_fav);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same layout as the favourites row, with mode 1. Follows are deleted by name rather than by
     * pid.
     */
    private void initFollowList() {
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 1, LinearLayoutManager.HORIZONTAL, false);
        FavAdapter adapter = new FavAdapter(getApplicationContext(), followList, 1);
        adapter.setListener(new FavAdapter.OnItemActionListener() {
            @Override
            public void onItemLongClick(View view, int position, String name, int pid) {
                dataStore.deleteFollow(name);
                adapter.removeItem(position);
                if (dataStore.getFollows().size() == 0 && emptyFollowView.getVisibility() == View.GONE) {
                    emptyFollowView.setVisibility(View.VISIBLE);
                }
                vibrator.vibrate(50);
                Toast.makeText(getApplicationContext(), "已取消收藏--" + name, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemClick(View view, int position, String name, String sort, int uid, int pid) {
                // Tapping a follow opens an ItemPopup anchored to the tapped view instead of
                // starting a new screen.
                new ItemPopup(MainActivity.this, view, name);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rec_follow);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Preference defaults from the settings XML are applied only if they were never applied
     * before. On the first launch the stored announcement id is seeded with 16, so only
     * announcements with a higher id raise a dialog. With a network, the device report is sent on
     * each launch until the server has confirmed it once, and the announcement fetch runs on every
     * launch; without one, neither task starts.
     */
    @SuppressWarnings("unused")
    private void setupAppState() {
        PreferenceManager.setDefaultValues(this, R.xml.mypre, false);
        SharedPreferences info = getSharedPreferences("VersionInfo", MODE_PRIVATE);
        boolean isSaved = info.getBoolean("isSaved", false);
        boolean isFirst = info.getBoolean("isFirst", true);
        if (isFirst) {
            SharedPreferences.Editor editor = info.edit();
            editor.putInt("notify", 16);
            editor.putBoolean("isFirst", false);
            editor.apply();
        }

        boolean isConnected = NetworkUtils.checkNetworkAndWarn(this);
        if (isConnected) {
            if (!isSaved) {
                reportDevice();
            }
            new NotificationTask().execute();
        }
    }

    /**
     * Prompts only while key_bugly_check (default true) is still set and READ_PHONE_STATE is not
     * granted; if either condition fails, no dialog appears.
     */
    private void checkPermission() {
        SharedPreferences info = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bugCheck = info.getBoolean("key_bugly_check", true);

        if (bugCheck && (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            showPermissionDialog(info);
        }
    }

    /**
     * When key_update_check is on (default true), sends the installed version code to the update
     * endpoint; UpdateCheckTask shows any non-empty reply as the update message, so an empty reply
     * shows nothing.
     */
    private void checkUpdate() {
        SharedPreferences info = PreferenceManager.getDefaultSharedPreferences(this);
        boolean updateCheck = info.getBoolean("key_update_check", true);
        if (updateCheck) {
            String code = String.valueOf(DeviceUtil.getVersionCode(getApplicationContext()));
            new UpdateCheckTask().execute(code);
        }
    }

    /**
     * Builds the three values DeviceReportTask expects in order: model is brand@model with spaces
     * turned into hyphens, so brand "X1" and model "Note 5" give "X1@Note-5"; number is
     * serial@ANDROID_ID; version is the SDK level as text.
     */
    @SuppressLint("HardwareIds")
    private void reportDevice() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String version = Build.VERSION.SDK;
        String serial = Build.SERIAL;
        String androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String number = serial + "@" + androidId;
        String mes = brand + "@" + model;
        String postModel = mes.replace(" ", "-");
        new DeviceReportTask().execute(postModel, number, version);
    }

    /**
     * setupAppState touches only preferences and starts tasks, while initDataAndToolbar must open
     * the store here because onResume reads from it right after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupAppState();
        initDataAndToolbar();
        checkUpdate();
        checkPermission();
    }

    /**
     * Closes the store opened in onCreate, then empties and drops both lists loaded in onResume.
     */
    @Override
    protected void onDestroy() {
        dataStore.closeDatabase();
        dataStore = null;
        favorites.clear();
        favorites = null;
        followList.clear();
        followList = null;
        super.onDestroy();
    }

    /**
     * Back needs two presses within 2000 ms to close the screen: a press at t=10000 shows the hint
     * and records 10000; a press at 11500 (1500 ms later) finishes, while one at 12500 (2500 ms
     * later) shows the hint again and restarts the window. Back is always consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            double current = System.currentTimeMillis();
            if ((current - lastBackPressTime) > 2000) {
                Toast.makeText(this, R.string.twoExit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only request code 1, sent from the permission dialog, is handled; an empty grant array
     * counts as a refusal and other codes are ignored.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode用来标识这是这次请求的响应
        switch (requestCode) {
            // 当requestCode为1时，表示请求的是READ_PHONE_STATE权限
            case 1:
                // 判断有没有这个权限
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 如果没有这个权限
                    Toast.makeText(this, R.string.permission_fail, Toast.LENGTH_SHORT).show();
                }
                // 如果有这个权限
                else {
                    Toast.makeText(this, R.string.permission_success, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Reloads both lists from the store and rebuilds both rows and the labels on every resume, so
     * entries added or removed on other screens show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        favorites = dataStore.getFavorites();
        initFavList();
        followList = dataStore.getFollows();
        initFollowList();
        initViews();
    }

    /**
     * Fetches the announcement JSON with 10-second connect, read and write timeouts. Any exception
     * or missing body leaves the empty array, which handleNotification ignores.
     */
    @SuppressLint("StaticFieldLeak")
    class NotificationTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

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
                        .url(new URL(NetworkUtils.apiUrl("https://api.service-host.example/yys_app/notification.php"))).build();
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
            handleNotification(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        /**
         * Updates the banner title, subtitle and image for every parsed announcement, but shows
         * the message dialog only when its id is above the stored one, then stores the new id.
         * With 16 stored, id 17 shows once and stores 17; the same id 17 on the next launch is not
         * greater and shows nothing.
         */
        protected void handleNotification(byte[] result) {
            if (result.length > 0) {
                String json = new String(result);
                Announcement data = parseNotification(json);
                if (data == null) {
                    return;
                }
                titleView.setText(data.getTitle());
                subtitleView.setText(data.getSubtitle());
                // The bundled banner image is used both while loading and when loading fails.
                Picasso.with(getApplicationContext()).load(data.getPic())
                        .placeholder(R.drawable.banner_re).error(R.drawable.banner_re).into(bannerView);
                SharedPreferences sharedPreferences = getSharedPreferences("VersionInfo", MODE_PRIVATE);
                int actionMessage = sharedPreferences.getInt("notify", 0);
                if (data.getId() > actionMessage) {
                    String mes = data.getMessage();
                    showNotifyDialog(mes);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("notify", data.getId());
                    editor.apply();
                }
            }
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * Same request shape as NotificationTask, with the version code from checkUpdate appended
     * after the question mark as the whole query string.
     */
    class UpdateCheckTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            byte[] bytes = new byte[0];
            String url = NetworkUtils.apiUrl("https://api.service-host.example/yys_app/get_update.php?" + params[0]);
            try {
                OkHttpClient client = new OkHttpClient();
                client = client.newBuilder()
                        .connectTimeout(10L, TimeUnit.SECONDS)
                        .readTimeout(10L, TimeUnit.SECONDS)
                        .writeTimeout(10L, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(new URL(url)).build();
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
            handleUpdateResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        /**
         * Any non-empty body, whatever its content, becomes the update dialog's message.
         */
        protected void handleUpdateResult(byte[] result) {
            if (result.length > 0) {
                String mes = new String(result);
                showUpdateDialog(mes);
            }
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Expects params in the order model, number, version, matching reportDevice, and places them
     * into the query string as given.
     */
    class DeviceReportTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            String url = NetworkUtils.apiUrl("https://api.service-host.example/yys_app/save_device.php" + "?model=" + params[0] + "&number=" + params[1] + "&version=" + params[2]);
            byte[] bytes = new byte[0];
            try {
                OkHttpClient client = new OkHttpClient();
                client = client.newBuilder()
                        .connectTimeout(10L, TimeUnit.SECONDS)
                        .readTimeout(10L, TimeUnit.SECONDS)
                        .writeTimeout(10L, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(new URL(url)).build();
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
            handleReportResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        /**
         * Only a body of exactly "1" marks the device as saved; anything else, including an empty
         * reply, leaves isSaved false, so setupAppState reports again on the next launch.
         */
        protected void handleReportResult(byte[] result) {
            if (result.length > 0) {
                String action = new String(result);
                if (action.equals("1")) {
                    SharedPreferences info = getSharedPreferences("VersionInfo", MODE_PRIVATE);
                    @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = info.edit();
                    editor.putBoolean("isSaved", true);
                    editor.apply();
                }
            }
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
