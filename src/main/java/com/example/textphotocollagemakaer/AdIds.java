/*
 * Static ad placement IDs that the banner loading code reads.
 */
package com.example.textphotocollagemakaer;

public class AdIds {
    public static String facebookBannerId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    public static String adMobBannerId = "ca-app-pub-3940256099942544/6300978111";
}
