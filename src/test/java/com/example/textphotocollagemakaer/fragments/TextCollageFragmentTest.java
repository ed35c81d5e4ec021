/*
 * Robolectric tests of the screen that buttonFreeCollage opens from home, with native graphics so
 * drawn pixels can be read back. Each test opens that screen with a 240 by 320 photo made in
 * Color.BLUE and taps list items by position. It then checks the middle pixel of a drawn view, or
 * the files a save leaves. Each expected colour comes from an input: the blue photo, the red
 * picked photo, a drawable resource or an entry of a colour array.
 */
package com.example.textphotocollagemakaer.fragments;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
import com.example.textphotocollagemakaer.adapter.ColorAdapter;
import com.example.textphotocollagemakaer.adapter.FrameScaleAdapter;
import com.example.textphotocollagemakaer.views.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextCollageFragmentTest {
    /**
     * Positions in the BottomAdapter list; if the menu order changes, these taps open other tools
     * and the pixel checks fail far from the cause.
     */
    private static final int BACKGROUND = 1, ADD_PHOTO = 2, ADJUST_BLUR = 5;

    private static FragmentClass openWithBluePhoto() throws Exception {
        FragmentClass activity = startApp();
        openFromHome(activity, R.id.buttonFreeCollage, photo("blue.png", 240, 320, Color.BLUE));
        return activity;
    }

    private static void menu(FragmentClass activity, int position) {
        tapItem(recycler(activity, BottomAdapter.class), position);
    }

    /** Opens Adjust Blur and lets the bar go at progress. */
    private static void blur(FragmentClass activity, int progress) {
        menu(activity, ADJUST_BLUR);
        slide(activity.findViewById(R.id.seekbarBlur), progress);
    }

    /**
     * Integer halves: a 240 wide view is read at x 120, the right one of its two middle columns,
     * while a 241 wide one is read exactly in the middle.
     */
    private static int centre(View view) {
        return drawn(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Exactly one child, so adding a photo must not leave anything else in stickerPlace; the red
     * middle shows that the sticker covers the middle of the place.
     */
    @Test
    public void addPhotoAddsThePickedPhotoAsASticker() throws Exception {
        FragmentClass activity = openWithBluePhoto();
        menu(activity, ADD_PHOTO);
        answerPick(activity, photo("red.png", 240, 320, Color.RED));
        ViewGroup place = activity.findViewById(R.id.stickerPlace);
        assertEquals(1, place.getChildCount());
        assertTrue(place.getChildAt(0) instanceof StickerView);
        assertEquals(Color.RED, centre(place));
    }

    /**
     * Item 1 of the frame-scale list must set big_bg2, and with the bar at 0 its middle pixel must
     * reach the collage unchanged; only that one pixel is compared.
     */
    @Test
    public void aBackgroundImageThenTheBarAtZeroShowsThatBackground() throws Exception {
        FragmentClass activity = openWithBluePhoto();
        menu(activity, BACKGROUND);
        tapItem(recycler(activity, FrameScaleAdapter.class), 1);
        blur(activity, 0);
        Bitmap background = BitmapFactory.decodeResource(activity.getResources(), R.drawable.big_bg2);
        assertEquals(background.getPixel(background.getWidth() / 2, background.getHeight() / 2),
                centre(activity.findViewById(R.id.relativeTopSizeBase)));
    }

    /**
     * A blur of one flat colour gives the same colour back, so with the bar at 10 the middle must
     * still equal entry 2 of R.array.color exactly.
     */
    @Test
    public void aColourThenABlurKeepsTheColour() throws Exception {
        FragmentClass activity = openWithBluePhoto();
        menu(activity, BACKGROUND);
        tapItem(recycler(activity, ColorAdapter.class), 2);
        blur(activity, 10);
        assertEquals(activity.getResources().getIntArray(R.array.color)[2],
                centre(activity.findViewById(R.id.relativeTopSizeBase)));
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStays() throws Exception {
        saveFails(openWithBluePhoto(), R.id.imageSaveBase);
    }

    /**
     * The view is fetched before the save, so its width is the one the PNG must match; the blue
     * middle shows that the photo was written, not an empty picture.
     */
    @Test
    public void saveWritesThePngAndOpensShare() throws Exception {
        FragmentClass activity = openWithBluePhoto();
        View collage = activity.findViewById(R.id.relativeTopSizeBase);
        save(activity, R.id.imageSaveBase);
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png = decode(saved[0]);
        assertEquals(collage.getWidth(), png.getWidth());
        assertEquals(Color.BLUE, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
    }
}
