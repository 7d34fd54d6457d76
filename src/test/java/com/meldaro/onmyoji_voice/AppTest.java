package com.meldaro.onmyoji_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Runs the app in Robolectric against the stand-in API server, which the api.base setting points
 * the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port.
        server = new ApiServer(0, Paths.get("stubs/api-data.json"));
        // Must be set before any activity starts loading.
        System.setProperty("api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the next test's server, on its own port, is the one used.
        System.clearProperty("api.base");
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds of a settle plus a 10 ms sleep before failing.
        for (int i = 0; i < 1000; i++) {
            settle();
            if (condition.getAsBoolean()) {
                // One more settle runs the work posted by whatever made the condition true.
                settle();
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Waits until every AsyncTask started so far has done its work and posted its result. */
    protected static void drainTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // AsyncTask.execute uses the serial executor, so this runs only after every task queued
        // before it. waitFor then runs their posted results.
        AsyncTask.execute(() -> done.set(true));
        waitFor(done::get);
    }

    /** Keeps the AsyncTasks started from now on waiting until the returned latch counts down. */
    protected static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the serial executor, so tasks started later queue behind it until the latch
        // counts down.
        AsyncTask.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }

    /** Lets the main looper run what is due within the next frame: posted results, layout. */
    protected static void settle() {
        // Advances the paused looper's clock by 20 ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The messages of the dialogs shown so far, oldest first. */
    protected static List<String> dialogMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // null keeps one entry per shown dialog, so indexes match getShownDialogs.
            messages.add(message == null ? null : message.getText().toString());
        }
        return messages;
    }

    /** The last shown dialog with that message. */
    protected static Dialog shownDialog(String message) {
        // lastIndexOf, so a repeated message picks the latest dialog.
        int index = dialogMessages().lastIndexOf(message);
        assertTrue("no dialog says " + message, index >= 0);
        return ShadowDialog.getShownDialogs().get(index);
    }

    protected static MainActivity startHome() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each call checks the next start.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity asked for LineActivity with these extras. */
    protected static void assertOpenedLines(Activity from, String sort, String uid, int pid, String name) {
        Intent lines = shadowOf(from).getNextStartedActivity();
        assertEquals(LineActivity.class.getName(), lines.getComponent().getClassName());
        assertEquals(sort, lines.getStringExtra("sort"));
        assertEquals(uid, lines.getStringExtra("uid"));
        // Default 0 matches LineActivity's own default for pid.
        assertEquals(pid, lines.getIntExtra("pid", 0));
        assertEquals(name, lines.getStringExtra("name"));
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    /** The item views a RecyclerView shows, laid out. */
    protected static List<View> rows(RecyclerView list) {
        // Settles first so pending layout has placed the rows. Only the rows on screen are
        // returned, not every item.
        settle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
