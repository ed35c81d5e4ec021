/*
 * Application subclass that initializes the Mobile Ads SDK once at process start, using a string
 * resource.
 */
package com.example.textphotocollagemakaer;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

public class Myapp extends MultiDexApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, getString(R.string.add_id));

    }
}
