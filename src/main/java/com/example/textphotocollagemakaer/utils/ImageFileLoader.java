/*
 * Scans the folder afresh on every call and returns the absolute paths of the image files in it.
 */
package com.example.textphotocollagemakaer.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the images that the save tasks wrote to the "Text Fun" folder at the external storage
 * root, in name order.
 */
public class ImageFileLoader {

    public ImageFileLoader(Context context) {
    }

    public ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Fun/").listFiles();
        // listFiles gives null when the folder is missing or unreadable, and that case yields an
        // empty list.
        if (files == null) {
            return paths;
        }
        // Files are ordered by comparing their path strings.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // The lower-cased name lets .PNG or .JPG count as well; subfolders and files with
            // other endings are skipped.
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
