/*
 * Static fields shared by the whole process, so any screen can read what an earlier one set; each
 * field is null until first assigned.
 */
package com.example.textphotocollagemakaer.utils;

/**
 * The photo paths handed from one screen to the next: imagePath is the photo an editor opens with,
 * squareImagePath the photo TextImageDialog cuts, selectedPath the photo CollageFragment opens
 * with, and lastImagePath the last picked path.
 */
public class ImagePathHolder {
    public static String imagePath;
    public static String squareImagePath;
    public static String selectedPath;
    public static String lastImagePath;
}
