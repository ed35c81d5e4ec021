package com.example.textphotocollagemakaer.dialogs;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.views.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FancyTextFragmentTest {
    private static final int GALLERY = 0, BACKGROUND = 1, FANCY_TEXT = 2, BLUR = 3, STICKER = 4, ROTATION = 5;

    private static FragmentClass open() throws Exception {
        FragmentClass activity = startApp();
        openFromHome(activity, R.id.buttonFancyText, photo("fancy.png", 240, 320, Color.BLUE));
        assertTrue(screen(activity) instanceof FancyTextFragment);
        return activity;
    }

    /** The recycler showing adapter (the adapters give their recycler a new id). */
    private static RecyclerView recycler(View view, RecyclerView.Adapter<?> adapter) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == adapter) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps item position of the recycler showing adapter, as a finger does. */
    private static void tap(Activity activity, RecyclerView.Adapter<?> adapter, int position) {
        RecyclerView recycler = recycler(screen(activity).getView(), adapter);
        recycler.scrollToPosition(position);
        idle();
        View item = recycler.getLayoutManager().findViewByPosition(position);
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static FancyTextFragment fragment(Activity activity) {
        return (FancyTextFragment) screen(activity);
    }

    /** Fancy Text, the style button, then text in the dialog: the sticker it adds. */
    private static StickerView addFancyText(Activity activity, int button, String text) {
        tap(activity, fragment(activity).bottomMenuAdapter, FANCY_TEXT);
        click(activity, button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ViewGroup stickers = activity.findViewById(R.id.stickerPlace);
        return (StickerView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aStyleButtonTurnsTheTextIntoAStickerOfThatStylesGlyphs() throws Exception {
        FragmentClass activity = open();
        StickerView sticker = addFancyText(activity, R.id.imageFancyButton5, " ok ");

        Bitmap expected = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(expected);
        int[] pieces = {R.drawable.ic_rename, R.drawable.o_purple, R.drawable.k_purple};
        for (int i = 0; i < pieces.length; i++) {
            canvas.drawBitmap(BitmapFactory.decodeResource(activity.getResources(), pieces[i]), 100 * i, 0, null);
        }
        assertTrue(expected.sameAs(ReflectionHelpers.getField(sticker, "bitmap")));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.stickerPlace)).getChildCount());
    }

    @Test
    public void aBackgroundImageOrColourReplacesThePhotoAndIsSavedUnderTheSticker() throws Exception {
        FragmentClass activity = open();
        addFancyText(activity, R.id.imageFancyButton1, "ab");
        tap(activity, fragment(activity).bottomMenuAdapter, BACKGROUND);
        tap(activity, fragment(activity).backgroundAdapter, 29);
        Bitmap background = BitmapFactory.decodeResource(activity.getResources(), R.drawable.big_bg30);
        assertEquals(background.getPixel(32, 32), photoShown(activity).getPixel(32, 32));
        tap(activity, fragment(activity).colorAdapter, 2);
        click(activity, R.id.imageSaveBase);
        waitFor(() -> screen(activity) instanceof ShareFragment);

        assertTrue(screen(activity) instanceof ShareFragment);
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int colour = activity.getResources().getIntArray(R.array.color)[2];
        assertEquals(colour, png.getPixel(2, 2));
        assertEquals(colour, png.getPixel(png.getWidth() - 3, png.getHeight() - 3));
        boolean sticker = false;
        for (int x = 0; x < png.getWidth(); x++) {
            sticker |= png.getPixel(x, png.getHeight() / 2) != colour;
        }
        assertTrue(sticker);
    }

    @Test
    public void aPickedPhotoReplacesTheBaseAndRotationTurnsIt() throws Exception {
        FragmentClass activity = open();
        tap(activity, fragment(activity).bottomMenuAdapter, GALLERY);
        answerPick(activity, photo("red.png", 100, 200, Color.RED));
        Bitmap shown = photoShown(activity);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1));
        int width = shown.getWidth(), height = shown.getHeight();
        tap(activity, fragment(activity).bottomMenuAdapter, ROTATION);
        shown = photoShown(activity);
        assertEquals(height, shown.getWidth());
        assertEquals(width, shown.getHeight());
        assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() - 1, 0));
    }

    private static Bitmap photoShown(Activity activity) {
        ImageView photo = activity.findViewById(R.id.imageViewPhotoText);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    @Test
    public void aStickerOfTheChosenTabIsAdded() throws Exception {
        FragmentClass activity = open();
        FancyTextFragment fragment = fragment(activity);
        tap(activity, fragment.bottomMenuAdapter, STICKER);
        tap(activity, fragment.textCategoryAdapter, 1);
        GridView grid = activity.findViewById(R.id.gridViewGallary);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        idle();
        Bitmap love = BitmapFactory.decodeResource(activity.getResources(), fragment.stickerResources.loveStickers[2]);
        assertTrue(love.sameAs(ReflectionHelpers.getField(fragment.selectedSticker, "bitmap")));
        assertEquals(View.GONE, activity.findViewById(R.id.relativeImgRecyclerSticker).getVisibility());
    }

    @Test
    public void theBackKeyClosesAnOpenPanelFirstThenGoesHome() throws Exception {
        FragmentClass activity = open();
        tap(activity, fragment(activity).bottomMenuAdapter, BLUR);
        View panel = activity.findViewById(R.id.relativeShowBlurSeekRecycler);
        assertEquals(View.VISIBLE, panel.getVisibility());
        View root = screen(activity).getView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(screen(activity) instanceof FancyTextFragment);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(screen(activity) instanceof HomeFragment);
    }
}
