// Stand-in for the Facebook Audience Network's native ad view: only its template heights.
package com.facebook.ads;

public class NativeAdView {
    public enum Type {
        HEIGHT_120, HEIGHT_300
    }
}
