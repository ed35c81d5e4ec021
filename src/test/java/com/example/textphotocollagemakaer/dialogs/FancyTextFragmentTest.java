/*
 * Robolectric tests for the fancy text screen, reached from home with a generated photo. Each test
 * drives the bottom menu, and the lists it opens, through the fragment's own adapters. It then
 * checks the stickers added to stickerPlace, the photo shown, or the PNG written on save. Stickers
 * are compared with expected images through their private bitmap field, which is read by
 * reflection.
 */
package com.example.textphotocollagemakaer.dialogs;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.views.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FancyTextFragmentTest {
    /**
     * Positions of the bottom menu items as these tests tap them; they must follow the order of
     * the fragment's bottom menu adapter.
     */
    private static final int GALLERY = 0, BACKGROUND = 1, FANCY_TEXT = 2, BLUR = 3, STICKER = 4, ROTATION = 5;

    private static FragmentClass open() throws Exception {
        FragmentClass activity = startApp();
        openFromHome(activity, R.id.buttonFancyText, photo("fancy.png", 240, 320, Color.BLUE));
        assertTrue(screen(activity) instanceof FancyTextFragment);
        return activity;
    }

    /** Taps item position of the recycler showing adapter (each of the screen's is of its own class). */
    private static void tap(Activity activity, RecyclerView.Adapter<?> adapter, int position) {
        // Finds the recycler by adapter class, which picks the right list only because each
        // adapter class appears once on this screen.
        tapItem(recycler(activity, adapter.getClass()), position);
    }

    private static FancyTextFragment fragment(Activity activity) {
        return (FancyTextFragment) screen(activity);
    }

    /** Fancy Text, the style button, then text in the dialog: the sticker it adds. */
    private static StickerView addFancyText(Activity activity, int button, String text) {
        tap(activity, fragment(activity).bottomMenuAdapter, FANCY_TEXT);
        click(activity, button);
        typeInDialog(text);
        ViewGroup stickers = activity.findViewById(R.id.stickerPlace);
        // The sticker just added is the last child of stickerPlace.
        return (StickerView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    @Test
    public void aStyleButtonTurnsTheTextIntoAStickerOfThatStylesGlyphs() throws Exception {
        FragmentClass activity = open();
        StickerView sticker = addFancyText(activity, R.id.imageFancyButton5, " ok ");
        // The leading and trailing spaces add no glyphs: the expected strip is ic_rename followed
        // only by the o and k of style 5.
        assertTrue(strip(R.drawable.ic_rename, R.drawable.o_purple, R.drawable.k_purple).sameAs(ReflectionHelpers.getField(sticker, "bitmap")));
        // Exactly one sticker view exists, so the typed text made one sticker, not one per glyph.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.stickerPlace)).getChildCount());
    }

    @Test
    public void aBackgroundImageOrColourReplacesThePhotoAndIsSavedUnderTheSticker() throws Exception {
        FragmentClass activity = open();
        addFancyText(activity, R.id.imageFancyButton1, "ab");
        tap(activity, fragment(activity).bottomMenuAdapter, BACKGROUND);
        // Position 29 shows big_bg30, following the same rule as the other lists: position n shows
        // resource n+1.
        tap(activity, fragment(activity).backgroundAdapter, 29);
        Bitmap background = BitmapFactory.decodeResource(activity.getResources(), R.drawable.big_bg30);
        assertEquals(background.getPixel(32, 32), photoShown(activity).getPixel(32, 32));
        // A colour from position 2 of the colour list replaces the background image. Its value is
        // entry 2 of R.array.color.
        tap(activity, fragment(activity).colorAdapter, 2);
        save(activity, R.id.imageSaveBase);
        assertEquals(1, savedFiles().length);
        Bitmap png = decode(savedFiles()[0]);
        int colour = activity.getResources().getIntArray(R.array.color)[2];
        // Pixels inset by 2 to 3 from the corners must be the plain colour, so neither the photo
        // nor the background image is left underneath.
        assertEquals(colour, png.getPixel(2, 2));
        assertEquals(colour, png.getPixel(png.getWidth() - 3, png.getHeight() - 3));
        boolean sticker = false;
        // Scans the middle row for any pixel that differs from the colour, which shows that the
        // sticker was saved on top.
        for (int x = 0; x < png.getWidth(); x++) {
            sticker |= png.getPixel(x, png.getHeight() / 2) != colour;
        }
        assertTrue(sticker);
    }

    @Test
    public void aFailedSaveSaysSoAndStays() throws Exception {
        saveFails(open(), R.id.imageSaveBase);
    }

    @Test
    public void aPickedPhotoReplacesTheBaseAndRotationTurnsIt() throws Exception {
        FragmentClass activity = open();
        tap(activity, fragment(activity).bottomMenuAdapter, GALLERY);
        // A 100 by 200 photo, taller than wide, so the rotation below swaps measurable dimensions.
        answerPick(activity, photo("red.png", 100, 200, Color.RED));
        Bitmap shown = photoShown(activity);
        // The bottom-right pixel is red, so the picked photo reaches that corner of the shown
        // bitmap.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1));
        int width = shown.getWidth(), height = shown.getHeight();
        tap(activity, fragment(activity).bottomMenuAdapter, ROTATION);
        shown = photoShown(activity);
        // Turning the picture swaps its width and height.
        assertEquals(height, shown.getWidth());
        assertEquals(width, shown.getHeight());
        // After turning, the top-right pixel is white rather than red, so that corner doesn't come
        // from the photo.
        assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() - 1, 0));
    }

    @Test
    public void aStickerOfTheChosenTabIsAdded() throws Exception {
        FragmentClass activity = open();
        FancyTextFragment fragment = fragment(activity);
        tap(activity, fragment.bottomMenuAdapter, STICKER);
        // Tab 1 is the love set, which is why item 2 is compared with loveStickers[2].
        tap(activity, fragment.textCategoryAdapter, 1);
        pickSticker(activity, 2);
        Bitmap love = BitmapFactory.decodeResource(activity.getResources(), fragment.stickerResources.loveStickers[2]);
        // The fragment keeps the added sticker in selectedSticker, and its private bitmap must
        // equal the decoded resource.
        assertTrue(love.sameAs(ReflectionHelpers.getField(fragment.selectedSticker, "bitmap")));
        assertEquals(View.GONE, activity.findViewById(R.id.relativeImgRecyclerSticker).getVisibility());
    }

    @Test
    public void theBackKeyClosesAnOpenPanelFirstThenGoesHome() throws Exception {
        FragmentClass activity = open();
        tap(activity, fragment(activity).bottomMenuAdapter, BLUR);
        View panel = activity.findViewById(R.id.relativeShowBlurSeekRecycler);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first back key only hides the blur panel. The second one goes home.
        backKey(activity);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(screen(activity) instanceof FancyTextFragment);
        backKey(activity);
        assertTrue(screen(activity) instanceof HomeFragment);
    }
}
