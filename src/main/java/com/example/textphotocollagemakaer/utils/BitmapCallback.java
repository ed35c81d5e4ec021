/*
 * Callback through which a dialog hands its finished bitmap to its opener.
 */
package com.example.textphotocollagemakaer.utils;

import android.graphics.Bitmap;

/**
 * Receives the bitmap a dialog produced (the text collage strip, a filtered photo).
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
