/*
 * Tests the settings screen and the pages it opens. It covers the language choice and how
 * activities apply the stored language, sharing, and rating with its fallbacks. It also covers the
 * about page with its open-resource list and the feedback WebView. Preferences are tapped by
 * calling the fragment's onPreferenceTreeClick directly, and started activities are read back from
 * the shadow one at a time.
 */
package com.meldaro.onmyoji_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.meldaro.onmyoji_voice.b.JsBridge;
import com.meldaro.onmyoujivoice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Locale;

public class SettingsTest extends AppTest {
    /**
     * The application's default preferences, the store the screens read key_language from, so
     * tests can set it and check it.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * The one-slot array hands back the SettingActivity beside the returned fragment. The fragment
     * is a framework one, so it is found through getFragmentManager rather than the support
     * manager.
     */
    private static SettingActivity.SettingsFragment openSettings(SettingActivity[] holder) {
        MainActivity home = startHome();
        click(home.findViewById(R.id.imageView5));
        holder[0] = opened(home, SettingActivity.class);
        return (SettingActivity.SettingsFragment) holder[0].getFragmentManager().findFragmentById(R.id.tab);
    }

    private static void tap(SettingActivity.SettingsFragment settings, String key) {
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next start in
     * order.
     */
    private static String startedClass(SettingActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsLanguageShareFeedbackAboutAndRate() {
        SettingActivity[] activity = new SettingActivity[1];
        SettingActivity.SettingsFragment settings = openSettings(activity);
        ListPreference language = (ListPreference) settings.findPreference("key_language");
        assertEquals("简体中文", language.getSummary());
        // Choosing 日本語 is refused: the listener returns false, a toast is shown, and the stored
        // value stays 简体中文.
        assertFalse(language.getOnPreferenceChangeListener().onPreferenceChange(language, "日本語"));
        assertEquals("未完成翻译，暂时无法切换", ShadowToast.getTextOfLatestToast());
        assertEquals("简体中文", preferences.getString("key_language", null));

        tap(settings, "key_share");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        tap(settings, "key_feedback");
        assertEquals(ReportActivity.class.getName(), startedClass(activity[0]));
        tap(settings, "key_about");
        assertEquals(AboutActivity.class.getName(), startedClass(activity[0]));

        // Before checkActivities(true), Robolectric records any started intent, so the first tap
        // yields the market intent itself. Afterwards an intent that doesn't resolve fails. With
        // neither the market nor a mail app present, the noEmail toast follows.
        tap(settings, "key_mark");
        Intent market = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.meldaro.onmyoujivoice"), market.getData());
        assertEquals("com.coolapk.market", market.getPackage());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(settings, "key_mark");
        assertEquals(activity[0].getString(R.string.noEmail), ShadowToast.getTextOfLatestToast());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@voiceapp.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        // Once a mail app resolves the mailto intent, the mail intent is started and a toast other
        // than noEmail is shown.
        shadowOf(activity[0].getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        tap(settings, "key_mark");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity[0]).getNextStartedActivity().getAction());
        assertEquals(activity[0].getString(R.string.noCoolapk), ShadowToast.getTextOfLatestToast());

        // Accepting English stores it, starts MainActivity in a cleared new task and kills the
        // process.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "English"));
        assertEquals("English", preferences.getString("key_language", null));
        Intent restart = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void everyScreenTakesStoredLanguage() {
        // Each setupActivity applies the stored value. English gives Locale.ENGLISH and an English
        // title, and 繁體中文 gives traditional Chinese. An unknown value is overwritten in the store
        // with the system_language string.
        preferences.edit().putString("key_language", "English").commit();
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals(Locale.ENGLISH, about.getResources().getConfiguration().getLocales().get(0));
        assertEquals("About", ((Toolbar) about.findViewById(R.id.tool_bar)).getTitle());

        preferences.edit().putString("key_language", "繁體中文").commit();
        about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals(Locale.TRADITIONAL_CHINESE, about.getResources().getConfiguration().getLocales().get(0));

        preferences.edit().putString("key_language", "Klingon").commit();
        Robolectric.setupActivity(AboutActivity.class);
        assertEquals(about.getString(R.string.system_language), preferences.getString("key_language", null));
    }

    @Test
    public void aboutShowsVersionAndOpensLinksAndOpenResources() {
        SettingActivity[] activity = new SettingActivity[1];
        tap(openSettings(activity), "key_about");
        AboutActivity about = opened(activity[0], AboutActivity.class);
        assertEquals("1.0（1）", text(about, R.id.textView_code));
        click(about.findViewById(R.id.textView_web));
        assertEquals(Uri.parse("https://www.voicesite.example"), shadowOf(about).getNextStartedActivity().getData());
        click(about.findViewById(R.id.textView_nga));
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

        // The open-resource list is filled later, hence the wait for its adapter. A row tap opens
        // that entry's address, and row 3's large divider is hidden.
        click(about.findViewById(R.id.textView_open));
        OpResActivity openRes = opened(about, OpResActivity.class);
        RecyclerView list = openRes.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        List<View> rows = rows(list);
        assertEquals("OkHttp", text(rows.get(1), R.id.textView_name));
        assertEquals("Square", text(rows.get(1), R.id.textView_author));
        assertEquals(View.GONE, rows.get(3).findViewById(R.id.divider_big).getVisibility());
        click(rows.get(1));
        assertEquals(Uri.parse("https://square.github.io/okhttp/"), shadowOf(openRes).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackPageKeepsItsHostAndWalksBack() {
        SettingActivity[] activity = new SettingActivity[1];
        tap(openSettings(activity), "key_feedback");
        ReportActivity report = opened(activity[0], ReportActivity.class);
        WebView web = report.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // The page loads with JavaScript on and a JsBridge registered under the name Activity;
        // that bridge is later used to leave the page.
        assertEquals("https://api.voiceapp.example/yys_app/feedback/", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getJavascriptInterface("Activity") instanceof JsBridge);

        // An address that differs from the start page only in the letter case of its host stays in
        // the WebView. One with another scheme and path goes to an outside activity. Both calls
        // return true.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://API.voiceapp.example/yys_app/feedback/2"));
        assertEquals("https://API.voiceapp.example/yys_app/feedback/2", shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://api.voiceapp.example/other"));
        assertEquals(Uri.parse("http://api.voiceapp.example/other"), shadowOf(report).getNextStartedActivity().getData());

        // The progress bar shows below 100 and hides at 100.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, report.findViewById(R.id.progressBar).getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, report.findViewById(R.id.progressBar).getVisibility());

        // Back walks the WebView history while it can go back, and only then finishes the
        // activity. onBack from the JS bridge finishes it directly.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadow.setCanGoBack(true);
        assertTrue(report.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(report.isFinishing());
        shadow.setCanGoBack(false);
        report.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(report.isFinishing());

        ReportActivity again = Robolectric.setupActivity(ReportActivity.class);
        ((JsBridge) shadowOf((WebView) again.findViewById(R.id.webView)).getJavascriptInterface("Activity")).onBack();
        assertTrue(again.isFinishing());
    }
}
