/*
 * Finds glyph drawables by building a resource name at run time and resolving it with
 * getIdentifier. Each call decodes a new Bitmap from the resource.
 */
package com.example.textphotocollagemakaer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.textphotocollagemakaer.R;

/**
 * The glyph bitmaps of the fancy text. A glyph is the drawable named for the character and the
 * style: letters by their lower case, digits as num0..num9, so a_pink is 'a' in style 0. A
 * character without a glyph gives blank_image.
 */
public class CharacterBitmaps {
    /**
     * The array index is the style number: 0 is pink and 4 is purple.
     */
    private static final String[] STYLE_NAMES = {"pink", "blue", "green", "orange", "purple"};

    /**
     * The glyph of the letter masks TextImageDialog cuts with, the style of a_pink.
     */
    public static Bitmap getCharacterBitmap(Context context, char character) {
        return getCharacterBitmap(context, character, 0);
    }

    /**
     * The glyph of character in style 0..4, the five fancy buttons.
     */
    public static Bitmap getCharacterBitmap(Context context, char character, int style) {
        char lower = Character.toLowerCase(character);
        int resId = 0;
        // Styles out of range and characters outside the ASCII letters and digits skip the lookup
        // entirely and get the blank glyph.
        if (style >= 0 && style < STYLE_NAMES.length && lower < 128 && Character.isLetterOrDigit(lower)) {
            // For example, 'B' in style 1 gives b_blue and '7' in style 2 gives num7_green.
            String name = (Character.isDigit(lower) ? "num" : "") + lower + "_" + STYLE_NAMES[style];
            resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        // getIdentifier returns 0 for a name with no drawable, and that also selects blank_image.
        return BitmapFactory.decodeResource(context.getResources(), resId != 0 ? resId : R.drawable.blank_image);
    }
}
