// Stand-in for the ad layer's manager (ad services are not rebuilt here). Every ad request answers
// "no ad": a listener is told false on the main looper, as a network answer would come, and a
// fallback view or a visibility handed in is applied. Lifecycle calls do nothing else.
package com.libwork.libcommon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;

public class AdManager {
    private static final AdManager instance = new AdManager();
    private Activity initializedFor;

    public static AdManager getInstance() {
        return instance;
    }

    static void answerNoAd(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void init(Activity activity) {
        initializedFor = activity;
    }

    public boolean isInitialized(Activity activity) {
        return initializedFor == activity;
    }

    public void loadBanner(Activity activity, com.google.android.gms.ads.AdSize size, AdSize adSize, final AdController.Listener listener,
                           View adHolder, View fallbackView) {
        if (fallbackView != null) {
            fallbackView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            answerNoAd(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFinished(false);
                }
            });
        }
    }

    public void showPromo(LinearLayout holder, int layoutId, int visibilityWithoutPromo) {
        holder.setVisibility(visibilityWithoutPromo);
    }

    public void showAds() {
    }

    public void refresh(Activity activity, boolean all) {
    }

    public void start() {
    }

    public void resume(Activity activity) {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void release(Activity activity) {
    }
}
