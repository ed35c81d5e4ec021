package com.facebook.ads;

/** Stand-in for the Facebook Audience Network ad handle (ad service, not rebuilt). */
public interface Ad {
}
