/*
 * App-level helpers built on CommonUtils. refreshData is the core: it tells a ContentListener
 * screen that a check has started, fetches the content JSON from the service on a worker thread
 * through request, and stores it on the main thread through storeContent. storeContent writes the
 * categories and items to DatabaseHelper and the promos to AppPreferences. getPromoItems reads
 * those promos back later. The remaining helpers cover the install id, links, rating, random
 * numbers and the exit dialog with its native ad slot.
 */
package com.libwork.libcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.appevents.AppEventsLogger;
import com.lanrovex.utils.ShareHelper;
import com.libwork.libcommon.db.DatabaseHelper;
import com.libwork.libcommon.db.models.KPCategory;
import com.libwork.libcommon.db.models.KPCollection;
import com.xihan.chotoder_chora.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * The app's helpers beyond CommonUtils: the content refresh, analytics, links, ratings and the exit
 * dialog.
 */
public class AppUtils extends CommonUtils {
    /**
     * One shared generator, so repeated calls do not rebuild it.
     */
    private static final Random random = new Random();

    public static AppEventsLogger getAnalytics(Context context) {
        return AppEventsLogger.newLogger(context);
    }

    /**
     * A stable id of this install, made once and kept in the preferences.
     */
    public static String getUserId(Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        // An empty string means no id has been made yet for this install.
        String id = preferences.getString("USER_ID", "");
        if (id.length() == 0) {
            // A random UUID is created once and saved. Every later call returns the stored value,
            // until the app's data is cleared.
            id = UUID.randomUUID().toString();
            preferences.putString("USER_ID", id);
        }
        return id;
    }

    public static void setFullscreenAdFrequency(int frequency) {
        // Sets the field that CommonUtils.onNavigate reads. A value of zero or less turns the
        // fullscreen ad off.
        fullscreenAdFrequency = frequency;
    }

    /**
     * The publisher's page of the store for that publisher name.
     */
    public static String getStoreUrl(Context context, String storeName) {
        // The publisher name is URL-encoded, so spaces and symbols in it stay inside the id
        // parameter.
        return "https://play.google.com/store/apps/developer?id=" + Uri.encode(storeName);
    }

    /**
     * Opens the link; false when nothing could open it.
     */
    public static boolean handleLink(Context context, String url) {
        try {
            openUrl(context, url);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only the case where no app can handle the link is caught. Other failures from
            // openUrl still propagate.
            return false;
        }
    }

    public static void rateApp(Activity activity) {
        // The rated flag is saved before the store opens, so it stays set even if opening the link
        // fails.
        AppPreferences.getInstance(activity).putBoolean("USER_RATE_GIVEN", true);
        try {
            // The market URL resource is a format string that takes the package name.
            openUrl(activity, String.format(activity.getString(R.string.appirator_market_url),
                    activity.getApplicationContext().getPackageName()));
        } catch (Exception e) {
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel. Example: 30 dp at density 1.5 gives 45 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // nextInt(n) gives 0..n-1, so adding min covers min..max. Example: (1, 6) gives 1 +
        // nextInt(6), a value from 1 to 6. nextInt throws IllegalArgumentException when max is
        // below min.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Asks whether to leave, with a native ad slot whose fallback is the launcher icon.
     */
    public static void showExitDialog(final Activity activity, String adId) {
        LinearLayout adSlot = new LinearLayout(activity);
        adSlot.setOrientation(LinearLayout.VERTICAL);
        // Loading starts before the dialog is shown and fills adSlot whenever it completes, even
        // while the dialog is already open.
        NativeAdLoader loader = new NativeAdLoader();
        loader.setPlacementId(adId);
        loader.load(adSlot, activity, new NativeAdLoader.Listener() {
            @Override
            public void onResult(boolean success, View adView) {
                if (!success) {
                    // When the load fails, the view the loader hands back gets the launcher icon.
                    // ShareHelper treats that view as a ViewGroup.
                    ShareHelper.showFallbackAd(activity, adView);
                }
            }
        });
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_question)
                .setView(adSlot)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button closes the screen. The negative button has no
                        // listener, so it just dismisses the dialog.
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.stay, null)
                .show();
    }

    /**
     * Tells a ContentListener onCheckStart, fetches the content from the service when online and
     * stores it, then tells onContentLoaded on the main thread, also when offline or when the fetch
     * fails.
     */
    public static void refreshData(Activity activity) {
        // Only an activity that implements ContentListener is told about the refresh. For any
        // other activity the refresh happens silently.
        final ContentListener listener = activity instanceof ContentListener ? (ContentListener) activity : null;
        if (listener != null) {
            // Called at once, on the caller's thread, before any network check.
            listener.onCheckStart();
        }
        final Context context = activity.getApplicationContext();
        // The worker thread cannot touch the UI or listener safely, so results go back through
        // this main-thread handler.
        final Handler main = new Handler(Looper.getMainLooper());
        final Runnable loaded = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContentLoaded();
                }
            }
        };
        if (!isNetworkAvailable(context)) {
            // When offline, the call returns without fetching. onContentLoaded is posted rather
            // than run inline, so it always comes after refreshData has returned.
            main.post(loaded);
            return;
        }
        final String url = getServiceUrl(context) + "/content";
        // The network call runs on its own thread, because network access on the main thread is
        // refused.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = null;
                try {
                    // Any IOException leaves content null, so only the stored content stays and
                    // the listener is still told the load finished.
                    content = request(url, null);
                } catch (IOException e) {
                }
                final String fetched = content;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fetched != null) {
                            try {
                                // JSON that does not parse, or that lacks a required field, throws
                                // before the database is written. The old content stays in that
                                // case.
                                storeContent(context, new JSONObject(fetched));
                            } catch (JSONException e) {
                            }
                        }
                        // Runs whether the fetch worked, failed or returned bad JSON, so the
                        // listener always gets its onContentLoaded.
                        loaded.run();
                    }
                });
            }
        }).start();
    }

    private static void storeContent(Context context, JSONObject content) throws JSONException {
        List<KPCategory> categories = new ArrayList<>();
        JSONArray array = content.getJSONArray("categories");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            KPCategory category = new KPCategory();
            // id is required, and a category without one aborts the whole store. Optional fields
            // default to 0 or an empty string, which keeps the NOT NULL columns filled.
            category.id = o.getLong("id");
            category.parentId = o.optLong("parentId");
            category.title = o.optString("title");
            category.description = o.optString("description");
            categories.add(category);
        }
        List<KPCollection> collections = new ArrayList<>();
        array = content.getJSONArray("collections");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            KPCollection item = new KPCollection();
            item.id = o.getLong("id");
            // Both id and categoryId are required for every item, while the text fields and likes
            // fall back to empty and 0.
            item.categoryId = o.getLong("categoryId");
            item.question = o.optString("question");
            item.answer = o.optString("answer");
            item.likes = o.optInt("likes");
            collections.add(item);
        }
        // The database is written first and the promos second. A failure in the database write
        // leaves the old promos in place.
        DatabaseHelper.getInstance(context).store(categories, collections);
        JSONArray promos = content.optJSONArray("promos");
        // An absent promos array is stored as "[]", so getPromoItems then returns an empty list.
        AppPreferences.getInstance(context).putString("PROMOS", promos == null ? "[]" : promos.toString());
    }

    /**
     * The promos of the last content fetched; empty before any.
     */
    public static List<PromoItem> getPromoItems(Context context) {
        List<PromoItem> promos = new ArrayList<>();
        try {
            // The default "[]" covers the case where nothing was fetched yet. A broken entry stops
            // the loop, and the entries read before it are kept.
            JSONArray array = new JSONArray(AppPreferences.getInstance(context).getString("PROMOS", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                promos.add(new PromoItem(o.optString("name"), o.optString("downloads"),
                        o.optString("description"), o.optString("url"), o.optString("iconUrl")));
            }
        } catch (JSONException e) {
        }
        return promos;
    }

    static String getServiceUrl(Context context) {
        String url = AppPreferences.getInstance(context).getString("SERVICE_URL", context.getString(R.string.service_url));
        // One trailing slash is dropped, so adding "/content" or "/vote" never makes a double
        // slash.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * GETs the url, or POSTs the form when there is one; the answer's body, or an IOException when
     * the service fails.
     */
    static String request(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each time out after 10 seconds and throw an IOException, which
            // callers treat as a failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (form != null) {
                // Enabling output makes HttpURLConnection send a POST. The form is written UTF-8
                // encoded before the response is read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Integer division by 100 keeps only the status class. Example: 204 / 100 = 2 passes,
            // while 404 / 100 = 4 throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop. The bytes are gathered
                // first and decoded once, so multibyte characters split across buffers stay
                // intact.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
