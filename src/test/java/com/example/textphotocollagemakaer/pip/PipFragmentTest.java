/*
 * Robolectric tests of the screen that buttonPIP opens, on a screen fixed at 493 dp and mdpi so
 * that the offsets from PipSettings are pixels of the drawn base view. Each test opens the screen
 * with a 240 by 320 photo and taps the bottom menu by position. Position 0 picks a new photo, 1
 * shows the background panel and 5 the stickers. Point (10, 690) is read for the picture behind
 * the frame, as the frame 1 comment says.
 */
package com.example.textphotocollagemakaer.pip;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
import com.example.textphotocollagemakaer.adapter.FrameAdapter;
import com.example.textphotocollagemakaer.adapter.FrameScaleAdapter;
import com.example.textphotocollagemakaer.dialogs.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a 493 px wide screen the 493x700 frame art is drawn at its own size, so PipSettings' offsets
 * are pixels of the picture. The photo is blue with a white top left quarter; the blur behind is
 * the photo unblurred here, as RenderScript does not run under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w493dp-h868dp-mdpi")
public class PipFragmentTest {
    /**
     * JUnit builds a new test object for each test, so each test gets its own PipSettings, which
     * is read here only for its offsets.
     */
    private final PipSettings settings = new PipSettings();

    private static FragmentClass open() throws Exception {
        FragmentClass activity = startApp();
        // The instanceof check makes a wrong screen fail here, before any id lookup.
        assertTrue(openFromHome(activity, R.id.buttonPIP, photo("pip.png", 240, 320, Color.BLUE)) instanceof PipFragment);
        return activity;
    }

    @Test
    public void theFramePickedMovesThePhotoToItsWindowAndGalleryKeepsIt() throws Exception {
        FragmentClass activity = open();
        View base = activity.findViewById(R.id.relativeTopSizeBase);
        ImageView photo = activity.findViewById(R.id.imgDisplay);
        // Frame 1: the photo's corner in its window, the photo behind away from the frame.
        assertEquals(Color.WHITE, drawn(base).getPixel(settings.pip0OffsetX + 10, settings.pip0OffsetY + 10));
        assertEquals(Color.BLUE, drawn(base).getPixel(10, 690));

        RecyclerView menu = recycler(activity, BottomAdapter.class);
        tapItem(menu, 1);
        tapItem(recycler(activity, FrameScaleAdapter.class), 4);
        // With screenWidth at the 493 px of this screen, the division gives about 700, so scale is
        // about 1 and the expected translations are the offsets themselves; the 0.01 tolerance
        // takes up float rounding.
        float scale = 700f / (int) (((PipFragment) screen(activity)).screenWidth / 0.70428574f);
        assertEquals(settings.pip4OffsetX * scale, photo.getTranslationX(), 0.01f);
        assertEquals(settings.pip4OffsetY * scale, photo.getTranslationY(), 0.01f);
        // Ten pixels into the window lies in the photo's white top left quarter, so white proves
        // that the photo was drawn there, not only given a translation.
        assertEquals(Color.WHITE, drawn(base).getPixel(settings.pip4OffsetX + 10, settings.pip4OffsetY + 10));

        tapItem(menu, 0);
        // A new pick must keep frame 4: the translation stays, and red shows both in the window
        // and at (10, 690) behind it.
        answerPick(activity, photo("pip2.png", 240, 320, Color.RED));
        assertEquals(settings.pip4OffsetX * scale, photo.getTranslationX(), 0.01f);
        assertEquals(Color.RED, drawn(base).getPixel(settings.pip4OffsetX + 140, settings.pip4OffsetY + 190));
        assertEquals(Color.RED, drawn(base).getPixel(10, 690));
    }

    @Test
    public void aBackgroundReplacesOnlyTheBlurBehind() throws Exception {
        FragmentClass activity = open();
        View back = activity.findViewById(R.id.frameBack);
        Drawable photo = ((ImageView) activity.findViewById(R.id.imgDisplay)).getDrawable();
        // Both reads cast the background to BitmapDrawable, so frameBack must hold a bitmap before
        // and after the change, or the test throws instead of failing an assert.
        int before = ((BitmapDrawable) back.getBackground()).getBitmap().getPixel(10, 690);
        tapItem(recycler(activity, BottomAdapter.class), 1);
        tapItem(recycler(activity, FrameAdapter.class), 2);
        assertNotEquals(before, ((BitmapDrawable) back.getBackground()).getBitmap().getPixel(10, 690));
        // assertSame, not equals: the photo's drawable must be the very same object, so picking a
        // background must not reload the photo.
        assertSame(photo, ((ImageView) activity.findViewById(R.id.imgDisplay)).getDrawable());
    }

    @Test
    public void aStickerAndSaveWriteThePictureAndShareIt() throws Exception {
        FragmentClass activity = open();
        tapItem(recycler(activity, BottomAdapter.class), 5);
        pickSticker(activity, 0);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.stickerPlace)).getChildCount());
        save(activity, R.id.imageSaveBase);
        Bitmap saved = decode(savedFiles()[0]);
        // 493 is the screen width here; white at the frame 1 corner shows that the save keeps the
        // default frame and the photo in it.
        assertEquals(493, saved.getWidth());
        assertEquals(Color.WHITE, saved.getPixel(settings.pip0OffsetX + 10, settings.pip0OffsetY + 10));
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStays() throws Exception {
        saveFails(open(), R.id.imageSaveBase);
    }

    @Test
    public void theBackKeyClosesTheOpenPanelThenGoesHome() throws Exception {
        FragmentClass activity = open();
        tapItem(recycler(activity, BottomAdapter.class), 1);
        View panel = activity.findViewById(R.id.relativeShowBackgroundRecycler);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first back only hides the panel that position 1 showed; only a second back, with no
        // panel open, returns to HomeFragment.
        backKey(activity);
        assertEquals(View.GONE, panel.getVisibility());
        backKey(activity);
        assertTrue(screen(activity) instanceof HomeFragment);
    }
}
