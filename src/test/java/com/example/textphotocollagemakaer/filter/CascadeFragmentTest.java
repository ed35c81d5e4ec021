/*
 * Covers the cascade screen opened from home's cascade button: five layered views around the sharp
 * photo, dragging and pinching the photo, a seek bar that sets how many layers show, frame choice
 * and saving. Gestures are checked through the photo's image matrix values read before and after
 * the MotionEvents. The bottom menu and the frame list are driven with tapItem on their recyclers.
 */
package com.example.textphotocollagemakaer.filter;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
import com.example.textphotocollagemakaer.adapter.FrameScaleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CascadeFragmentTest {

    @Test
    public void layersLevelFrameAndSave() throws Exception {
        FragmentClass activity = startApp();
        assertTrue(openFromHome(activity, R.id.buttonCascade, photo("cascade.png", 300, 400, Color.RED)) instanceof CascadeFragment);

        // Five blurred layers, each smaller than the one before, round the sharp photo.
        ViewGroup layers = activity.findViewById(R.id.relativeTopCas);
        // The layout widths shrink from layer to layer, and the photo view is narrower still than
        // the last layer.
        assertEquals(5, layers.getChildCount());
        for (int i = 1; i < 5; i++) {
            assertTrue(layers.getChildAt(i).getLayoutParams().width < layers.getChildAt(i - 1).getLayoutParams().width);
        }
        ImageView photoView = activity.findViewById(R.id.imageViewPhotoText);
        assertTrue(photoView.getWidth() < layers.getChildAt(4).getWidth());

        // One finger drags the sharp photo.
        float[] before = new float[9];
        float[] after = new float[9];
        photoView.getImageMatrix().getValues(before);
        // Moving the finger from (10, 10) to (30, 25) must shift the matrix translation by exactly
        // (20, 15), within 0.01.
        touch(photoView, 10, 10, MotionEvent.ACTION_DOWN);
        touch(photoView, 30, 25, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        photoView.getImageMatrix().getValues(after);
        assertEquals(20f, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01f);
        assertEquals(15f, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01f);
        // Two fingers moving twice as far apart zoom it twice as large.
        long down = android.os.SystemClock.uptimeMillis();
        // The first finger goes down at (40, 40), and the second joins 60 pixels away, its index
        // set by the pointer-index shift. Moving the second to 120 away doubles the distance, so
        // MSCALE_X must double; before is reused to hold the zoomed values.
        photoView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 40, 0));
        fingers(photoView, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60);
        fingers(photoView, down, MotionEvent.ACTION_MOVE, 120);
        photoView.getImageMatrix().getValues(before);
        assertEquals(2f * after[Matrix.MSCALE_X], before[Matrix.MSCALE_X], 0.01f);

        RecyclerView menu = recycler(activity, BottomAdapter.class);
        // Menu item 3 brings up seekbarCascade; at progress 1, two of the five layers stay
        // visible.
        tapItem(menu, 3);
        slide((SeekBar) activity.findViewById(R.id.seekbarCascade), 1);
        int shown = 0;
        for (int i = 0; i < 5; i++) {
            shown += layers.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(2, shown);

        // Change Shape, then a frame: the frame view shows the frame blended with the background.
        tapItem(menu, 0);
        // Item 0, Change Shape, opens the frame list; no frame is drawn until one is picked.
        ImageView frameView = activity.findViewById(R.id.imageViewDFrameFrame);
        assertNull(frameView.getDrawable());
        RecyclerView frames = recycler(activity, FrameScaleAdapter.class);
        tapItem(frames, 1);
        ImageView thumbnail = frames.getLayoutManager().findViewByPosition(1).findViewById(R.id.imageView1);
        // The chosen thumbnail is marked with the md_light_blue_200 background.
        assertEquals(activity.getColor(R.color.md_light_blue_200), ((ColorDrawable) thumbnail.getBackground()).getColor());
        // The frame bitmap arrives later, so the test polls; its width matches the photo view's
        // layout width.
        waitFor(() -> frameView.getDrawable() != null);
        Bitmap frame = bitmap(frameView);
        assertEquals(photoView.getLayoutParams().width, frame.getWidth());

        save(activity, R.id.imageSaveBase);
        assertEquals(1, savedFiles().length);
        assertNotNull(decode(savedFiles()[0]));
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStays() throws Exception {
        FragmentClass activity = startApp();
        openFromHome(activity, R.id.buttonCascade, photo("cascade.png", 300, 400, Color.RED));
        saveFails(activity, R.id.imageSaveBase);
    }

    /** Two fingers on view: the first at (40, 40), the second at (40 + apart, 40). */
    private static void fingers(View view, long down, int action, float apart) {
        // Pointer ids 0 and 1. The trailing arguments give meta and button state 0, x and y
        // precision 1, and device, edge flags, source and flags all 0.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 40;
        coords[0].y = 40;
        coords[1].x = 40 + apart;
        coords[1].y = 40;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
