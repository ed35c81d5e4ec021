package com.example.textphotocollagemakaer.fragments;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.dialogs.ShareFragment;
import com.example.textphotocollagemakaer.views.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextCollageFragmentTest {
    private static final int BACKGROUND = 1, ADD_PHOTO = 2, ADJUST_BLUR = 5;

    private static FragmentClass openWithBluePhoto() throws Exception {
        FragmentClass activity = startApp();
        openFromHome(activity, R.id.buttonFreeCollage, photo("blue.png", 240, 320, Color.BLUE));
        return activity;
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Taps the item at position of the recycler that is child index of the view with id (the
     * adapters give each recycler the id of its view type, so recyclers are found by place).
     */
    private static void tap(FragmentClass activity, int id, int index, int position) {
        ViewGroup parent = id == 0 ? (ViewGroup) screen(activity).getView() : activity.findViewById(id);
        RecyclerView recycler = (RecyclerView) parent.getChildAt(index < 0 ? parent.getChildCount() - 1 : index);
        recycler.scrollToPosition(position);
        idle();
        View item = recycler.getLayoutManager().findViewByPosition(position);
        touch(recycler, (item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f);
    }

    private static void menu(FragmentClass activity, int position) {
        tap(activity, 0, -1, position);
    }

    /** Opens Adjust Blur and lets the bar go at progress. */
    private static void blur(FragmentClass activity, int progress) {
        menu(activity, ADJUST_BLUR);
        SeekBar bar = activity.findViewById(R.id.seekbarBlur);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        touch(bar, bar.getPaddingLeft() + track * progress / (float) bar.getMax(), bar.getHeight() / 2f);
    }

    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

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

    @Test
    public void aBackgroundImageThenTheBarAtZeroShowsThatBackground() throws Exception {
        FragmentClass activity = openWithBluePhoto();
        menu(activity, BACKGROUND);
        tap(activity, R.id.relativeShowBackgroundRecycler, 1, 1);
        blur(activity, 0);
        Bitmap background = BitmapFactory.decodeResource(activity.getResources(), R.drawable.big_bg2);
        assertEquals(background.getPixel(background.getWidth() / 2, background.getHeight() / 2),
                centre(activity.findViewById(R.id.relativeTopSizeBase)));
    }

    @Test
    public void aColourThenABlurKeepsTheColour() throws Exception {
        FragmentClass activity = openWithBluePhoto();
        menu(activity, BACKGROUND);
        tap(activity, R.id.relativeShowBackgroundRecycler, 0, 2);
        blur(activity, 10);
        assertEquals(activity.getResources().getIntArray(R.array.color)[2],
                centre(activity.findViewById(R.id.relativeTopSizeBase)));
    }

    @Test
    public void saveWritesThePngAndOpensShare() throws Exception {
        FragmentClass activity = openWithBluePhoto();
        View collage = activity.findViewById(R.id.relativeTopSizeBase);
        click(activity, R.id.imageSaveBase);
        waitFor(() -> screen(activity) instanceof ShareFragment);
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        byte[] bytes = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(collage.getWidth(), png.getWidth());
        assertEquals(Color.BLUE, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertTrue(screen(activity) instanceof ShareFragment);
    }
}
