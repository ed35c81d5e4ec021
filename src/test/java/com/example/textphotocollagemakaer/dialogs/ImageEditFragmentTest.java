/*
 * Checks the photo-edit screen reached from home's effect button: the effect grid, gallery
 * replacement, the Text Collage letter dialog, fancy text and stickers added to the sticker area,
 * back handling and saving. Each test first calls open(), which starts the app and requires
 * ImageEditFragment on top. Menu items are reached by tapItem, which finds a shown label and sends
 * a real touch to the RecyclerView holding it. Screen results are compared pixel for pixel with
 * Bitmap.sameAs.
 */
package com.example.textphotocollagemakaer.dialogs;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.filter.ServiceFactory;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditFragmentTest {
    /**
     * Set by open() and read by every helper below, so each test must call open() before using
     * them.
     */
    FragmentClass activity;

    private void open(int color) throws Exception {
        activity = startApp();
        assertTrue(openFromHome(activity, R.id.buttoneffect, photo("edit.png", 240, 320, color)) instanceof ImageEditFragment);
    }

    @Test
    public void eachEffectPutsItsOwnFilterOfThePhotoOnScreen() throws Exception {
        open(Color.rgb(100, 150, 200));
        Bitmap original = photoShown(activity);
        List<Bitmap> results = new ArrayList<>();
        // Type numbers 0 to 14 index both the preview children and ServiceFactory.getService, so
        // the preview at position type must give exactly that service's filter.
        for (int type = 0; type < 15; type++) {
            tapItem("Effect");
            // The effect grid is a fragment tagged square; it is reopened on each pass because a
            // preview click closes it, as the null check below confirms.
            ViewGroup previews = activity.getFragmentManager().findFragmentByTag("square").getView().findViewById(R.id.layoutFilters);
            assertEquals(15, previews.getChildCount());
            previews.getChildAt(type).performClick();
            idle();
            assertEquals(null, activity.getFragmentManager().findFragmentByTag("square"));
            Bitmap shown = photoShown(activity);
            // Every effect is compared with its filter of the untouched original, so effects
            // replace each other rather than stacking.
            assertTrue("effect " + type, shown.sameAs(ServiceFactory.getService(activity, type).apply(original)));
            // Checking against all earlier results proves that no two of the 15 effects give the
            // same image.
            for (Bitmap earlier : results) {
                assertFalse("effect " + type + " repeats another", shown.sameAs(earlier));
            }
            results.add(shown);
        }
    }

    @Test
    public void galleryReplacesThePhotoEffectsTheNewOneAndTextCollageOpensTheLetterDialog() throws Exception {
        open(Color.BLUE);
        tapItem("Gallery");
        answerPick(activity, photo("red.png", 200, 200, Color.RED));
        Bitmap red = photoShown(activity);
        // A red corner pixel shows the picked photo replaced the blue one.
        assertEquals(Color.RED, red.getPixel(red.getWidth() - 1, red.getHeight() - 1));
        tapItem("Effect");
        ((ViewGroup) activity.getFragmentManager().findFragmentByTag("square").getView().findViewById(R.id.layoutFilters)).getChildAt(2).performClick();
        idle();
        // Effect 2 is compared with its filter of the new red photo, so Gallery also changes the
        // base that later effects start from.
        assertTrue(photoShown(activity).sameAs(ServiceFactory.getService(activity, 2).apply(red)));

        File letters = photo("letters.png", 100, 100, Color.GREEN);
        // Text Collage asks for a second pick; its path is stored in
        // ImagePathHolder.squareImagePath, and the TextImageDialog opens under the tag square.
        tapItem("Text Collage");
        answerPick(activity, letters);
        assertTrue(activity.getFragmentManager().findFragmentByTag("square") instanceof TextImageDialog);
        assertEquals(letters.getAbsolutePath(), ImagePathHolder.squareImagePath);
    }

    @Test
    public void fancyTextAddsTheGlyphStripAsASticker() throws Exception {
        open(Color.BLUE);
        View panel = activity.findViewById(R.id.showFancyTextRelative);
        // The fancy text panel starts hidden and opens only from its menu item.
        assertEquals(View.GONE, panel.getVisibility());
        tapItem("Fancy Text");
        assertEquals(View.VISIBLE, panel.getVisibility());

        EditText input = fancyDialog();
        input.setText("abcdefghijkl");
        // Twelve letters are typed and ten kept, so the field caps input at 10 characters.
        assertEquals("abcdefghij", input.getText().toString());
        typeInDialog("hi 2");
        // The expected strip starts with the ic_rename tile, then one green glyph per character,
        // with blank_image for the space: "hi 2" gives h, i, blank, 2.
        assertTrue(stickerBitmap(0).sameAs(strip(R.drawable.ic_rename, R.drawable.h_green, R.drawable.i_green, R.drawable.blank_image, R.drawable.num2_green)));

        fancyDialog();
        // A lone space gives a sticker of ic_rename, a and b, the same letters the text collage
        // dialog starts with; it becomes the second child of stickerPlace.
        typeInDialog(" ");
        assertTrue(stickerBitmap(1).sameAs(strip(R.drawable.ic_rename, R.drawable.a_green, R.drawable.b_green)));
    }

    @Test
    public void aStickerOfTheChosenTabIsAddedAndBackClosesThePanelFirst() throws Exception {
        open(Color.BLUE);
        View panel = activity.findViewById(R.id.relativeImgRecyclerSticker);
        assertEquals(View.GONE, panel.getVisibility());
        tapItem("Sticker");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The item index is taken within the chosen tab: item 1 under Love adds love_sticker2, and
        // picking closes the panel.
        tapItem("Love");
        pickSticker(activity, 1);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(stickerBitmap(0).sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.love_sticker2)));

        tapItem("Sticker");
        // Back closes the open sticker panel and leaves the screen in place; only the
        // imageBackBase button then returns home.
        backKey(activity);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(screen(activity) instanceof ImageEditFragment);
        click(activity, R.id.imageBackBase);
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void saveWritesThePhotoAsPngAndShowsIt() throws Exception {
        open(Color.BLUE);
        View base = activity.findViewById(R.id.relativeTopSizeBase);
        save(activity, R.id.imageSaveBase);
        assertEquals(1, savedFiles().length);
        assertTrue(savedFiles()[0].getName().endsWith(".png"));
        Bitmap saved = decode(savedFiles()[0]);
        // The saved PNG has the size of the relativeTopSizeBase layout. The pixels checked near
        // the top-left and bottom-right corners show the file holds the photo, not a blank canvas.
        assertEquals(base.getWidth(), saved.getWidth());
        assertEquals(base.getHeight(), saved.getHeight());
        assertEquals(Color.WHITE, saved.getPixel(2, 2));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3));
    }

    @Test
    public void aFailedSaveSaysSoAndStays() throws Exception {
        open(Color.BLUE);
        saveFails(activity, R.id.imageSaveBase);
    }

    /** Taps the Fancy Text panel's third style and gives the dialog's text field. */
    private EditText fancyDialog() {
        click(activity, R.id.imageFancyButton3);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The title check fails the test if some other dialog is the latest one shown.
        assertTrue(find(dialog, "Create Fancy Text") != null);
        return editText(dialog);
    }

    private Bitmap stickerBitmap(int index) {
        // Reads the field named bitmap from the sticker view by reflection; index follows the
        // order in which stickers were added to stickerPlace.
        return ReflectionHelpers.getField(((ViewGroup) activity.findViewById(R.id.stickerPlace)).getChildAt(index), "bitmap");
    }

    /** Taps the recycler item labelled label, as a finger does. */
    private void tapItem(String label) {
        View item = find(activity.getWindow().getDecorView(), label);
        // Climbs from the label to the recycler's direct child, because the touch coordinates must
        // be in the RecyclerView's own space for it to route them to that child.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        // Down and up land on the item's centre, taken from getLeft and getTop in the recycler's
        // coordinates; if no shown view has the label, find returns null and getParent throws.
        touch((View) item.getParent(), item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** The shown TextView saying text. */
    private static View find(View view, String text) {
        // Depth-first search in child order. Only shown views match, so a hidden panel with the
        // same label is skipped, and the first match wins; contentEquals compares the text
        // whatever CharSequence type the TextView holds.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
