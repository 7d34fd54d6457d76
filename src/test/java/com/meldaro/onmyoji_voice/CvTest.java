/*
 * Robolectric tests of the voice-actor list reached from the home screen. They cover letter
 * headers and SideBar jumps, text filtering, follow toggling that the home screen shows, the
 * per-actor character popup, and two load-error paths. Each test drives the activities through
 * AppTest's helpers against the server AppTest starts; some tests first edit that server's data or
 * stop it.
 */
package com.meldaro.onmyoji_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.meldaro.onmyoji_voice.adapter.SortAdapter;
import com.meldaro.onmyoji_voice.c.RecordDao;
import com.meldaro.onmyoji_voice.view.SideBar;
import com.meldaro.onmyoujivoice.R;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CvTest extends AppTest {

    /**
     * A tap on imageView2 must start CvActivity; a non-null adapter signals that the list has
     * loaded.
     */
    private CvActivity openCvList(MainActivity home) {
        click(home.findViewById(R.id.imageView2));
        CvActivity cv = opened(home, CvActivity.class);
        waitFor(() -> ((RecyclerView) cv.findViewById(R.id.recyclerView)).getAdapter() != null);
        return cv;
    }

    /**
     * Null until some popup has been shown in the application.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void listsActorsByLetterFiltersJumpsAndFollows() {
        MainActivity home = startHome();
        CvActivity cv = openCvList(home);
        RecyclerView list = cv.findViewById(R.id.recyclerView);
        SortAdapter adapter = (SortAdapter) list.getAdapter();
        // The server data holds 56 actors, one row each.
        assertEquals(56, adapter.getItemCount());
        assertEquals(View.GONE, cv.findViewById(R.id.progressBar).getVisibility());
        List<View> rows = rows(list);
        assertEquals("A", text(rows.get(0), R.id.tag));
        assertEquals("安雅琴", text(rows.get(0), R.id.textView_name));
        assertEquals("安田雅美", text(rows.get(0), R.id.textView_ja));
        // The second row is also under A, so its tag is hidden; only the first row of each letter
        // shows its header.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.tag).getVisibility());
        assertEquals("B", text(rows.get(2), R.id.tag));
        // The '#' section starts at the last position, 55, so exactly one actor files under '#'.
        assertEquals(55, adapter.getPositionForSection('#'));

        SideBar sideBar = cv.findViewById(R.id.sideBar);
        // The centre of row 11 of 27: (11 + 0.5) / 27 of the height maps to index 11, "L", without
        // rounding into K or M.
        float letterL = sideBar.getHeight() * (11 + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letterL, 0));
        assertEquals("L", text(cv, R.id.dialog));
        assertEquals(View.VISIBLE, cv.findViewById(R.id.dialog).getVisibility());
        rows = rows(list);
        // The jump scrolls the first row of section L to the top of the list.
        assertEquals(adapter.getPositionForSection('L'), ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("林晚秋", text(rows.get(0), R.id.textView_name));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, letterL, 0));
        assertEquals(View.INVISIBLE, cv.findViewById(R.id.dialog).getVisibility());

        EditText filter = cv.findViewById(R.id.filter_edit);
        // A single character filters by name, and two actors contain it; the Latin letters LWQ
        // leave only 林晚秋.
        filter.setText("晚");
        assertEquals(2, adapter.getItemCount());
        filter.setText("LWQ");
        assertEquals(1, adapter.getItemCount());
        assertEquals("林晚秋", text(rows(list).get(0), R.id.textView_name));

        // The first click follows and relabels the button; a newly started home lists the follow,
        // and the second click removes it from RecordDao again.
        click(rows(list).get(0).findViewById(R.id.button));
        assertEquals(cv.getString(R.string.favorite_ed), text(rows(list).get(0), R.id.button));
        RecyclerView follows = startHome().findViewById(R.id.rec_follow);
        assertEquals("林晚秋", text(rows(follows).get(0), R.id.textView_name));
        click(rows(list).get(0).findViewById(R.id.button));
        assertTrue(new RecordDao(cv).getFollows().isEmpty());
        assertEquals(cv.getString(R.string.favorite), text(rows(list).get(0), R.id.button));

        // An up event at the last pixel inside the right padding, where the clear icon is drawn.
        MotionEvent tapOnClearIcon = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, filter.getWidth() - filter.getPaddingRight() - 1, 5, 0);
        // With focus on another view the tap leaves the text alone; only after the filter takes
        // focus does it clear the text and bring back all 56 rows.
        rows(list).get(0).findViewById(R.id.button).requestFocus();
        filter.dispatchTouchEvent(tapOnClearIcon);
        assertEquals("LWQ", filter.getText().toString());
        filter.requestFocus();
        filter.dispatchTouchEvent(tapOnClearIcon);
        assertEquals(56, adapter.getItemCount());
    }

    @Test
    public void actorPopupListsCharactersAndOpensLines() {
        CvActivity cv = openCvList(startHome());
        // Opening the popup dims the window to alpha 0.5, and dismissing it restores 1.0.
        click(rows((RecyclerView) cv.findViewById(R.id.recyclerView)).get(0));
        waitFor(() -> popup() != null);
        assertEquals(0.5f, cv.getWindow().getAttributes().alpha, 0);
        List<View> characters = rows((RecyclerView) popup().getContentView());
        assertEquals(1, characters.size());
        click(characters.get(0));
        // The popup's only character must open LineActivity with exactly these extras.
        assertOpenedLines(cv, "yys", "2", 202, "神乐");
        popup().dismiss();
        assertEquals(1.0f, cv.getWindow().getAttributes().alpha, 0);

        // A name the server does not know gives a popup with one row carrying the load-error text.
        new ItemPopup(cv, cv.findViewById(R.id.recyclerView), "无名氏");
        waitFor(() -> popup().isShowing());
        List<View> error = rows((RecyclerView) popup().getContentView());
        assertEquals(1, error.size());
        assertEquals(cv.getString(R.string.load_error), text(error.get(0), R.id.textView_name));
    }

    @Test
    public void closingBeforeActorPopupLoadsShowsNoPopup() {
        ActivityController<CvActivity> controller = Robolectric.buildActivity(CvActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        // holdTasks queues a blocking task first, so the popup load started by the click cannot
        // finish before the controller destroys the activity; after release and drain no popup may
        // appear.
        CountDownLatch hold = holdTasks();
        click(rows(list).get(0));
        controller.pause().stop().destroy();
        hold.countDown();
        drainTasks();
        assertNull(popup());
    }

    @Test
    public void malformedLongAnswerShowsLoadErrorOverEmptyList() {
        // Replacing the first actor's nameJP with an array makes the whole answer fail to parse: a
        // toast plus an adapter with 0 items, not a missing adapter.
        server.data().getAsJsonArray("cvs").get(0).getAsJsonObject().add("nameJP", new JsonArray());
        CvActivity cv = openCvList(startHome());
        assertEquals(cv.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) cv.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void emptyAnswerShowsLoadError() {
        // With the server stopped the download yields no bytes, so the adapter is never set and
        // stays null, unlike the malformed case.
        server.stop();
        MainActivity home = startHome();
        click(home.findViewById(R.id.imageView2));
        CvActivity cv = opened(home, CvActivity.class);
        waitFor(() -> cv.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(cv.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RecyclerView) cv.findViewById(R.id.recyclerView)).getAdapter());
    }
}
