package com.example.textphotocollagemakaer.dialogs;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.filter.ServiceFactory;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;
import com.example.textphotocollagemakaer.views.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditFragmentTest {
    FragmentClass activity;

    private void open(int color) throws Exception {
        activity = startApp();
        assertTrue(openFromHome(activity, R.id.buttoneffect, photo("edit.png", 240, 320, color)) instanceof ImageEditFragment);
    }

    @Test
    public void eachEffectPutsItsOwnFilterOfThePhotoOnScreen() throws Exception {
        open(Color.rgb(100, 150, 200));
        Bitmap original = photoBitmap();
        List<Bitmap> results = new ArrayList<>();
        for (int type = 0; type < 15; type++) {
            tapItem("Effect");
            ViewGroup previews = activity.getFragmentManager().findFragmentByTag("square").getView().findViewById(R.id.layoutFilters);
            assertEquals(15, previews.getChildCount());
            previews.getChildAt(type).performClick();
            idle();
            assertEquals(null, activity.getFragmentManager().findFragmentByTag("square"));
            Bitmap shown = photoBitmap();
            assertTrue("effect " + type, shown.sameAs(ServiceFactory.getService(activity, type).apply(original)));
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
        Bitmap red = photoBitmap();
        assertEquals(Color.RED, red.getPixel(red.getWidth() - 1, red.getHeight() - 1));
        tapItem("Effect");
        ((ViewGroup) activity.getFragmentManager().findFragmentByTag("square").getView().findViewById(R.id.layoutFilters)).getChildAt(2).performClick();
        idle();
        assertTrue(photoBitmap().sameAs(ServiceFactory.getService(activity, 2).apply(red)));

        File letters = photo("letters.png", 100, 100, Color.GREEN);
        tapItem("Text Collage");
        answerPick(activity, letters);
        assertTrue(activity.getFragmentManager().findFragmentByTag("square") instanceof TextImageDialog);
        assertEquals(letters.getAbsolutePath(), ImagePathHolder.squareImagePath);
    }

    @Test
    public void fancyTextAddsTheGlyphStripAsASticker() throws Exception {
        open(Color.BLUE);
        View panel = activity.findViewById(R.id.showFancyTextRelative);
        assertEquals(View.GONE, panel.getVisibility());
        tapItem("Fancy Text");
        assertEquals(View.VISIBLE, panel.getVisibility());

        EditText input = fancyDialog();
        input.setText("abcdefghijkl");
        assertEquals("abcdefghij", input.getText().toString());
        input.setText("hi 2");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(stickerBitmap(0).sameAs(strip("ic_rename", "h_green", "i_green", "blank_image", "num2_green")));

        fancyDialog().setText(" ");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(stickerBitmap(1).sameAs(strip("ic_rename", "a_green", "b_green")));
    }

    @Test
    public void aStickerOfTheChosenTabIsAddedAndBackClosesThePanelFirst() throws Exception {
        open(Color.BLUE);
        View panel = activity.findViewById(R.id.relativeImgRecyclerSticker);
        assertEquals(View.GONE, panel.getVisibility());
        tapItem("Sticker");
        assertEquals(View.VISIBLE, panel.getVisibility());
        tapItem("Love");
        GridView grid = activity.findViewById(R.id.gridViewGallary);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(stickerBitmap(0).sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.love_sticker2)));

        tapItem("Sticker");
        View screen = screen(activity).getView();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(screen(activity) instanceof ImageEditFragment);
        click(activity, R.id.imageBackBase);
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void saveWritesThePhotoAsPngAndShowsIt() throws Exception {
        open(Color.BLUE);
        View base = activity.findViewById(R.id.relativeTopSizeBase);
        click(activity, R.id.imageSaveBase);
        waitFor(() -> screen(activity) instanceof ShareFragment);
        assertEquals(1, savedFiles().length);
        assertTrue(savedFiles()[0].getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeStream(new java.io.FileInputStream(savedFiles()[0]));
        assertEquals(base.getWidth(), saved.getWidth());
        assertEquals(base.getHeight(), saved.getHeight());
        assertEquals(Color.WHITE, saved.getPixel(2, 2));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3));
    }

    private Bitmap photoBitmap() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewPhotoText)).getDrawable()).getBitmap();
    }

    /** Taps the Fancy Text panel's third style and gives the dialog's text field. */
    private EditText fancyDialog() {
        click(activity, R.id.imageFancyButton3);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(dialog, "Create Fancy Text") != null);
        return (EditText) find(dialog, null);
    }

    private Bitmap stickerBitmap(int index) throws Exception {
        Field field = StickerView.class.getDeclaredField("bitmap");
        field.setAccessible(true);
        return (Bitmap) field.get(((ViewGroup) activity.findViewById(R.id.stickerPlace)).getChildAt(index));
    }

    private Bitmap strip(String... names) {
        Bitmap strip = Bitmap.createBitmap(100 * names.length, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strip);
        for (int i = 0; i < names.length; i++) {
            int id = activity.getResources().getIdentifier(names[i], "drawable", activity.getPackageName());
            canvas.drawBitmap(BitmapFactory.decodeResource(activity.getResources(), id), 100 * i, 0, null);
        }
        return strip;
    }

    /** Taps the recycler item labelled label, as a finger does. */
    private void tapItem(String label) {
        View item = find(activity.getWindow().getDecorView(), label);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        RecyclerView recycler = (RecyclerView) item.getParent();
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The shown TextView saying text, or with text null the first EditText. */
    private static View find(View view, String text) {
        if (text == null ? view instanceof EditText : view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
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
