/*
 * Tests the line list screen under Robolectric against the test server. Each test opens the screen
 * with the extras a list row sends and waits for loading to end. It then checks the rows,
 * playback, sharing, the romaji setting and two error paths. Playback is observed through
 * ShadowMediaPlayer's info provider, and snackbars and toasts through their shadows.
 */
package com.meldaro.onmyoji_voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.meldaro.onmyoujivoice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineTest extends AppTest {

    /**
     * uid goes in as a String but pid as an int, the same types RarityTest checks after a row
     * click. The wait for the progress bar to hide marks the load as done, so callers can read
     * rows at once.
     */
    private static LineActivity openLines(String sort, int uid, int pid, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineActivity.class);
        intent.putExtra("sort", sort);
        intent.putExtra("uid", String.valueOf(uid));
        intent.putExtra("pid", pid);
        intent.putExtra("name", name);
        LineActivity lines = Robolectric.buildActivity(LineActivity.class, intent).setup().get();
        waitFor(() -> lines.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return lines;
    }

    /**
     * Returns null when no snackbar is showing, which the first test expects after a successful
     * play.
     */
    private static String snackbarText(LineActivity lines) {
        TextView text = lines.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void showsNumberedLinesPlaysAndShares() {
        List<DataSource> played = new ArrayList<>();
        // Records every data source the player gets and reports each as 1000 ms long with no
        // preparation delay, so playback can start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        LineActivity lines = openLines("ssr", 9, 210, "大天狗");
        assertEquals("大天狗", ((Toolbar) lines.findViewById(R.id.tool_bar)).getTitle());
        // The list is requested by the sort and uid extras only.
        assertEquals("/yys_app/get_line_list.php?sort=ssr&uid=9", server.requests().get(0));
        List<View> rows = rows((RecyclerView) lines.findViewById(R.id.recyclerView));
        assertEquals(2, rows.size());
        assertEquals("2.", text(rows.get(1), R.id.textView_num));
        assertEquals("邪魔をするな。", text(rows.get(1), R.id.textView_ja));
        assertEquals("别挡路。", text(rows.get(1), R.id.textView_cn));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.textView_ro).getVisibility());

        // One tap on the voice icon gives exactly one data source and no snackbar.
        click(rows.get(1).findViewById(R.id.imageView_voice));
        assertEquals(Collections.singletonList(DataSource.toDataSource("https://voice.voiceapp.example/line/9_2.mp3")), played);
        assertEquals(null, snackbarText(lines));

        shadowOf(lines).clickMenuItem(R.id.action_share);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // commit() writes the preference at once, before the second screen opens; the check reads
        // that new screen's rows.
        PreferenceManager.getDefaultSharedPreferences(lines).edit().putBoolean("key_romaji", true).commit();
        View first = rows((RecyclerView) openLines("ssr", 9, 210, "大天狗").findViewById(R.id.recyclerView)).get(0);
        assertEquals("kaze ga kuru.", text(first, R.id.textView_ro));
    }

    @Test
    public void characterWithoutLinesGivesErrorRowAndSnackbar() {
        // Character 10 has no lines, so the list holds one row carrying load_error, and tapping
        // its voice icon shows that text in a snackbar instead of playing.
        LineActivity lines = openLines("ssr", 10, 211, "酒吞童子");
        List<View> rows = rows((RecyclerView) lines.findViewById(R.id.recyclerView));
        assertEquals(1, rows.size());
        assertEquals(lines.getString(R.string.load_error), text(rows.get(0), R.id.textView_cn));
        click(rows.get(0).findViewById(R.id.imageView_voice));
        assertEquals(lines.getString(R.string.load_error), snackbarText(lines));
    }

    @Test
    public void serverDownShowsLoadErrorToast() {
        // With the server stopped, the screen shows the load_error toast and never sets an
        // adapter.
        server.stop();
        LineActivity lines = openLines("ssr", 9, 210, "大天狗");
        assertEquals(lines.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RecyclerView) lines.findViewById(R.id.recyclerView)).getAdapter());
    }
}
