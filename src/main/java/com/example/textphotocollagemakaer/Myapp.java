package com.example.textphotocollagemakaer;

import a.l.b_2;

import com.google.android.gms.ads.MobileAds;

public class Myapp extends b_2 {


    @Override
    public void onCreate() {
        super.onCreate();
        // The add_id string resource must exist, or getString throws here.
        MobileAds.a(this, getString(R.string.add_id));

    }
}
