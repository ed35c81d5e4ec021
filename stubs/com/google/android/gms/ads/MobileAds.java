package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the AdMob SDK's start-up call (ad service, not rebuilt): does nothing. */
public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Empty here; the library starts its SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
