/*
 * Robolectric tests that drive the collage screen end to end. Each test starts the app and reaches
 * the CollageFragment through the home and picker screens with a generated blue photo. It then
 * taps tools in the bottom row and checks panel visibility, preview pixels or the saved file. The
 * fields activity, collage and photo are set only by open(), so every test calls it before any
 * helper. Expected colours are taken from the bundled drawables and combined by times(), then
 * compared with near() so that small blend rounding doesn't fail a test.
 */
package com.example.textphotocollagemakaer.collage;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;


import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
import com.example.textphotocollagemakaer.adapter.ColorAdapter;
import com.example.textphotocollagemakaer.adapter.StickerAdapter;
import com.example.textphotocollagemakaer.dialogs.FilterDialogFragment;
import com.example.textphotocollagemakaer.dialogs.TextImageDialog;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageFragmentTest {
    /**
     * Shared by all the helpers below and filled in by open(); the helpers read collage.getView(),
     * so they can't run before open().
     */
    FragmentClass activity;
    CollageFragment collage;
    File photo;

    /** Home's Collage button, the picker's Collage button and a gallery pick. */
    private void open() throws Exception {
        activity = startApp();
        click(activity, R.id.buttonCollage);
        click(activity, R.id.relativeCollegeCollegePic1);
        photo = photo("collage.png", 240, 320, Color.BLUE);
        answerPick(activity, photo);
        // The screen shown after the pick must be the collage fragment, or this cast fails the
        // test.
        collage = (CollageFragment) screen(activity);
        // Waits until the frame preview holds a bitmap, because every later pixel check reads it
        // through preview().
        waitFor(() -> preview() != null);
    }

    private Bitmap preview() {
        // Returns the bitmap of the frame preview, which is the composite of frame and texture;
        // open() treats a null result as not yet drawn.
        return bitmap((ImageView) collage.getView().findViewById(R.id.imageViewDFrameFrame));
    }

    private static int pixel(int drawable, int x, int y) {
        // Decodes the resource on every call, so expected pixels come from the same drawables the
        // screen uses rather than from hard-coded colours.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(x, y);
    }

    /** Channel by channel a times b, as the MULTIPLY blend of two opaque pixels. */
    private static int times(int a, int b) {
        // Integer division truncates: for a = rgb(200,100,255) and b = rgb(128,255,0) the result
        // is rgb(100,100,0), since 200*128/255 is 100.39. Color.rgb makes the result opaque.
        return Color.rgb(Color.red(a) * Color.red(b) / 255, Color.green(a) * Color.green(b) / 255, Color.blue(a) * Color.blue(b) / 255);
    }

    private static boolean near(int expected, int actual) {
        // The actual pixel must be fully opaque, and each channel must be within 2 of the expected
        // value. For example, an expected red of 100 accepts 98 to 102, which absorbs the
        // truncation in times().
        return Color.alpha(actual) == 255 && Math.abs(Color.red(expected) - Color.red(actual)) <= 2
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 2 && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2;
    }

    /** Waits for the preview's pixel at x, y to become expected. */
    private void assertPreview(int expected, int x, int y) throws InterruptedException {
        // Polls first so that a redraw which lands after the tap is still seen.
        waitFor(() -> near(expected, preview().getPixel(x, y)));
        // Checks again after the wait and puts both colours in hex in the failure message.
        assertTrue(Integer.toHexString(preview().getPixel(x, y)) + " is not " + Integer.toHexString(expected), near(expected, preview().getPixel(x, y)));
    }

    /** Taps a tool in the bottom row: 0 Change Shape .. 5 Effect. */
    private void tool(int position) {
        // As the tests use it: 0 opens the frame list, 1 the background panel, 2 the text dialog,
        // 3 the fancy text styles, 4 the sticker categories and 5 the filter dialog.
        tapItem(recycler(activity, BottomAdapter.class), position);
    }

    private int shown(int id) {
        return collage.getView().findViewById(id).getVisibility();
    }

    /** The centre pixel of the sticker last added. */
    private int stickerCentre() {
        ViewGroup place = collage.getView().findViewById(R.id.stickerPlaceFrame);
        View sticker = place.getChildAt(place.getChildCount() - 1);
        // Takes the current sticker out of edit mode before drawing, so the sampled pixel is the
        // sticker in its normal state.
        collage.currentSticker.setInEdit(false);
        return drawn(sticker).getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
    }

    @Test
    public void changeShapeMultipliesTheChosenFrameWithTheChosenTexture() throws Exception {
        open();
        // Defaults are overlay_frame1 over big_bg1. At 10,10 the preview shows their MULTIPLY
        // product.
        assertPreview(times(pixel(R.drawable.overlay_frame1, 10, 10), pixel(R.drawable.big_bg1, 10, 10)), 10, 10);
        assertEquals(View.GONE, shown(R.id.relativeShowBackgroundRecycler));
        tool(1);
        assertEquals(View.VISIBLE, shown(R.id.relativeShowBackgroundRecycler));
        // A texture is chosen while the frame list is hidden. The frame change below must keep
        // that texture.
        tapItem(collage.recyclerImageBack, 2);
        assertEquals(View.GONE, shown(R.id.relativeShowFrameCollege));
        tool(0);
        assertEquals(View.VISIBLE, shown(R.id.relativeShowFrameCollege));
        // Opening the frame list hides the background panel, so the two panels are never shown
        // together.
        assertEquals(View.GONE, shown(R.id.relativeShowBackgroundRecycler));
        tapItem(collage.recyclerFrameShow, 1);
        // Frame position 1 and texture position 2 give overlay_frame2 times big_bg3: position n
        // maps to the resource numbered n+1 in both lists.
        assertPreview(times(pixel(R.drawable.overlay_frame2, 10, 10), pixel(R.drawable.big_bg3, 10, 10)), 10, 10);
        // the frame's window stays clear, so the photo under it shows
        assertEquals(0, Color.alpha(preview().getPixel(150, 150)));
    }

    @Test
    public void aColourInTheColourRowGivesTheFrameTimesThatColour() throws Exception {
        open();
        tool(1);
        assertEquals(View.GONE, shown(R.id.topLayout));
        // The colour button reveals topLayout, which holds the colour row.
        click(activity, R.id.imageShowColorCollage1);
        assertEquals(View.VISIBLE, shown(R.id.topLayout));
        // Item 2 of the colour row is the value held in red below.
        tapItem(recycler(activity, ColorAdapter.class), 2);
        int red = 0xFFF44336;
        assertPreview(times(pixel(R.drawable.overlay_frame1, 10, 10), red), 10, 10);
        // a new frame keeps the colour
        tool(0);
        // Frame position 4 is overlay_frame5. The earlier colour is still multiplied in, so the
        // colour choice is kept apart from the frame choice.
        tapItem(collage.recyclerFrameShow, 4);
        assertPreview(times(pixel(R.drawable.overlay_frame5, 10, 10), red), 10, 10);
    }

    @Test
    public void aGalleryPhotoGoesUnderTheFrame() throws Exception {
        open();
        tool(1);
        File empty = photo("empty.png", 10, 10, Color.RED);
        // Truncates the file to zero bytes so that it can't be decoded as an image.
        new FileOutputStream(empty).close();
        click(activity, R.id.imageShowBackCollage1);
        answerPick(activity, empty);
        // The undecodable pick only raises a toast and leaves the preview as it was.
        assertEquals("Image not available", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.imageShowBackCollage1);
        answerPick(activity, photo("green.png", 200, 200, Color.GREEN));
        // The point 290,290 lies beyond the 200-pixel photo's own size, yet it must show green
        // times the frame. The picked photo therefore has to cover the whole area under the frame.
        assertPreview(times(pixel(R.drawable.overlay_frame1, 290, 290), Color.GREEN), 290, 290);
        tool(0);
        tapItem(collage.recyclerFrameShow, 1);
        // Changing the frame keeps the picked photo underneath.
        assertPreview(times(pixel(R.drawable.overlay_frame2, 290, 290), Color.GREEN), 290, 290);
    }

    @Test
    public void textCollageOpensTheTextDialogOnThePhotoAndItsResultBecomesASticker() throws Exception {
        open();
        // Cleared so that the assert below proves the text tool stored the collage photo's path.
        ImagePathHolder.squareImagePath = null;
        tool(2);
        // The dialog is looked up by the tag "square" in the platform fragment manager.
        TextImageDialog dialog = (TextImageDialog) activity.getFragmentManager().findFragmentByTag("square");
        assertEquals(photo.getAbsolutePath(), ImagePathHolder.squareImagePath);
        Bitmap strip = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        strip.eraseColor(Color.MAGENTA);
        // Hands a ready bitmap to the dialog's listener instead of drawing text, so only the step
        // from result to sticker is tested.
        dialog.resultListener.onBitmapReady(strip);
        // Lets posted work run before the sticker is sampled.
        idle();
        assertEquals(Color.MAGENTA, stickerCentre());
    }

    @Test
    public void fancyTextAddsTheTextInTheChosenStyle() throws Exception {
        open();
        assertEquals(View.GONE, shown(R.id.showFancyTextRelative));
        tool(3);
        assertEquals(View.VISIBLE, shown(R.id.showFancyTextRelative));
        // Style button 3 uses the glyph set that the expected pixel below is taken from.
        click(activity, R.id.imageFancyButton3);
        typeInDialog("ab");
        // the strip is ic_rename, a, b: its centre is the middle of the a
        assertEquals(pixel(R.drawable.a_green, 50, 50), stickerCentre());
    }

    @Test
    public void aStickerFromTheChosenCategoryIsAdded() throws Exception {
        open();
        assertEquals(View.GONE, shown(R.id.relativeImgRecyclerSticker));
        tool(4);
        assertEquals(View.VISIBLE, shown(R.id.relativeImgRecyclerSticker));
        // Category 1 opens the set whose item 0 is love_sticker1, the drawable the centre pixel is
        // compared with.
        tapItem(recycler(activity, StickerAdapter.class), 1);
        pickSticker(activity, 0);
        // Picking a sticker closes the sticker panel.
        assertEquals(View.GONE, shown(R.id.relativeImgRecyclerSticker));
        assertEquals(pixel(R.drawable.love_sticker1, 32, 32), stickerCentre());
    }

    @Test
    public void effectReplacesThePhotoWithTheFilteredOne() throws Exception {
        open();
        tool(5);
        FilterDialogFragment dialog = (FilterDialogFragment) activity.getFragmentManager().findFragmentByTag("square");
        ViewGroup row = dialog.getView().findViewById(R.id.layoutFilters);
        // Captured before the click so that both identity and a pixel can be compared afterwards.
        Bitmap before = bitmap((ImageView) collage.getView().findViewById(R.id.imageViewFrame));
        row.getChildAt(1).performClick();
        idle();
        Bitmap after = bitmap((ImageView) collage.getView().findViewById(R.id.imageViewFrame));
        // assertNotSame rules out a change made in place. With an in-place change, before would
        // already hold the filtered pixels, and the pixel check would compare a bitmap with
        // itself.
        assertNotSame(before, after);
        assertNotEquals(before.getPixel(150, 150), after.getPixel(150, 150));
    }

    /** Robolectric's RenderScript leaves pixels as they are, so only the bar's choice is seen. */
    @Test
    public void theBlurBarReblursTheCompositeOnRelease() throws Exception {
        open();
        tool(1);
        SeekBar bar = collage.getView().findViewById(R.id.seekBaarBlurCollage1);
        // a radius up to 2 shows the sharp composite, a larger one a blurred copy of it
        slide(bar, 0);
        // assertSame checks identity: at radius 0 the preview must be the very bitmap held in
        // blurredBitmap.
        assertSame(collage.blurredBitmap, preview());
        slide(bar, bar.getMax() / 2);
        // Because the pixels don't change here, only a different bitmap object shows that a larger
        // radius was applied.
        assertNotSame(collage.blurredBitmap, preview());
    }

    @Test
    public void saveWritesThePictureAndShowsIt() throws Exception {
        open();
        // Denying the permission first shows that nothing is written until it is granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.imageSaveCollegeFrame);
        assertTrue(shows(activity, "External storage permission is necessary"));
        assertEquals(0, savedFiles().length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save(activity, R.id.imageSaveCollegeFrame);
        assertEquals(1, savedFiles().length);
        Bitmap saved = decode(savedFiles()[0]);
        // The centre of the saved picture is the blue photo, seen through the frame's clear
        // window. The corner is frame 1 times the default texture.
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertTrue(near(times(pixel(R.drawable.overlay_frame1, 1, 1), pixel(R.drawable.big_bg1, 1, 1)), saved.getPixel(1, 1)));
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStays() throws Exception {
        open();
        saveFails(activity, R.id.imageSaveCollegeFrame);
    }

    @Test
    public void backAndTheBackKeyReturnToThePicker() throws Exception {
        open();
        click(activity, R.id.imageBackCollegeFrame);
        assertTrue(screen(activity) instanceof ImagePickerFragment);
        // A second pick builds a new collage fragment, so collage is read again.
        click(activity, R.id.relativeCollegeCollegePic1);
        answerPick(activity, photo);
        collage = (CollageFragment) screen(activity);
        tool(0);
        // The first back key only closes the open frame list and stays on the collage screen. The
        // second one leaves for the picker.
        backKey(activity);
        assertEquals(View.GONE, shown(R.id.relativeShowFrameCollege));
        assertSame(collage, screen(activity));
        backKey(activity);
        assertTrue(screen(activity) instanceof ImagePickerFragment);
    }
}
