/*
 * Reports whether the app holds both external storage permissions.
 */
package com.example.textphotocollagemakaer.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    /**
     * True only when both read and write external storage are granted.
     */
    public static boolean hasStoragePermission(Context context) {
        // Read is checked first, and a denied read decides the result without checking write; the
        // result is false whenever either grant is missing.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
