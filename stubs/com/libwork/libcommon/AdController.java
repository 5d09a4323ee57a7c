// Stand-in for the ad layer's per-screen controller (ad services are not rebuilt here): banner,
// fullscreen and more-apps requests all answer "no ad" (see AdManager).
package com.libwork.libcommon;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.AdSize;

public class AdController {
    public interface Listener {
        boolean shouldRetry();

        void onAdFinished(boolean success);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showAd() {
        final Listener told = listener;
        if (told != null) {
            AdManager.answerNoAd(new Runnable() {
                @Override
                public void run() {
                    told.onAdFinished(false);
                }
            });
        }
    }

    public void loadBannerAd(Activity activity, com.google.android.gms.ads.AdSize size, AdSize adSize, Listener bannerListener,
                             View adHolder, View fallbackView) {
        AdManager.getInstance().loadBanner(activity, size, adSize, bannerListener, adHolder, fallbackView);
    }

    public void showMoreApps(View holder, int itemLayoutId, int count) {
    }
}
