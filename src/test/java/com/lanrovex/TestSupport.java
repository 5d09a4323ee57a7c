/*
 * Shared setup for the Robolectric tests: it serves the content data on a free port and points the
 * app's SERVICE_URL preference at it, launches the menu with its storage permissions granted, and
 * walks from one list screen to the next. Anything the app finishes in the background is waited
 * for by pumping the main looper, where results are posted. serve must come before
 * launchMenuWithContent, or the refresh has no server to reach.
 */
package com.lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.libwork.libcommon.AppPreferences;
import com.libwork.libcommon.db.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import contentservice.ContentServer;

/** Starts the content service's stand-in for a test, launches screens and waits for the app. */
public final class TestSupport {
    /** The stand-in on a free port, with pref SERVICE_URL pointed at it. */
    public static ContentServer serve() throws Exception {
        ContentServer server = new ContentServer(0, ContentServer.DATA_FILE);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication())
                .putString("SERVICE_URL", "http://localhost:" + server.getPort());
        return server;
    }

    /** Runs the main looper until done holds (background work posts its results there). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is ten seconds of wall time. When it passes, the assertion fails with
        // "timed out" instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time to work, and idle then runs whatever they
            // posted before the condition is checked again.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** MenuActivity with its permissions granted. */
    static MenuActivity launchMenu() {
        // Granted before setup, so the menu's permission check already passes while it is being
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(MenuActivity.class);
    }

    /** MenuActivity after its first refresh has stored the content. */
    static MenuActivity launchMenuWithContent() throws InterruptedException {
        MenuActivity menu = launchMenu();
        // Stored top-level categories are the sign that the refresh has finished writing content.
        await(() -> !DatabaseHelper.getInstance(menu).getCategories(0).isEmpty());
        return menu;
    }

    /** Clicks a row of a CategoryActivity's list and launches the screen that it starts. */
    static <T extends Activity> T pick(Activity list, int row, Class<T> next) {
        // Assumes the list screen's whole content is a ListView, as the first child of the content
        // frame.
        ListView view = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // The row is an adapter position counted from 0.
        shadowOf(view).performItemClick(row);
        return follow(list, next);
    }

    /** Launches the screen that the activity started last, which must be of that class. */
    static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails if the last screen started was of a different class than expected.
        assertEquals(next.getName(), started.getComponent().getClassName());
        // The started intent is reused, so its extras reach the new screen.
        return Robolectric.buildActivity(next, started).setup().get();
    }
}
