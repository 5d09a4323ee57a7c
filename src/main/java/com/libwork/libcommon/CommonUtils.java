/*
 * Base helpers that every screen uses. onNavigate counts navigation steps in static state shared
 * by all screens and asks for a fullscreen ad at the configured interval. Other methods pass
 * screen events on to AdManager, open links, check the network, wait for layout and detect HTML.
 */
package com.libwork.libcommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import com.xihan.chotoder_chora.R;

import java.util.regex.Pattern;

/**
 * Helpers that every screen uses: navigation steps handed on to the ad layer, links, the network
 * and layout.
 */
public class CommonUtils {
    /**
     * Matches a "<" followed directly by a letter, so "<b>" counts as a tag while "a < b" does
     * not.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z][^>]*>");

    /**
     * Package-private, so it can only be set through AppUtils.setFullscreenAdFrequency. Zero, the
     * default, means no fullscreen ads.
     */
    static int fullscreenAdFrequency = 0;
    /**
     * Counts steps across all screens for as long as the process lives.
     */
    private static int navigations = 0;

    /**
     * Counts a navigation step; every fullscreenAdFrequency steps a fullscreen ad is asked for.
     */
    public static void onNavigate(Activity activity) {
        navigations++;
        // The positive check also keeps the modulo from dividing by zero. Example: with frequency
        // 3, steps 3, 6 and 9 ask for an ad.
        if (fullscreenAdFrequency > 0 && navigations % fullscreenAdFrequency == 0) {
            new AdController().showAd();
        }
    }

    public static void onContentShown(Activity activity) {
        AdManager.getInstance().showAds();
    }

    public static void onActivityResumed(Activity activity) {
        AdManager.getInstance().resume(activity);
    }

    public static String getShareSubject(Context context) {
        return context.getString(R.string.app_name);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag lets a non-activity context start the viewer. When no app can handle
        // the URI, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Runs the task once the view has been laid out, when its measured sizes are real.
     */
    public static void runAfterLayout(final View view, final Runnable task) {
        if (view.isLaidOut()) {
            // A view that is already laid out still gets the task posted, so the task always runs
            // later and never inside this call.
            view.post(task);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the task runs only once even though
                // layouts happen again and again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                task.run();
            }
        });
    }

    public static boolean isHtml(String text) {
        return text != null && HTML_TAG.matcher(text).find();
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
