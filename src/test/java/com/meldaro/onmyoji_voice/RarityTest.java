/*
 * Tests the rarity browser opened from the home screen. It covers the tab strip, the sorted pages
 * each tab loads from the test server, opening a character's lines, and the favourite toggle with
 * its effect on the home list. It also covers the error and early-exit paths. Pages are found by
 * their sort argument among the fragments the manager holds, and each load is awaited through the
 * page's progress bar.
 */
package com.meldaro.onmyoji_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldaro.onmyoji_voice.c.RecordDao;
import com.meldaro.onmyoji_voice.fragment.SpFragment;
import com.meldaro.onmyoji_voice.fragment.YysFragment;
import com.meldaro.onmyoujivoice.R;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RarityTest extends AppTest {

    /**
     * Only fragments the manager holds are searched, and setup holds 3 of the 5 pages. So the yys
     * page is looked up only after its tab is selected. A missing page fails the test.
     */
    private static View page(RarityActivity rarity, String sort) {
        for (Fragment fragment : rarity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SpFragment && sort.equals(fragment.getArguments().getString("sort"))) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + sort);
    }

    @Test
    public void browsesTabsSortedPagesAndFavourites() {
        MainActivity home = startHome();
        click(home.findViewById(R.id.imageView3));
        RarityActivity rarity = opened(home, RarityActivity.class);
        TabLayout tabs = rarity.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("SSR", tabs.getTabAt(2).getText());
        assertEquals(rarity.getString(R.string.yys), tabs.getTabAt(0).getText());

        View ssr = page(rarity, "ssr");
        RecyclerView list = ssr.findViewById(R.id.rec_sp);
        // Both the ssr list and the sp page must finish loading, so the later sidebar check on sp
        // reads a loaded page.
        waitFor(() -> list.getAdapter() != null && page(rarity, "sp").findViewById(R.id.progressBar).getVisibility() == View.GONE);
        List<View> rows = rows(list);
        assertEquals(6, list.getAdapter().getItemCount());
        // The first row shows its group letter C beside the name and CV, and the second row holds
        // another name, so rows come ordered by that letter.
        assertEquals("C", text(rows.get(0), R.id.tag));
        assertEquals("茨木童子", text(rows.get(0), R.id.textView_name));
        assertEquals("CV：陈晓雨", text(rows.get(0), R.id.textView_cv));
        assertEquals("大天狗", text(rows.get(1), R.id.textView_name));
        assertEquals(View.VISIBLE, ssr.findViewById(R.id.sideBar).getVisibility());
        assertEquals(View.GONE, page(rarity, "sp").findViewById(R.id.sideBar).getVisibility());
        tabs.getTabAt(0).select();
        waitFor(() -> page(rarity, "yys").findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, page(rarity, "yys").findViewById(R.id.sideBar).getVisibility());

        // A row tap opens the line list with uid as the String "11" and pid as the int 212.
        click(rows.get(0));
        assertOpenedLines(rarity, "ssr", "11", 212, "茨木童子");

        // Favourites are keyed by pid. A new home screen is started so that its favourite list is
        // built after the first toggle and shows the one entry.
        RecordDao store = new RecordDao(rarity);
        click(rows.get(0).findViewById(R.id.button));
        assertTrue(store.isFavorited(212));
        assertEquals(rarity.getString(R.string.favorite_ed), text(rows.get(0), R.id.button));
        RecyclerView favourites = startHome().findViewById(R.id.rec_fav);
        assertEquals(1, rows(favourites).size());
        click(rows.get(0).findViewById(R.id.button));
        assertFalse(store.isFavorited(212));
        assertEquals(rarity.getString(R.string.favorite), text(rows.get(0), R.id.button));
    }

    @Test
    public void answerWithOtherCodeShowsLoadErrorAndNoList() {
        // Entries are removed from the end, so a deletion never shifts one still to be checked.
        // With no sp entries left, the server answers that page with code 0 and an empty list.
        JsonArray characters = server.data().getAsJsonArray("characters");
        for (int i = characters.size() - 1; i >= 0; i--) {
            if (characters.get(i).getAsJsonObject().get("sort").getAsString().equals("sp")) {
                characters.remove(i);
            }
        }
        MainActivity home = startHome();
        click(home.findViewById(R.id.imageView3));
        View sp = page(opened(home, RarityActivity.class), "sp");
        waitFor(() -> sp.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(sp.getContext().getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RecyclerView) sp.findViewById(R.id.rec_sp)).getAdapter());
    }

    @Test
    public void leavingBeforePagesLoadDropsTheirLoads() {
        // The latch is released only after the activity is destroyed. An empty request log then
        // shows that the loads queued by the 3 created pages were dropped rather than run late.
        CountDownLatch hold = holdTasks();
        ActivityController<RarityActivity> rarity = Robolectric.buildActivity(RarityActivity.class).setup();
        assertEquals(3, rarity.get().getSupportFragmentManager().getFragments().size());
        rarity.pause().stop().destroy();
        hold.countDown();
        drainTasks();
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void yysFragmentShowsItsStaticPage() {
        // YysFragment is hosted alone in a plain activity, and its root view is a TextView showing
        // the yys string.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new YysFragment()).commitNow();
        assertEquals(host.getString(R.string.yys), ((TextView) host.getSupportFragmentManager().getFragments().get(0).getView()).getText());
    }
}
