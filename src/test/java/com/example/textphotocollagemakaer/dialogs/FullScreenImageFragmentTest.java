/*
 * Robolectric tests for My Creation, the pager over saved pictures, and for the share screen
 * reached after a save. saved() writes PNGs into the Text Fun folder before the app starts. The
 * tests then page through with the arrows and with synthetic swipes, share through a chooser, and
 * delete through a confirmation dialog. Each step is checked against the "n / total" counter and
 * the file names left on disk. shared() resolves the shared content URI back to a display name, so
 * sharing is checked by file name rather than by path.
 */
package com.example.textphotocollagemakaer.dialogs;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenImageFragmentTest {

    /** Saved images a.png, b.png, ... in the Text Fun folder, each of its own colour. */
    private static void saved(int count) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Text Fun");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // Each image has its own width and red channel. For example, i = 2 gives a 62 by 80
            // image of rgb(80,100,200).
            Bitmap bitmap = Bitmap.createBitmap(60 + i, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i, 100, 200));
            // Files are named a, b, c by index, which matches the sorted order that names() and
            // the counter assertions expect.
            try (FileOutputStream out = new FileOutputStream(new File(dir, (char) ('a' + i) + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static FragmentClass openMyCreation() {
        FragmentClass activity = startApp();
        click(activity, R.id.buttonMyCreation);
        assertTrue(screen(activity) instanceof FullScreenImageFragment);
        return activity;
    }

    private static String counter(FragmentClass activity) {
        return ((TextView) activity.findViewById(R.id.textViewPagerCount)).getText().toString();
    }

    /** Drags the pager most of its width: forward to the next page, or back. */
    private static void swipe(FragmentClass activity, boolean forward) {
        View pager = activity.findViewById(R.id.pager);
        // Forward drags from 90% to 10% of the width, and back does the reverse. On a 1000-pixel
        // pager, forward moves from 900 to 100.
        float from = pager.getWidth() * (forward ? 0.9f : 0.1f), to = pager.getWidth() * (forward ? 0.1f : 0.9f);
        float y = pager.getHeight() / 2f;
        // All events share one down time. Ten moves follow at 10 ms steps, and the up comes at 110
        // ms, giving the pager a steady drag it can settle from.
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        // Runs the pager's settling before the counter is read.
        idle();
    }

    private static void delete(FragmentClass activity, int button) {
        click(activity, R.id.imgPagerDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The name the content URI the chooser started last shares has in its provider. */
    static String shared(FragmentClass activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing must have started a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme means the file is offered through a provider rather than a file path.
        assertEquals("content", uri.getScheme());
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            // Querying the URI returns its OpenableColumns.DISPLAY_NAME, which the tests compare
            // with the saved file's name.
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
    }

    private static String names() {
        // Sorted so that the result doesn't depend on listing order. An empty folder gives an
        // empty string.
        String[] names = Arrays.stream(savedFiles()).map(File::getName).sorted().toArray(String[]::new);
        return String.join(",", names);
    }

    @Test
    public void pagesThroughWithTheCounterArrowsAndSwipes() throws Exception {
        saved(3);
        FragmentClass activity = openMyCreation();
        assertEquals("1 / 3", counter(activity));
        // On the first page the previous arrow is invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.previous_nevigation).getVisibility());
        swipe(activity, true);
        assertEquals("2 / 3", counter(activity));
        click(activity, R.id.previous_nevigation);
        assertEquals("1 / 3", counter(activity));
        click(activity, R.id.next_navigation);
        assertEquals("2 / 3", counter(activity));
        swipe(activity, false);
        assertEquals("1 / 3", counter(activity));
    }

    @Test
    public void sharesTheShownImageThroughTheProvider() throws Exception {
        saved(3);
        FragmentClass activity = openMyCreation();
        click(activity, R.id.next_navigation);
        click(activity, R.id.imgPagerShare);
        // After one step forward, the second page shows b.png.
        assertEquals("b.png", shared(activity));
    }

    @Test
    public void deleteAsksThenRemovesTheShownImageAndGoesHomeWhenNoneIsLeft() throws Exception {
        saved(3);
        FragmentClass activity = openMyCreation();
        // Pressing the negative button keeps all three files.
        delete(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("a.png,b.png,c.png", names());
        delete(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("b.png,c.png", names());
        // With a.png gone, b.png becomes page 1 of 2.
        assertEquals("1 / 2", counter(activity));
        click(activity, R.id.imgPagerShare);
        assertEquals("b.png", shared(activity));
        click(activity, R.id.next_navigation);
        assertEquals("2 / 2", counter(activity));
        // Deleting page 2, which is c.png, leaves b.png as 1 / 1.
        delete(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("b.png", names());
        assertEquals("1 / 1", counter(activity));
        delete(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", names());
        // Deleting the last picture returns to the home screen.
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void backKeyAndBackButtonGoHome() throws Exception {
        saved(2);
        FragmentClass activity = openMyCreation();
        click(activity, R.id.next_navigation);
        assertEquals("2 / 2", counter(activity));
        backKey(activity);
        assertTrue(screen(activity) instanceof HomeFragment);
        click(activity, R.id.buttonMyCreation);
        click(activity, R.id.imgPagerBack);
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void afterASaveShareFragmentSharesTheSavedFileAndGoesHome() throws Exception {
        FragmentClass activity = startApp();
        // Saving from the effect editor leads to the share screen, whose share button offers the
        // file just saved.
        openFromHome(activity, R.id.buttoneffect, photo("edit.png", 120, 160, Color.GREEN));
        save(activity, R.id.imageSaveBase);
        click(activity, R.id.buttonShare);
        assertEquals(savedFiles()[0].getName(), shared(activity));
        click(activity, R.id.buttonHome);
        assertTrue(screen(activity) instanceof HomeFragment);
    }
}
