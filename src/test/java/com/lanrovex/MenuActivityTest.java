/*
 * Checks MenuActivity right after launch: the permission request and its denial, ad start-up, the
 * repeating daily notification alarm, the links behind the menu buttons, the promo carousel, the
 * fallback when no ad ever loads, and the exit dialog on back. Most tests need no server, because
 * every ad request is answered "no ad" on the main looper. Tests that need stored promos serve the
 * data and launch once with content before launching again. The looper is advanced by hand, in
 * 5-second steps, so that timed carousel moves and ad answers take place.
 */
package com.lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.libwork.libcommon.AdManager;
import com.libwork.libcommon.AppUtils;
import com.libwork.libcommon.PromoItem;
import com.xihan.chotoder_chora.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import contentservice.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * Set only by the tests that need stored promos; it stays null in the others.
     */
    private ContentServer server;

    @After
    public void stopService() {
        // Most tests never start a server, so there may be nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launchShowsMenuAndStartsAdsOncePermissionsAreGranted() {
        // launchMenu grants both storage permissions before setup, so the menu goes straight to
        // its normal start.
        MenuActivity menu = TestSupport.launchMenu();
        for (int id : new int[]{R.id.startBtn, R.id.sharebtn, R.id.newcontentbtn, R.id.moreAppsBtn,
                R.id.rateusbtn, R.id.likeusbtn, R.id.gplusbtn}) {
            assertTrue(menu.findViewById(id).isShown());
            System.out.println("menu: " + ((TextView) menu.findViewById(id)).getText());
        }
        // isInitialized holds only for the activity last passed to init, so this proves that this
        // launch started the ads.
        assertTrue(AdManager.getInstance().isInitialized(menu));
    }

    @Test
    public void deniedPermissionsFinishTheScreen() {
        // No permissions are granted here, so setup ends with a permission request that the test
        // can answer.
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        // Only the second of the two answers is denied, and that alone must be enough to finish
        // the screen.
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(menu.isFinishing());
    }

    @Test
    public void dailyNotificationIsScheduledAtLaunchTimeAndPosts() throws Exception {
        // Taken before launch so the alarm's hour and minute can be compared with the launch time.
        Calendar now = Calendar.getInstance();
        MenuActivity menu = TestSupport.launchMenu();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(menu.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(now.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(now.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        // The alarm must repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Firing the alarm's operation, then idling the main looper, lets whatever it starts run;
        // that must post exactly one notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(menu.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void menuButtonsOpenTheirLinks() {
        MenuActivity menu = TestSupport.launchMenu();
        menu.findViewById(R.id.sharebtn).performClick();
        // Share opens a chooser rather than a view intent, so it is checked apart from the link
        // buttons.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(menu).getNextStartedActivity().getAction());
        assertOpens(menu, R.id.moreAppsBtn, "https://play.google.com/store/apps/developer?id=Lanrovex");
        assertOpens(menu, R.id.rateusbtn, "market://details?id=com.xihan.chotoder_chora");
        assertOpens(menu, R.id.likeusbtn, "https://www.facebook.com/lanrovex");
        assertOpens(menu, R.id.gplusbtn, "https://plus.google.com/lanrovex");
    }

    private static void assertOpens(MenuActivity menu, int button, String url) {
        menu.findViewById(button).performClick();
        // getNextStartedActivity takes the oldest unread started intent, so each click must be
        // read right after it, in the same order.
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void carouselShowsPromoPagesThatOpenTheirLinks() throws Exception {
        server = TestSupport.serve();
        // This launch stores the promos; the later launches draw their carousel pages from them.
        TestSupport.launchMenuWithContent();
        // Promo pages are drawn at random among native ad pages, which fail and shrink the
        // carousel: launch until one is shown.
        for (int launch = 0; launch < 40; launch++) {
            MenuActivity menu = TestSupport.launchMenu();
            for (int page = 0; page < 3; page++) {
                // Only a promo page has an app_name view; ad pages have none.
                View name = menu.findViewById(R.id.carouselView).findViewById(R.id.app_name);
                if (name != null) {
                    name.performClick();
                    // The page shows only the promo's name, so the promo, and with it the expected
                    // link, is found by name.
                    for (PromoItem promo : AppUtils.getPromoItems(menu)) {
                        if (promo.getName().equals(((TextView) name).getText().toString())) {
                            // The link opened is the promo's URL with a referrer naming the app's
                            // package appended, so "…?id=x" becomes
                            // "…?id=x&referrer=utm_source%3Dcom.xihan.chotoder_chora".
                            assertEquals(promo.getUrl() + "&referrer=utm_source%3Dcom.xihan.chotoder_chora",
                                    shadowOf(menu).getNextStartedActivity().getDataString());
                            return;
                        }
                    }
                }
                // Gives the carousel looper time to move to another page, or to drop a failed ad
                // page, before the next look.
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            }
        }
        // Reached only when no promo page was seen in 40 launches of 3 looks each.
        throw new AssertionError("no promo page was shown");
    }

    @Test
    public void failedAdsEndWithTheLauncherIconInTheAdHolder() throws Exception {
        // This first launch has no stored promos, so the carousel can hold nothing but ad pages.
        assertAdsAreGivenUp(TestSupport.launchMenu());
        // With promos stored, promo pages are drawn at random among the ad pages.
        server = TestSupport.serve();
        TestSupport.launchMenuWithContent();
        for (int launch = 0; launch < 10; launch++) {
            assertAdsAreGivenUp(TestSupport.launchMenu());
        }
    }

    private static void assertAdsAreGivenUp(MenuActivity menu) {
        // Ten 5-second idles give the carousel and every "no ad" answer 50 seconds of looper time
        // to settle.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        // The end state is an empty carousel hidden, and the ad holder holding a single ImageView.
        assertEquals(View.GONE, menu.findViewById(R.id.carouselView).getVisibility());
        ViewGroup adHolder = menu.findViewById(R.id.adHolder);
        assertEquals(1, adHolder.getChildCount());
        assertTrue(adHolder.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void backShowsTheExitDialogWhoseExitFinishes() {
        MenuActivity menu = TestSupport.launchMenu();
        menu.onBackPressed();
        // The dialog shown by onBackPressed is the latest one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back alone must not finish the screen; only the dialog's positive button does.
        assertTrue(!menu.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the button click posted before the finish is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }
}
