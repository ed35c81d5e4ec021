package com.example.textphotocollagemakaer;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.textphotocollagemakaer.dialogs.HomeFragment;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;

/**
 * Hosts HomeFragment in R.id.container above a banner in R.id.adView. Facebook is tried first, and
 * AdMob is tried when Facebook reports an error; a second failure ends there.
 */
public class FragmentClass extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_class);
        adContainer = (RelativeLayout) findViewById(R.id.adView);
        // context already equals this here, because field initializers run at construction, before
        // onCreate.
        loadFacebookBanner(adContainer, context);
        try {
            // The transaction runs on a later main-thread message, after onCreate returns. Any
            // exception inside it is swallowed, which leaves the container empty.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        HomeFragment homeFragment = new HomeFragment();
                        FragmentTransaction fragmentTransaction = FragmentClass.this.getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        fragmentTransaction.replace(R.id.container, homeFragment, HomeFragment.class.getName());
                        // This commits even after state has been saved, and the change may then be
                        // lost on restore.
                        fragmentTransaction.commitAllowingStateLoss();
                    } catch (Exception unused) {
                    }
                }
            });
        } catch (Exception unused) {
        }
    }


    RelativeLayout adContainer;
    Context context = this;
    // A failed banner falls back to the other network once, so offline the requests stop there.
    boolean adFallbackTried;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The container is made visible only from the listener, never by this method itself.
     */
    public void loadGoogleBanner(final RelativeLayout relativeLayout, final Context context, String adUnitId) {
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
        relativeLayout.addView(adView);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // Falls back to the Facebook banner, unless that was the fallback already
                if (!adFallbackTried) {
                    adFallbackTried = true;
                    FragmentClass.this.loadFacebookBanner(relativeLayout, context);
                }
            }

            @Override
            public void onAdLoaded() {
                relativeLayout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }


    /**
     * The placement id is trimmed before use. Any exception while setting up the banner is
     * swallowed.
     */
    public void loadFacebookBanner(final RelativeLayout relativeLayout, final Context context) {
        try {
            final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, AdIds.facebookBannerId.toString().trim(), AdSize.BANNER_HEIGHT_90);
            relativeLayout.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Falls back to the AdMob banner, unless that was the fallback already
                    if (!adFallbackTried) {
                        adFallbackTried = true;
                        FragmentClass.this.loadGoogleBanner(relativeLayout, context, AdIds.adMobBannerId);
                    }
                }
            });
            adView.loadAd();
        } catch (Exception unused) {
        }
    }


    @Override
    public void onBackPressed() {
        // Home is found in the container, whichever tag it came back under. This is null until
        // the transaction posted in onCreate has run.
        android.app.Fragment current = getFragmentManager().findFragmentById(R.id.container);
        HomeFragment homeFragment = current instanceof HomeFragment ? (HomeFragment) current : null;
        if (homeFragment == null || !homeFragment.isVisible()) {
            super.onBackPressed();
        } else {
            // While HomeFragment is visible, back never reaches the default handling.
            homeFragment.toggleExitAd();
        }
    }
}
