/*
 * Tests AppUtils.refreshData and VoteService against the served data. It uses a bare activity that
 * records each ContentListener callback by name, in order. Every refresh must call onCheckStart
 * and then onContentLoaded, and nothing else, even when the server is down or there is no network.
 * Results are then read from DatabaseHelper and from the stored promo items: the categories, items
 * and promos that were stored, the local flags kept across refreshes, the like count taken from
 * the service, and a vote that the service counted.
 */
package com.libwork.libcommon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lanrovex.TestSupport;
import com.libwork.libcommon.db.DatabaseHelper;
import com.libwork.libcommon.db.models.KPCollection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentservice.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Implements ContentListener only to log the callback names, so the test can compare the whole
     * sequence.
     */
    public static class ListeningActivity extends Activity implements ContentListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCheckStart() {
            calls.add("onCheckStart");
        }

        @Override
        public void showAds() {
            calls.add("showAds");
        }

        @Override
        public void onContentLoaded() {
            calls.add("onContentLoaded");
        }
    }

    private ContentServer server;
    private ListeningActivity activity;
    private DatabaseHelper db;

    @Before
    public void serve() throws Exception {
        server = TestSupport.serve();
        activity = Robolectric.setupActivity(ListeningActivity.class);
        db = DatabaseHelper.getInstance(activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void refresh() throws InterruptedException {
        // Cleared so that only this refresh's calls are compared.
        activity.calls.clear();
        AppUtils.refreshData(activity);
        // Callbacks arrive through the main looper, so the test waits for the last one.
        TestSupport.await(() -> activity.calls.contains("onContentLoaded"));
        // The exact list also proves that showAds was never called during a refresh.
        assertEquals(Arrays.asList("onCheckStart", "onContentLoaded"), activity.calls);
    }

    @Test
    public void refreshStoresCategoriesItemsAndPromos() throws Exception {
        refresh();
        // Three categories sit at the top. The first child category under id 1 is the "Morning
        // rhymes" chapter, and chapter 2 holds the three riddles.
        assertEquals(3, db.getCategories(0).size());
        assertEquals("Morning rhymes", db.getCategories(1).get(0).title);
        List<KPCollection> riddles = db.getCollections(2);
        assertEquals(3, riddles.size());
        assertEquals("A piano", riddles.get(0).answer);
        // A freshly stored item starts as not favourite.
        assertEquals("false", riddles.get(0).favorite);
        assertEquals(2, AppUtils.getPromoItems(activity).size());
    }

    @Test
    public void refreshKeepsLocalFlagsAndTakesTheServiceLikes() throws Exception {
        refresh();
        KPCollection item = db.getCollections(2).get(1);
        item.favorite = "true";
        item.liked = "true";
        item.likes = 40;
        db.update(item);
        refresh();
        item = db.getCollections(2).get(1);
        assertEquals("true", item.favorite);
        assertEquals("true", item.liked);
        assertEquals(0, item.likes);
    }

    @Test
    public void voteIsCountedByTheService() throws Exception {
        String[] answer = new String[1];
        // The callback only records the reply, so the test can wait until the service has
        // answered.
        VoteService.getInstance(activity).sendVote(activity, (result, extras) -> answer[0] = result, "3", "3", "true");
        TestSupport.await(() -> answer[0] != null);
        refresh();
        // After this vote, the service's count for the third riddle is 3, and the refresh copies
        // it in.
        assertEquals(3, db.getCollections(2).get(2).likes);
    }

    @Test
    public void offlineOrFailingServiceStillEndsTheCheck() throws Exception {
        server.stop();
        refresh();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh();
        // Neither failed refresh stored any categories.
        assertEquals(0, db.getCategories(0).size());
    }
}
