/*
 * Helpers that drive the app inside Robolectric as a user would. startApp clears FileProvider's
 * cached roots, grants storage unless told not to, registers GalleryProvider under GALLERY and
 * launches FragmentClass, so it must run before any other helper. ShadowActivity records the
 * gallery picks and permission requests the app starts; answerPick and answerPermissions answer
 * them through receiveResult. Every action ends in idle(), which advances the main looper, and
 * waitFor polls a condition while the background save tasks run.
 */
package com.example.textphotocollagemakaer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.example.textphotocollagemakaer.dialogs.ShareFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Drives the app as a person would: starts it, answers its gallery picks with photo files, and
 * waits for its screens and save tasks.
 */
public final class TestSupport {
    static final String GALLERY = "test.gallery";

    /** The gallery: a content URI's path is the picked file, served in the "_data" column. */
    public static class GalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort order are ignored: every query yields one row with
            // one column, "_data", holding the URI path, so whoever reads that column gets the
            // picked file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, whatever file it names.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Holds static helpers only.
     */
    private TestSupport() {
    }

    /** Starts the app with storage granted, as Android starts it, and shows Home. */
    public static FragmentClass startApp() {
        return startApp(true);
    }

    public static FragmentClass startApp(boolean storageGranted) {
        // Cleared first, so that when the app shares a file, the FileProvider roots are worked out
        // again for this test's storage directory.
        forgetFileProviderRoots();
        // With storageGranted false, nothing is granted and the app is left to ask;
        // answerPermissions can then answer that request.
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Registered before the activity starts, so the gallery URIs handed back later resolve to
        // GalleryProvider.
        Robolectric.setupContentProvider(GalleryProvider.class, GALLERY);
        FragmentClass activity = Robolectric.buildActivity(FragmentClass.class).setup().get();
        idle();
        return activity;
    }

    /** FileProvider keeps its roots in a static map, but each test has its own external storage. */
    private static void forgetFileProviderRoots() {
        try {
            // sCache is a private static field of FileProvider; if it is absent or cannot be read,
            // the test stops with an AssertionError.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has due, frames and animations included. */
    public static void idle() {
        // Three rounds of 500 ms each, 1.5 s of looper time in all, so that work delayed by up to
        // that long still runs, as does work posted by work from an earlier round.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Waits for a background task (the save tasks) until check holds, running the main looper. */
    public static void waitFor(java.util.function.BooleanSupplier check) throws InterruptedException {
        // At most 200 rounds of a 25 ms real sleep plus idle(). On timeout it returns without
        // failing, so callers must check the condition again.
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** A photo file of one colour, with a white square in its top left quarter. */
    public static File photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The white rectangle covers the first quarter of the width and of the height: for a
        // 400x200 photo it is 100x50 at the origin.
        new Canvas(bitmap).drawRect(0, 0, width / 4f, height / 4f, whitePaint());
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so the pixel colours read back exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static android.graphics.Paint whitePaint() {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.WHITE);
        return paint;
    }

    /** Answers the gallery pick the activity started last with file. */
    public static void answerPick(Activity activity, File file) {
        ShadowActivity shadow = shadowOf(activity);
        // Taking the next started request consumes it, so each pick is answered once and a later
        // call needs a new pick.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("no gallery pick was started");
        }
        // Passing request.intent back routes the result to that request's code.
        shadow.receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + GALLERY + file.getAbsolutePath())));
        idle();
    }

    /** Answers the permission request the activity started last, as the system dialog does. */
    public static void answerPermissions(Activity activity, int... grants) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // Echoes the permission names the app asked for, paired in order with grants
        // (PERMISSION_GRANTED or PERMISSION_DENIED per name), in the shape of a system permission
        // result. Unlike answerPick, it expects a request to be pending.
        String[] names = request.intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
        idle();
    }

    /** The screen in R.id.container. */
    public static Fragment screen(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a Home tool button and picks photo: the screen it opens. */
    public static Fragment openFromHome(FragmentClass activity, int buttonId, File photo) {
        // The idle lets the button's pick start before answerPick looks for it; the returned
        // screen is whatever the pick result put in the container.
        activity.findViewById(buttonId).performClick();
        idle();
        answerPick(activity, photo);
        return screen(activity);
    }

    public static void click(Activity activity, int id) {
        // Looked up in the whole activity window; an id that is not there ends in a
        // NullPointerException.
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Whether a shown TextView (a snackbar's, say) says text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the text of any CharSequence, spans included. A matching TextView
        // counts only if it and all its ancestors are visible, and a hidden match does not stop
        // the search of its siblings.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The files in the "Text Fun" folder the save tasks write. */
    public static File[] savedFiles() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Text Fun").listFiles();
        // A missing folder, for which listFiles gives null, reads as no files.
        return files == null ? new File[0] : files;
    }

    /** Taps the item at position of a shown RecyclerView, as a finger does. */
    public static void tapItem(androidx.recyclerview.widget.RecyclerView recycler, int position) {
        // The list is scrolled and laid out first, because findViewByPosition returns only
        // attached items.
        recycler.scrollToPosition(position);
        idle();
        View item = recycler.getLayoutManager().findViewByPosition(position);
        // The item's left and top are relative to the RecyclerView, which are the coordinates
        // dispatchTouchEvent expects. A down and an up at one point with no delay form a single
        // tap, which RecyclerItemClickListener's GestureDetector reports.
        touch(recycler, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** Drags a shown SeekBar's thumb to progress and lets go, as a finger does. */
    public static void slide(android.widget.SeekBar seekBar, int progress) {
        // Maps progress into the track between the paddings: a width of 300, paddings of 20 and
        // 20, a max of 100 and a progress of 50 give x = 20 + 260 * 0.5 = 150.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight())
                * (float) progress / seekBar.getMax();
        touch(seekBar, x, seekBar.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    }

    /** Sends view one touch event for each action, all at (x, y). */
    public static void touch(View view, float x, float y, int... actions) {
        // One shared down time ties the events into a single gesture; each event is recycled after
        // dispatch.
        long downTime = SystemClock.uptimeMillis();
        for (int action : actions) {
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * The shown screen's RecyclerView whose adapter is of adapterClass. The app's adapters give
     * their RecyclerView a new id as they bind, so it cannot be found by its layout id.
     */
    public static androidx.recyclerview.widget.RecyclerView recycler(Activity activity, Class<?> adapterClass) {
        // Breadth-first from the screen's root view; isInstance also matches subclasses of
        // adapterClass.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(screen(activity).getView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof androidx.recyclerview.widget.RecyclerView
                    && adapterClass.isInstance(((androidx.recyclerview.widget.RecyclerView) view).getAdapter())) {
                return (androidx.recyclerview.widget.RecyclerView) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no RecyclerView with a " + adapterClass.getSimpleName());
    }

    /** Presses Back on the shown screen: the screens listen for the key's release on their view. */
    public static void backKey(Activity activity) {
        // Only the key release is sent, straight to the screen's view; ShareFragment, for one,
        // acts on ACTION_UP with KEYCODE_BACK.
        screen(activity).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Taps a screen's save button and waits for the Share screen its save task opens. */
    public static void save(Activity activity, int buttonId) throws InterruptedException {
        click(activity, buttonId);
        // waitFor returns quietly on timeout, hence the check below.
        waitFor(() -> screen(activity) instanceof ShareFragment);
        if (!(screen(activity) instanceof ShareFragment)) {
            throw new AssertionError("the save did not open Share");
        }
    }

    /**
     * Taps a screen's save button while a plain file stands where the "Text Fun" folder goes, so
     * the PNG can't be written: the screen must say so and stay, with no Share screen.
     */
    public static void saveFails(Activity activity, int buttonId) throws Exception {
        File blocker = new File(Environment.getExternalStorageDirectory(), "Text Fun");
        // createNewFile fails when anything is already at that path, so this must run before any
        // save in the test.
        if (!blocker.createNewFile()) {
            throw new AssertionError("the folder is there already");
        }
        Fragment editor = screen(activity);
        click(activity, buttonId);
        // Waits for the failure message while the plain file still blocks the folder.
        waitFor(() -> shows(activity, "Image not saved"));
        // Removed before the check, so the blocker is gone whether or not the assertion below
        // passes.
        blocker.delete();
        // The same fragment instance must still be in the container.
        if (!shows(activity, "Image not saved") || screen(activity) != editor) {
            throw new AssertionError("a failed save was not reported, or left the editor");
        }
    }

    /** A saved PNG, read from a stream: BitmapFactory.decodeFile fails under this JDK. */
    public static Bitmap decode(File file) throws java.io.IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            // try-with-resources closes the stream; decodeStream gives null for a file that is not
            // an image.
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The bitmap view shows, or null while it shows none. */
    public static Bitmap bitmap(ImageView view) {
        // Expects the drawable, when there is one, to be a BitmapDrawable, as setImageBitmap sets.
        return view.getDrawable() == null ? null : ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The bitmap the screen's photo view, R.id.imageViewPhotoText, shows. */
    public static Bitmap photoShown(Activity activity) {
        return bitmap(activity.findViewById(R.id.imageViewPhotoText));
    }

    /** view drawn into a new bitmap of its size. */
    public static Bitmap drawn(View view) {
        // The view must be laid out first: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Taps the sticker at position in the shown sticker grid. */
    public static void pickSticker(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridViewGallary);
        // getChildAt counts the grid's attached children from the first visible one, so position
        // must be on screen with the grid scrolled to its top.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** The first EditText in view's tree: the app's dialogs build theirs in code, with no id. */
    public static EditText editText(View view) {
        // Depth-first in child order; gives null when the tree has no EditText.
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

    /** Types text into the AlertDialog shown last (the Fancy Text dialog) and taps its OK. */
    public static void typeInDialog(String text) {
        // The latest dialog must be an androidx AlertDialog containing an EditText; clicking the
        // positive button runs the dialog's OK handler.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A Fancy Text glyph strip: the drawables' 100x100 tiles in a row. */
    public static Bitmap strip(int... drawables) {
        // Each drawable is drawn at its decoded size at x = 100 * i: three drawables give a
        // 300x100 strip with tiles at x 0, 100 and 200.
        Bitmap strip = Bitmap.createBitmap(100 * drawables.length, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strip);
        for (int i = 0; i < drawables.length; i++) {
            canvas.drawBitmap(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawables[i]), 100 * i, 0, null);
        }
        return strip;
    }
}
