package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK's banner listener (ad service, not rebuilt). */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
