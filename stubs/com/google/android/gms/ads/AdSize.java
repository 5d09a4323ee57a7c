// Stand-in for the Google Mobile Ads banner sizes (an ad service, not rebuilt here): the three that
// the app's code asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * These carry no width or height, unlike the library's sizes.
     */
    public static final AdSize LEADERBOARD = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
