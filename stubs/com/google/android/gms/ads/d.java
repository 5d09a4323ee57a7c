// Stand-in for the Google Mobile Ads banner sizes (an ad service, not rebuilt here), under the
// short names that the app's code calls: c = 728x90, e = 300x250, g = 320x50.
package com.google.android.gms.ads;

public final class d {
    public static final d c = new d();
    public static final d e = new d();
    public static final d g = new d();

    private d() {
    }
}
