/*
 * Robolectric tests of the home screen's startup work and its two saved lists. Startup effects are
 * read from the server's recorded requests and device reports, the VersionInfo and default
 * SharedPreferences, and the dialogs and toasts shown. Favourites and follows are seeded through
 * RecordDao before MainActivity starts, then tapped and long-pressed. Several tests start home a
 * second time to show that a notice, update dialog, device report or permission prompt is not
 * repeated once its saved state says so.
 */
package com.meldaro.onmyoji_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.meldaro.onmyoji_voice.c.RecordDao;
import com.meldaro.onmyoji_voice.model.ShikigamiListResponse;
import com.meldaro.onmyoujivoice.R;

import com.google.gson.JsonNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

public class HomeTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The preference file the app keeps notify, isFirst and isSaved in.
     */
    private SharedPreferences versionInfo() {
        return app.getSharedPreferences("VersionInfo", Context.MODE_PRIVATE);
    }

    /**
     * Counts recorded paths that begin with /yys_app/ plus the page, so
     * "/yys_app/get_update.php?1" counts for "get_update.php".
     */
    private int requestsTo(String page) {
        int count = 0;
        for (String request : server.requests()) {
            count += request.startsWith("/yys_app/" + page) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void startsOfflineWithWarningAndFirstRunState() {
        // Every network is marked disconnected before the app starts, so it comes up in its
        // offline state.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        MainActivity home = startHome();
        assertTrue(app instanceof MyApplication);
        // Application start must have installed the crash reporter's default uncaught-exception
        // handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
        drainTasks();

        assertEquals(app.getString(R.string.noNet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Even offline, the server must record exactly one request.
        assertEquals(1, server.requests().size());
        // First run sets notify to 16; the announcement test later sees it raised to 17.
        assertEquals(16, versionInfo().getInt("notify", 0));
        assertFalse(versionInfo().getBoolean("isFirst", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_update_check", false));

        assertEquals(app.getString(R.string.app_name), ((Toolbar) home.findViewById(R.id.tool_bar)).getTitle());
        String lunar = text(home, R.id.textView_lunar);
        // Two characters and 年, a month ending in 月, then a day name starting with 初, 十, 廿 or 三.
        assertTrue(lunar, lunar.matches("..年.+月[初十廿三].+"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.textView_empty).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textView_empty2).getVisibility());
        // No announcement arrives offline, so the title stays empty.
        assertEquals("", text(home, R.id.textView_title));
    }

    @Test
    public void showsAnnouncementAndItsMessageOncePerNewId() {
        MainActivity home = startHome();
        waitFor(() -> text(home, R.id.textView_title).length() > 0);
        assertEquals("欢迎使用", text(home, R.id.textView_title));
        assertEquals("本周更新了五位式神的语音", text(home, R.id.textView_subtitle));
        // The announcement's message dialog raises notify to 17, and the second start must not
        // show it again.
        waitFor(() -> dialogMessages().contains("新增式神语音已上线。"));
        assertEquals(17, versionInfo().getInt("notify", 0));

        startHome();
        drainTasks();
        assertEquals(1, Collections.frequency(dialogMessages(), "新增式神语音已上线。"));
    }

    @Test
    public void announcementThatIsNoObjectLeavesTitlesEmpty() {
        // A JSON null and then an HTML string both count as no announcement.
        server.data().add("announcement", JsonNull.INSTANCE);
        MainActivity home = startHome();
        drainTasks();
        assertEquals("", text(home, R.id.textView_title));
        server.data().addProperty("announcement", "<html>error</html>");
        home = startHome();
        drainTasks();
        assertEquals("", text(home, R.id.textView_title));
    }

    @Test
    public void updateCheckSendsVersionCodeAndShowsServerText() {
        startHome();
        waitFor(() -> dialogMessages().contains("1.1 版：新增式神语音。"));
        // The request carries the app's version code after "?", here 1; once the server's
        // versionCode is also 1, no new update dialog appears.
        assertTrue(server.requests().contains("/yys_app/get_update.php?1"));

        server.data().getAsJsonObject("update").addProperty("versionCode", 1);
        startHome();
        drainTasks();
        assertEquals(1, Collections.frequency(dialogMessages(), "1.1 版：新增式神语音。"));

        // With key_update_check false the third start sends no update request, so the count across
        // three starts stays 2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_update_check", false).commit();
        startHome();
        drainTasks();
        assertEquals(2, requestsTo("get_update.php"));
    }

    @Test
    public void reportsDeviceUntilSaved() {
        // The expected report joins brand and model with "@" and has hyphens where the model had
        // spaces.
        ShadowBuild.setBrand("Foo");
        ShadowBuild.setModel("Foo Bar X");
        startHome();
        waitFor(() -> versionInfo().getBoolean("isSaved", false));
        assertTrue(server.devices().containsValue("Foo@Foo-Bar-X"));

        // isSaved being true stops a second report.
        startHome();
        drainTasks();
        assertEquals(1, requestsTo("save_device.php"));
    }

    @Test
    public void asksForPhoneStateUntilNoTip() {
        MainActivity home = startHome();
        // The positive button must request READ_PHONE_STATE with request code 1; a denied and then
        // a granted result each show their own toast.
        AlertDialog prompt = (AlertDialog) shownDialog(app.getString(R.string.permissionTip));
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_fail), ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.permission_success), ShadowToast.getTextOfLatestToast());

        // After the reset only prompts from later starts are counted; the negative button clears
        // key_bugly_check, so the third start shows none and the count stays 1.
        ShadowDialog.reset();
        startHome();
        click(((AlertDialog) shownDialog(app.getString(R.string.permissionTip))).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_bugly_check", true));
        startHome();
        assertEquals(1, Collections.frequency(dialogMessages(), app.getString(R.string.permissionTip)));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity home = startHome();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed with a toast and keeps the activity; the second, sent without
        // advancing the clock, finishes it.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(app.getString(R.string.twoExit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    /**
     * ShikigamiEntry is an inner class, so it needs an enclosing ShikigamiListResponse instance.
     */
    private static ShikigamiListResponse.ShikigamiEntry entry(String name, int uid, int pid) {
        ShikigamiListResponse.ShikigamiEntry entry = new ShikigamiListResponse().new ShikigamiEntry();
        entry.setName(name);
        entry.setUid(uid);
        entry.setPid(pid);
        return entry;
    }

    @Test
    public void favouritesRowOpensLinesAndDeletesOnLongPress() {
        RecordDao store = new RecordDao(app);
        // The later insert, 桃花妖, is expected in the first row.
        store.insertFavorite(entry("大天狗", 9, 210), "ssr");
        store.insertFavorite(entry("桃花妖", 15, 220), "sr");
        MainActivity home = startHome();
        RecyclerView favourites = home.findViewById(R.id.rec_fav);
        assertEquals(View.GONE, home.findViewById(R.id.textView_empty).getVisibility());

        click(rows(favourites).get(0));
        assertOpenedLines(home, "sr", "15", 220, "桃花妖");

        // Each long press deletes that row's favourite; the empty text reappears only once none
        // are left.
        rows(favourites).get(0).performLongClick();
        assertEquals(1, store.getFavorites().size());
        assertEquals("大天狗", store.getFavorites().get(0).getName());
        assertEquals(View.GONE, home.findViewById(R.id.textView_empty).getVisibility());
        rows(favourites).get(0).performLongClick();
        assertTrue(store.getFavorites().isEmpty());
        assertTrue(rows(favourites).isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textView_empty).getVisibility());
    }

    @Test
    public void followsRowOpensActorPopupAndUnfollowsOnLongPress() {
        RecordDao store = new RecordDao(app);
        // A follow is stored as a name and an image url; tapping its row opens a popup listing
        // that actor's characters.
        store.insertFollow("林晚秋", "https://img.voice-assets.example/cv/19.png");
        MainActivity home = startHome();
        RecyclerView follows = home.findViewById(R.id.rec_follow);
        assertEquals("林晚秋", text(rows(follows).get(0), R.id.textView_name));

        click(rows(follows).get(0));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<View> characters = rows((RecyclerView) popup.getContentView());
        assertEquals("晴明", text(characters.get(0), R.id.textView_name));
        assertEquals("少羽大天狗", text(characters.get(1), R.id.textView_name));

        // A long press removes the follow and shows textView_empty2 again.
        rows(follows).get(0).performLongClick();
        assertTrue(store.getFollows().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textView_empty2).getVisibility());
    }
}
