package com.facebook.ads;

/** Stand-in for the Facebook Audience Network banner size (ad service, not rebuilt): height in dp. */
public final class AdSize {
    /**
     * Only the 90 dp size exists here; the library has others.
     */
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
