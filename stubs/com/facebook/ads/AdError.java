package com.facebook.ads;

/** Stand-in for the Facebook Audience Network error (ad service, not rebuilt). */
public class AdError {
}
