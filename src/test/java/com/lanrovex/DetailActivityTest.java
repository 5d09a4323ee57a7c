/*
 * Drives DetailActivity the way a user reaches it, through the menu's Start button and the
 * category lists, and checks what the item screen shows and what its buttons change. Each test
 * serves the content data, launches the menu and waits until the refresh has stored it, then walks
 * down with TestSupport.follow and pick. Button effects are checked in three places: on screen, in
 * the intents and dialogs Robolectric records, and by reading the item back from DatabaseHelper.
 * The server is started before and stopped after every test, so no test sees another's port.
 */
package com.lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.libwork.libcommon.db.DatabaseHelper;
import com.libwork.libcommon.db.models.KPCollection;
import com.xihan.chotoder_chora.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import contentservice.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Started fresh for each test and stopped in stopService.
     */
    private ContentServer server;
    private MenuActivity menu;

    @Before
    public void launch() throws Exception {
        // Serving comes first: it points SERVICE_URL at this server, so the refresh that the menu
        // starts has somewhere to fetch from.
        server = TestSupport.serve();
        // Blocks until top-level categories are stored, so the lists opened below are not empty.
        menu = TestSupport.launchMenuWithContent();
    }

    @After
    public void stopService() {
        // Every test starts its own server, so each one must be stopped here.
        server.stop();
    }

    /** Start → Riddles → the riddle at that row. */
    private DetailActivity openRiddle(int row) {
        menu.findViewById(R.id.startBtn).performClick();
        CategoryActivity top = TestSupport.follow(menu, CategoryActivity.class);
        // Row 1 of the top list is Riddles; its items are the ones stored() reads from chapter 2.
        CategoryActivity riddles = TestSupport.pick(top, 1, CategoryActivity.class);
        return TestSupport.pick(riddles, row, DetailActivity.class);
    }

    /**
     * The id must belong to a TextView. The like button qualifies, because it shows the like count
     * as its text.
     */
    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Reads the item anew from the database on every call, so it shows what the screen saved
     * rather than the screen's own copy.
     */
    private static KPCollection stored(long chapter, int row) {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getCollections(chapter).get(row);
    }

    @Test
    public void browsingThroughCategoriesOpensThePickedItem() {
        menu.findViewById(R.id.startBtn).performClick();
        CategoryActivity top = TestSupport.follow(menu, CategoryActivity.class);
        // Path: top row 0 is the rhymes category, its row 0 is the "Morning rhymes" chapter, and
        // row 1 there is the item.
        CategoryActivity rhymes = TestSupport.pick(top, 0, CategoryActivity.class);
        CategoryActivity morning = TestSupport.pick(rhymes, 0, CategoryActivity.class);
        DetailActivity detail = TestSupport.pick(morning, 1, DetailActivity.class);
        // The header shows the picked row counted from one: row 1 gives "[ 2 ]", followed by the
        // chapter title.
        assertEquals("[ 2 ] Morning rhymes", text(detail, R.id.currentqtv));
        assertTrue(text(detail, R.id.questionTextView).startsWith("Wash your face"));
        // A rhyme item's layout has no answer view at all, unlike a riddle's.
        assertNull(detail.findViewById(R.id.answerTextView));
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() {
        DetailActivity detail = openRiddle(0);
        // Row 0 is the first riddle, so there is nothing before it.
        assertEquals("What has keys but opens no lock?", text(detail, R.id.questionTextView));
        assertFalse(detail.findViewById(R.id.prev_btn).isEnabled());
        detail.findViewById(R.id.next_btn).performClick();
        detail.findViewById(R.id.next_btn).performClick();
        // Two steps from row 0 reach row 2, the last of the three riddles, shown as "[ 3 ]".
        assertEquals("[ 3 ] Riddles", text(detail, R.id.currentqtv));
        assertFalse(detail.findViewById(R.id.next_btn).isEnabled());
        assertTrue(detail.findViewById(R.id.prev_btn).isEnabled());
        detail.findViewById(R.id.prev_btn).performClick();
        // Going back one step from row 2 lands on row 1, the same riddle that the share test
        // opens.
        assertEquals("What gets wetter the more it dries?", text(detail, R.id.questionTextView));
    }

    @Test
    public void seeAnswerWarnsInsideFiveSecondsAndShowsItAfter() {
        DetailActivity detail = openRiddle(0);
        View answer = detail.findViewById(R.id.answerTextView);
        // This click comes within five seconds of opening, so it brings the warning instead of the
        // answer.
        detail.findViewById(R.id.seeans_btn).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(View.INVISIBLE, answer.getVisibility());
        warning.findViewById(R.id.waitmorebtn).performClick();

        // Moves the main looper's clock five seconds on, past the wait that is measured from
        // opening.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        detail.findViewById(R.id.seeans_btn).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("A piano", text(detail, R.id.answerTextView));
        // No second warning was made: the latest dialog is still the first one.
        assertEquals(warning, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareItemCopiesItAndOpensAChooser() {
        DetailActivity detail = openRiddle(1);
        detail.findViewById(R.id.det_shareitem_btn).performClick();
        // The shared text is the question, then a link, then a hashtag, separated by spaces.
        String shared = "What gets wetter the more it dries? https://plus.google.com/lanrovex #rhymes";
        ClipboardManager clipboard = detail.getSystemService(ClipboardManager.class);
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The chooser wraps a send intent, which must carry the same text that was put on the
        // clipboard.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(shared, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void likeAddsOneDisablesTheButtonAndSavesTheItem() throws Exception {
        DetailActivity detail = openRiddle(0);
        View like = detail.findViewById(R.id.det_likeitem_btn);
        // The button's own text is the like count; this riddle starts with 4.
        assertEquals("4", text(detail, R.id.det_likeitem_btn));
        like.performClick();
        // The new count arrives through background work that posts back to the main looper, so the
        // test must pump the looper until the button disables.
        TestSupport.await(() -> !like.isEnabled());
        assertEquals("5", text(detail, R.id.det_likeitem_btn));
        assertFalse(like.isEnabled());
        // Both the count and the liked flag must be saved to the item's row, not just shown on
        // screen.
        assertEquals(5, stored(2, 0).likes);
        assertEquals("true", stored(2, 0).liked);
    }

    @Test
    public void favouriteOnThenOffIsSaved() {
        DetailActivity detail = openRiddle(2);
        // There is no await here: the assertion expects the flag to be written before performClick
        // returns.
        detail.findViewById(R.id.det_favitem_btn).performClick();
        assertEquals("true", stored(2, 2).favorite);
        detail.findViewById(R.id.det_favitem_btn).performClick();
        assertEquals("false", stored(2, 2).favorite);
    }

    @Test
    public void rateSetsTheFlagAndOpensTheMarket() {
        DetailActivity detail = openRiddle(0);
        detail.findViewById(R.id.det_rateitem_btn).performClick();
        // The flag is stored in the "app_preferences" file under USER_RATE_GIVEN.
        assertTrue(detail.getSharedPreferences("app_preferences", 0).getBoolean("USER_RATE_GIVEN", false));
        assertEquals("market://details?id=com.xihan.chotoder_chora", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
