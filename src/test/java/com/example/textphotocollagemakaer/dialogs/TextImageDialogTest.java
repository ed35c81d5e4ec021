/*
 * Exercises TextImageDialog on its own. open() stores a photo path in
 * ImagePathHolder.squareImagePath, shows a new dialog under the tag square, and collects each
 * bitmap the dialog hands back in handed. The tests type text, press Done, then tap the set-image
 * button once per letter. tiles() reads the returned strip by sorting each 100 pixel tile into a
 * kind from two sample pixels.
 */
package com.example.textphotocollagemakaer.dialogs;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextImageDialogTest {
    /**
     * Filled through resultListener; it stays empty until the last letter has been set.
     */
    private final List<Bitmap> handed = new ArrayList<>();
    private FragmentClass activity;
    private TextImageDialog dialog;

    /** Shows the dialog on a blue photo, as the screens do. */
    private View open() throws Exception {
        return open(photo("square.png", 240, 320, Color.BLUE).getAbsolutePath());
    }

    private View open(String path) {
        activity = startApp();
        // Set before show so the dialog finds the photo when it builds its view.
        ImagePathHolder.squareImagePath = path;
        dialog = new TextImageDialog();
        dialog.resultListener = handed::add;
        dialog.show(activity.getFragmentManager(), "square");
        // Lets the fragment transaction run, so getView returns the dialog's view rather than
        // null.
        idle();
        return dialog.getView();
    }

    private void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** R the ic_rename tile, L a letter cut out of the photo, _ a blank: one per 100 px tile. */
    private static String tiles(Bitmap strip) {
        StringBuilder kinds = new StringBuilder();
        for (int x = 0; x < strip.getWidth(); x += 100) {
            // Each tile is sampled at its centre (x + 50, 50) and near its right edge (x + 95,
            // 50). An opaque rgb(60, 60, 60) centre gives R; a transparent centre with a blue edge
            // gives L; transparent at both gives _; anything else gives ?.
            int centre = strip.getPixel(x + 50, 50);
            int edge = strip.getPixel(x + 95, 50);
            kinds.append(centre == Color.rgb(60, 60, 60) ? "R" : Color.alpha(centre) != 0 ? "?"
                    : edge == Color.BLUE ? "L" : Color.alpha(edge) == 0 ? "_" : "?");
        }
        return kinds.toString();
    }

    @Test
    public void eachLetterIsCutFromThePhotoAndTheStripKeepsTheSpaces() throws Exception {
        View root = open();
        ((EditText) root.findViewById(R.id.editText)).setText("a b c");
        tap(root, R.id.buttonDone);
        assertEquals(View.GONE, root.findViewById(R.id.relativeShowEditText).getVisibility());
        // Three letters take three taps, and handed stays empty until the third, so the strip is
        // handed over once for the whole text.
        for (int letter = 0; letter < 3; letter++) {
            assertTrue(handed.isEmpty());
            tap(root, R.id.imageDoneSetImageText);
        }
        assertEquals(1, handed.size());
        Bitmap strip = handed.get(0);
        // "a b c" has five characters, and at 100 pixels per tile the strip is 500 wide, with no R
        // tile in front.
        assertEquals(500, strip.getWidth());
        assertEquals("L_L_L", tiles(strip));
        assertNull(activity.getFragmentManager().findFragmentByTag("square"));
    }

    @Test
    public void spacesInARowEachKeepABlank() throws Exception {
        View root = open();
        ((EditText) root.findViewById(R.id.editText)).setText("a  b");
        tap(root, R.id.buttonDone);
        tap(root, R.id.imageDoneSetImageText);
        tap(root, R.id.imageDoneSetImageText);
        // "a  b" gives four tiles, L__L: each space keeps its own blank, and only the two letters
        // need taps.
        assertEquals("L__L", tiles(handed.get(0)));
    }

    @Test
    public void aPathWithNoPhotoOpensTheDialogEmpty() {
        View root = open(new java.io.File("missing.png").getAbsolutePath());
        // A path with no file behind it still opens the dialog, with no bitmap in its image view.
        assertNull(bitmap(root.findViewById(R.id.imageView1SetImage)));
    }

    @Test
    public void anEmptyTextSaysSoAndBackClosesWithNoResult() throws Exception {
        View root = open();
        tap(root, R.id.buttonDone);
        // An empty field gets the error text and keeps the edit area shown; back then closes the
        // dialog, and handed gets nothing.
        assertEquals("Field is blank", ((EditText) root.findViewById(R.id.editText)).getError().toString());
        assertTrue(root.findViewById(R.id.relativeShowEditText).isShown());
        tap(root, R.id.imageBackSetImageText);
        assertNull(activity.getFragmentManager().findFragmentByTag("square"));
        assertTrue(handed.isEmpty());
    }
}
