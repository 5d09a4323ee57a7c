// Stand-in for the ad layer's native ad loader (ad services are not rebuilt here): every load
// answers "no ad", telling the listener false with the holder it was given (see AdManager).
package com.libwork.libcommon;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAdView;

public class NativeAdLoader {
    public interface Listener {
        void onResult(boolean success, View adView);
    }

    private Listener listener;

    public void setActive(boolean active) {
    }

    public void setAdType(NativeAdView.Type type) {
    }

    public void setPlacementId(String placementId) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load(LinearLayout holder, Activity activity, Listener listener) {
        loadInto(holder, activity, listener);
    }

    public void loadInto(LinearLayout holder, Activity activity, Listener listener) {
        this.listener = listener;
        attachTo(holder, activity, null);
    }

    public void attachTo(final View holder, Activity activity, NativeAdView.Type type) {
        final Listener told = listener;
        if (told != null) {
            AdManager.answerNoAd(new Runnable() {
                @Override
                public void run() {
                    told.onResult(false, holder);
                }
            });
        }
    }
}
