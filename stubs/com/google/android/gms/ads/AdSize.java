package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK's banner size (ad service, not rebuilt): width and height in dp, -1 for full width. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * Height is fixed at 50 dp here; the library picks a smart banner's height by screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
