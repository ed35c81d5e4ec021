/*
 * Checks CharacterBitmaps.getCharacterBitmap against drawables decoded directly. '#' with 0, 'é'
 * through the two-argument form and 'a' with 5 must all give blank_image, while 'A' through the
 * two-argument form gives a_pink.
 */
package com.example.textphotocollagemakaer.utils;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.textphotocollagemakaer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharacterBitmapsTest {

    @Test
    public void aCharacterWithoutAGlyphGivesTheBlankImage() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap blank = BitmapFactory.decodeResource(context.getResources(), R.drawable.blank_image);
        // sameAs needs equal size, config and pixels, so both sides must be decoded at the same
        // density.
        assertTrue(blank.sameAs(CharacterBitmaps.getCharacterBitmap(context, '#', 0)));
        assertTrue(blank.sameAs(CharacterBitmaps.getCharacterBitmap(context, '\u00e9')));
        assertTrue(blank.sameAs(CharacterBitmaps.getCharacterBitmap(context, 'a', 5)));
        Bitmap a = BitmapFactory.decodeResource(context.getResources(), R.drawable.a_pink);
        assertTrue(a.sameAs(CharacterBitmaps.getCharacterBitmap(context, 'A')));
    }
}
