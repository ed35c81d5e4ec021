/*
 * Tests the photo-with-text screen opened from home's collage text button. Stickers are added,
 * dragged and deleted by touch on the sticker area, and the photo is rotated, saved and shared.
 * Other tests cover permission refusal, a failed save, gallery replacement, backgrounds, the text
 * collage dialog and back handling. The constants name bottom menu positions. Drags are sent as
 * MotionEvents through the window's decor view, so hit testing runs as it would on a device, and
 * saved PNG pixels are checked at points computed from the sticker and photo geometry.
 */
package com.example.textphotocollagemakaer.dialogs;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
import com.example.textphotocollagemakaer.adapter.ColorAdapter;
import com.example.textphotocollagemakaer.adapter.FrameScaleAdapter;
import com.example.textphotocollagemakaer.adapter.StickerAdapter;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTextFragmentTest {
    // The bottom menu's positions.
    static final int GALLERY = 0;
    /**
     * These values are adapter positions in the BottomAdapter recycler, passed straight to
     * tapItem.
     */
    static final int BACKGROUND = 1;
    static final int TEXT_COLLAGE = 2;
    static final int STICKER = 4;
    static final int ROTATION = 5;

    @Test
    public void stickersMovedAndDeletedThenRotatedPhotoIsSavedAndShared() throws Exception {
        FragmentClass activity = startApp();
        PhotoTextFragment screen = (PhotoTextFragment) openFromHome(activity, R.id.buttonCollageText, photo("pt.png", 240, 320, Color.BLUE));
        RecyclerView bottom = recycler(activity, BottomAdapter.class);
        ViewGroup place = activity.findViewById(R.id.stickerPlace);
        View panel = activity.findViewById(R.id.relativeImgRecyclerSticker);
        assertEquals(View.GONE, panel.getVisibility());

        // The first pick comes from the default sticker tab; before the second, tab 1 of the
        // StickerAdapter recycler is chosen. A pick closes the panel each time.
        tapItem(bottom, STICKER);
        assertEquals(View.VISIBLE, panel.getVisibility());
        pickSticker(activity, 0);
        assertEquals(View.GONE, panel.getVisibility());
        tapItem(bottom, STICKER);
        tapItem(recycler(activity, StickerAdapter.class), 1);
        pickSticker(activity, 0);
        // Children follow the order they were added, so the food sticker is first and the love
        // sticker, added last, sits on top.
        assertEquals(2, place.getChildCount());
        View food = place.getChildAt(0);
        View love = place.getChildAt(1);

        // Both sit in the middle; the love sticker, on top, is dragged up.
        int size = BitmapFactory.decodeResource(activity.getResources(), R.drawable.food_sticker1).getWidth();
        float left = (place.getWidth() - size) / 2f;
        float top = (place.getHeight() - size) / 2f;
        float middleX = left + size / 2f;
        float middleY = top + size / 2f;
        // The press in the middle hits the top sticker, love. Lifting its centre by 1.5 sizes puts
        // its bottom edge at middleY minus one size, half a size above the food sticker's top
        // edge, so the two no longer overlap.
        drag(activity, place, middleX, middleY, 0, -1.5f * size);
        // A tap in the middle is now off the love sticker: the food sticker below takes it and
        // shows its handles, and its delete handle removes it.
        drag(activity, place, middleX, middleY, 0, 0);
        // The food sticker's delete handle sits at its top-left corner (left, top), which is where
        // this tap lands.
        drag(activity, place, left, top, 0, 0);
        assertEquals(1, place.getChildCount());
        assertEquals(love, place.getChildAt(0));
        // Deleting detaches the view from stickerPlace altogether rather than hiding it.
        assertTrue(food.getParent() == null);
        // The love sticker is selected again: its frame and handles must stay out of the save.
        drag(activity, place, middleX, middleY - 1.5f * size, 0, 0);

        // Rotation turns the 240 by 320 portrait photo. Mapping the drawable bounds through the
        // image matrix gives the rectangle the photo fills on screen, which the pixel checks below
        // use.
        tapItem(bottom, ROTATION);
        ImageView photoView = activity.findViewById(R.id.imageViewPhotoText);
        RectF shown = new RectF(photoView.getDrawable().getBounds());
        photoView.getImageMatrix().mapRect(shown);
        View layout = activity.findViewById(R.id.relativeTopSizeBase);
        // The layout size is read before saving, because the saved PNG must match it.
        int width = layout.getWidth();
        int height = layout.getHeight();

        click(activity, R.id.imageSaveBase);
        // The save completes later, so the test polls until ShareFragment is on top before it
        // reads any files.
        waitFor(() -> screen(activity) instanceof ShareFragment);
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        // The saved name is image, then digits, then .png.
        assertTrue(saved[0].getName().matches("image\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(width, png.getWidth());
        assertEquals(height, png.getHeight());
        Bitmap shared = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageShowSaved)).getDrawable()).getBitmap();
        // ShareFragment shows the same pixels as the file and keeps the file's path in savedPath.
        assertTrue(png.sameAs(shared));
        assertEquals(saved[0].getPath(), ((ShareFragment) screen(activity)).savedPath);

        // The love sticker where it was dragged, without its frame; the photo where the food
        // sticker was; the portrait photo lies on its side, its white corner now top right.
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.love_sticker1).getPixel(size / 2, size / 2),
                png.getPixel((int) middleX, (int) (middleY - 1.5f * size)));
        // Where the food sticker sat, only the blue photo shows, so the deleted sticker left
        // nothing behind.
        assertEquals(Color.BLUE, png.getPixel((int) middleX, (int) middleY));
        // No red at the moved love sticker's top-left corner, where a handle is drawn while it is
        // selected, so the selection decoration is not written into the file.
        assertNotEquals(Color.RED, png.getPixel((int) left, (int) (top - 1.5f * size)));
        assertTrue(shown.width() > shown.height());
        // After rotation the shown area is wider than tall. Points a tenth in from the top corners
        // find white at top right and blue at top left; for a shown width of 320, that is 32
        // pixels in from each side.
        assertEquals(Color.WHITE, png.getPixel((int) (shown.right - shown.width() / 10), (int) (shown.top + shown.height() / 10)));
        assertEquals(Color.BLUE, png.getPixel((int) (shown.left + shown.width() / 10), (int) (shown.top + shown.height() / 10)));
    }

    @Test
    public void aSaveWithoutPermissionAsksForItAndWritesNothing() throws Exception {
        FragmentClass activity = startApp();
        openFromHome(activity, R.id.buttonCollageText, photo("pt.png", 240, 320, Color.BLUE));
        // Write permission is denied only after the screen has opened, so the refusal is met on
        // the save path alone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.imageSaveBase);
        assertTrue(shows(activity, "External storage permission is necessary"));
        assertTrue(screen(activity) instanceof PhotoTextFragment);
        assertEquals(0, savedFiles().length);
        // The Snackbar action opens the app's details settings page.
        click(activity, com.google.android.material.R.id.snackbar_action);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedSaveSaysSoAndStays() throws Exception {
        FragmentClass activity = startApp();
        openFromHome(activity, R.id.buttonCollageText, photo("pt.png", 240, 320, Color.BLUE));
        saveFails(activity, R.id.imageSaveBase);
    }

    @Test
    public void galleryReplacesThePhoto() throws Exception {
        FragmentClass activity = startApp();
        PhotoTextFragment screen = (PhotoTextFragment) openFromHome(activity, R.id.buttonCollageText, photo("pt.png", 240, 320, Color.BLUE));
        tapItem(recycler(activity, BottomAdapter.class), GALLERY);
        answerPick(activity, photo("wide.png", 320, 160, Color.RED));
        View layout = activity.findViewById(R.id.relativeTopSizeBase);
        // The layout takes the picked photo's 320 by 160 size rather than keeping the portrait
        // one.
        assertEquals(320, layout.getWidth());
        assertEquals(160, layout.getHeight());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewPhotoText)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void backgroundSetsAColourOrAPicture() throws Exception {
        FragmentClass activity = startApp();
        PhotoTextFragment screen = (PhotoTextFragment) openFromHome(activity, R.id.buttonCollageText, photo("pt.png", 240, 320, Color.BLUE));
        View panel = activity.findViewById(R.id.relativeShowBackgroundRecycler);
        ImageView photoView = activity.findViewById(R.id.imageViewPhotoText);
        View layout = activity.findViewById(R.id.relativeTopSizeBase);
        tapItem(recycler(activity, BottomAdapter.class), BACKGROUND);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Colour item 2 sets the layout background to entry 2 of R.array.color and clears the
        // photo view.
        tapItem(recycler(activity, ColorAdapter.class), 2);
        assertEquals(activity.getResources().getIntArray(R.array.color)[2], ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals(null, photoView.getDrawable());
        // Item 29 of the picture list shows big_bg30, so positions count from 0 against resources
        // numbered from 1, and the layout becomes square.
        tapItem(recycler(activity, FrameScaleAdapter.class), 29);
        Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.big_bg30);
        assertTrue(picture.sameAs(((BitmapDrawable) photoView.getDrawable()).getBitmap()));
        assertEquals(layout.getWidth(), layout.getHeight());
    }

    @Test
    public void textCollageAddsTheLettersCutFromAPickedPhotoAsASticker() throws Exception {
        FragmentClass activity = startApp();
        PhotoTextFragment screen = (PhotoTextFragment) openFromHome(activity, R.id.buttonCollageText, photo("pt.png", 240, 320, Color.BLUE));
        File picked = photo("letters.png", 200, 200, Color.GREEN);
        tapItem(recycler(activity, BottomAdapter.class), TEXT_COLLAGE);
        answerPick(activity, picked);
        TextImageDialog dialog = (TextImageDialog) activity.getFragmentManager().findFragmentByTag("square");
        // The picked photo's path is handed to the dialog through ImagePathHolder.squareImagePath.
        assertEquals(picked.getPath(), ImagePathHolder.squareImagePath);
        // The dialog starts with "ab": one tap of Done per letter.
        dialog.getView().findViewById(R.id.imageDoneSetImageText).performClick();
        dialog.getView().findViewById(R.id.imageDoneSetImageText).performClick();
        idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.stickerPlace)).getChildCount());
        // After the last letter the dialog closes, and one sticker holds the whole strip.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("square"));
    }

    @Test
    public void theBackKeyClosesAnOpenPanelFirstThenGoesHome() throws Exception {
        FragmentClass activity = startApp();
        PhotoTextFragment screen = (PhotoTextFragment) openFromHome(activity, R.id.buttonCollageText, photo("pt.png", 240, 320, Color.BLUE));
        tapItem(recycler(activity, BottomAdapter.class), STICKER);
        // The first back closes the sticker panel and leaves the screen in place; the second goes
        // home.
        backKey(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.relativeImgRecyclerSticker).getVisibility());
        assertTrue(screen(activity) instanceof PhotoTextFragment);
        backKey(activity);
        assertTrue(screen(activity) instanceof HomeFragment);
        // Reopening the screen checks that the on-screen imageBackBase button also goes home.
        openFromHome(activity, R.id.buttonCollageText, photo("pt.png", 240, 320, Color.BLUE));
        click(activity, R.id.imageBackBase);
        assertTrue(screen(activity) instanceof HomeFragment);
    }


    /**
     * Every event of a gesture shares its down time; sending it to the decor view lets the window
     * route it to whichever view lies under the window coordinates.
     */
    private static void touch(Activity activity, int action, long down, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses view at (x, y), moves the finger by (dx, dy) and lifts it. */
    private static void drag(Activity activity, View view, float x, float y, float dx, float dy) {
        int[] at = new int[2];
        // The location in the window turns view-relative points into the window coordinates that
        // the decor view expects.
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, down, at[0] + x, at[1] + y);
        // A single MOVE covers the whole distance; with dx and dy both zero the gesture is a plain
        // tap.
        touch(activity, MotionEvent.ACTION_MOVE, down, at[0] + x + dx, at[1] + y + dy);
        touch(activity, MotionEvent.ACTION_UP, down, at[0] + x + dx, at[1] + y + dy);
        // Runs the main looper's pending work so the drag's effects are applied before the caller
        // asserts.
        idle();
    }
}
