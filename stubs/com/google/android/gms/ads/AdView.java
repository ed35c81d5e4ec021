package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK's banner (ad service, not rebuilt): a plain grey "Ad" bar. Each
 * loadAd answers once, as loaded, after the call returns, so a listener set after it still hears.
 * While offline is set (only a test's own call sets it) each load fails, a tenth of a second later.
 */
public class AdView extends TextView {
    public static boolean offline;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setHeight((int) (adSize.heightDp * density));
        if (adSize.widthDp > 0) {
            setWidth((int) (adSize.widthDp * density));
        }
    }

    /**
     * The id is ignored here, while the library keeps it and needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * request is ignored and nothing is fetched from the network, unlike the library.
     */
    public void loadAd(AdRequest request) {
        final boolean failed = offline;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null && failed) {
                    listener.onAdFailedToLoad(2);
                } else if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }, failed ? 100 : 0);
    }
}
