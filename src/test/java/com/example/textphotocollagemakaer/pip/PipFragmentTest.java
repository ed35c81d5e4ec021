package com.example.textphotocollagemakaer.pip;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
import com.example.textphotocollagemakaer.adapter.FrameAdapter;
import com.example.textphotocollagemakaer.adapter.FrameScaleAdapter;
import com.example.textphotocollagemakaer.dialogs.HomeFragment;
import com.example.textphotocollagemakaer.dialogs.ShareFragment;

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
    private final PipSettings settings = new PipSettings();

    @Test
    public void theFramePickedMovesThePhotoToItsWindowAndGalleryKeepsIt() throws Exception {
        FragmentClass activity = startApp();
        PipFragment pip = (PipFragment) openFromHome(activity, R.id.buttonPIP, photo("pip.png", 240, 320, Color.BLUE));
        View base = activity.findViewById(R.id.relativeTopSizeBase);
        ImageView photo = activity.findViewById(R.id.imgDisplay);
        // Frame 1: the photo's corner in its window, the photo behind away from the frame.
        assertEquals(Color.WHITE, pixel(base, settings.pip0OffsetX + 10, settings.pip0OffsetY + 10));
        assertEquals(Color.BLUE, pixel(base, 10, 690));

        RecyclerView menu = recycler(pip.getView(), BottomAdapter.class);
        tapItem(menu, 1);
        tapItem(recycler(pip.getView(), FrameScaleAdapter.class), 4);
        float scale = 700f / (int) (pip.screenWidth / 0.70428574f);
        assertEquals(settings.pip4OffsetX * scale, photo.getTranslationX(), 0.01f);
        assertEquals(settings.pip4OffsetY * scale, photo.getTranslationY(), 0.01f);
        assertEquals(Color.WHITE, pixel(base, settings.pip4OffsetX + 10, settings.pip4OffsetY + 10));

        tapItem(menu, 0);
        answerPick(activity, photo("pip2.png", 240, 320, Color.RED));
        assertEquals(settings.pip4OffsetX * scale, photo.getTranslationX(), 0.01f);
        assertEquals(Color.RED, pixel(base, settings.pip4OffsetX + 140, settings.pip4OffsetY + 190));
        assertEquals(Color.RED, pixel(base, 10, 690));
    }

    @Test
    public void aBackgroundReplacesOnlyTheBlurBehind() throws Exception {
        FragmentClass activity = startApp();
        PipFragment pip = (PipFragment) openFromHome(activity, R.id.buttonPIP, photo("pip.png", 240, 320, Color.BLUE));
        View back = activity.findViewById(R.id.frameBack);
        Drawable photo = ((ImageView) activity.findViewById(R.id.imgDisplay)).getDrawable();
        int before = ((BitmapDrawable) back.getBackground()).getBitmap().getPixel(10, 690);
        tapItem(recycler(pip.getView(), BottomAdapter.class), 1);
        tapItem(recycler(pip.getView(), FrameAdapter.class), 2);
        assertNotEquals(before, ((BitmapDrawable) back.getBackground()).getBitmap().getPixel(10, 690));
        assertSame(photo, ((ImageView) activity.findViewById(R.id.imgDisplay)).getDrawable());
    }

    @Test
    public void aStickerAndSaveWriteThePictureAndShareIt() throws Exception {
        FragmentClass activity = startApp();
        PipFragment pip = (PipFragment) openFromHome(activity, R.id.buttonPIP, photo("pip.png", 240, 320, Color.BLUE));
        tapItem(recycler(pip.getView(), BottomAdapter.class), 5);
        GridView grid = activity.findViewById(R.id.gridViewGallary);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.stickerPlace)).getChildCount());
        click(activity, R.id.imageSaveBase);
        waitFor(() -> screen(activity) instanceof ShareFragment);
        assertTrue(screen(activity) instanceof ShareFragment);
        Bitmap saved = BitmapFactory.decodeStream(new java.io.FileInputStream(savedFiles()[0]));
        assertEquals(493, saved.getWidth());
        assertEquals(Color.WHITE, saved.getPixel(settings.pip0OffsetX + 10, settings.pip0OffsetY + 10));
    }

    @Test
    public void theBackKeyClosesTheOpenPanelThenGoesHome() throws Exception {
        FragmentClass activity = startApp();
        PipFragment pip = (PipFragment) openFromHome(activity, R.id.buttonPIP, photo("pip.png", 240, 320, Color.BLUE));
        tapItem(recycler(pip.getView(), BottomAdapter.class), 1);
        View panel = activity.findViewById(R.id.relativeShowBackgroundRecycler);
        assertEquals(View.VISIBLE, panel.getVisibility());
        pip.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        pip.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** The adapters give their RecyclerView a new id as they bind: found by its adapter. */
    private static RecyclerView recycler(View view, Class<?> adapterClass) {
        if (view instanceof RecyclerView && adapterClass.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i), adapterClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
