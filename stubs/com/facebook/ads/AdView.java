package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Facebook Audience Network banner (ad service, not rebuilt): a plain grey "Ad"
 * bar. Each loadAd answers once, as loaded, after the call returns. While offline is set (only a
 * test's own call sets it) each load fails, a tenth of a second later.
 */
public class AdView extends TextView implements Ad {
    public static boolean offline;
    private AdListener listener;

    /**
     * placementId is ignored here, while the library uses it to request the ad.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This class never calls onAdClicked or onLoggingImpression, which the library calls on clicks
     * and impressions.
     */
    public void loadAd() {
        final boolean failed = offline;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null && failed) {
                    listener.onError(AdView.this, new AdError());
                    return;
                }
                if (getLayoutParams() != null) {
                    getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    requestLayout();
                }
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }
        }, failed ? 100 : 0);
    }
}
