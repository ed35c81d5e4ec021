/*
 * Shows a picked photo, blurred, inside a container sized to fit the screen. The user can switch
 * that backdrop to a bundled image or a solid colour, change the blur strength, rotate it, and
 * place sticker views on top, then save the container as a PNG file. onCreate builds the adapters,
 * and onCreateView wires the views in a fixed order. A bottom menu then dispatches by position to
 * the panels and actions. currentBitmap holds the unblurred source that the blur slider, rotation
 * and background picker read and replace, while blurRadius carries the last slider value into
 * later redraws.
 */
package com.example.textphotocollagemakaer.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
import com.example.textphotocollagemakaer.adapter.ColorAdapter;
import com.example.textphotocollagemakaer.adapter.FrameScaleAdapter;
import com.example.textphotocollagemakaer.adapter.ImageGridAdapter;
import com.example.textphotocollagemakaer.adapter.StickerAdapter;
import com.example.textphotocollagemakaer.views.StickerView;
import com.example.textphotocollagemakaer.utils.BitmapCallback;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;
import com.example.textphotocollagemakaer.utils.PermissionChecker;
import com.example.textphotocollagemakaer.utils.RecyclerItemClickListener;
import com.example.textphotocollagemakaer.utils.StickerResources;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class PhotoTextFragment extends Fragment {
    /**
     * Unblurred source image. The view only shows blurred copies of it, so each redraw blurs again
     * from this bitmap. It becomes null when a colour background is chosen.
     */
    Bitmap currentBitmap = null;
    /**
     * Drawable ids of the bundled backgrounds, filled in onCreate. Positions in the background
     * list and bgIndex both index this array.
     */
    public Integer[] imageRes = new Integer[0];
    StickerAdapter textAdapter;
    BottomAdapter menuAdapter;
    RelativeLayout bgLayout;
    /**
     * Position of the last chosen bundled background. The blur slider reads it while isCustomBg is
     * set, to decode that drawable again.
     */
    int bgIndex;
    int[] colors;
    ColorAdapter colorAdapter;
    FrameScaleAdapter imageAdapter;
    ImageView imageView;
    RelativeLayout topSizeLayout;
    /**
     * Last blur radius, starting at 25 to match the slider's initial progress. The slider stores
     * values from 0 up to 25. Other callers pass whatever is stored to blurBitmap, which returns
     * an unblurred copy for 0.
     */
    int blurRadius = 25;
    ImageGridAdapter gridAdapter;
    ArrayList<Bitmap> bitmapHistory = new ArrayList<>();
    /**
     * True while a bundled background is shown, so the blur slider decodes imageRes[bgIndex]
     * instead of using currentBitmap. Loading a photo or picking a colour clears it.
     */
    boolean isCustomBg = false;
    /**
     * Decides what the next gallery pick becomes: false replaces the backdrop photo, true opens
     * the text image dialog, whose result is added as a sticker. The bottom menu sets it before
     * the pick starts.
     */
    boolean squareMode = false;
    public Integer[] menuIcons = new Integer[0];
    /**
     * Index of the sticker category last tapped. Values 0 to 4 pick the food, love, text, smile
     * and fun arrays, both for the grid adapter and for the grid click lookup.
     */
    int stickerCategory = 0;
    RecyclerView stickerRecycler;
    RecyclerView imageRecycler;

    /**
     * Sticker views in the order they were added, kept alongside the children of stickerPlace.
     * Delete removes a view from both.
     */
    public ArrayList<View> stickerViews;
    /**
     * The sticker currently in edit mode. It is null until the first sticker is added, so callers
     * outside addSticker check for null.
     */
    public StickerView activeSticker;
    private GridView gridView;
    /**
     * Column width in pixels, computed by setupGrid from the screen width.
     */
    private int gridItemSize;
    /**
     * Path of the last written PNG. SaveImageTask sets it on its background thread, and
     * showSavedImage clears it after passing it on.
     */
    String savedPath;
    RelativeLayout stickerPlace;
    RelativeLayout stickerLayout;
    RelativeLayout blurLayout;
    Animation leftInAnim;
    Animation slideUpAnim;
    StickerResources stickerResources;

    /**
     * Lays out four fixed-width columns with equal gaps. Five gaps of 8dp (two paddings and three
     * inner spacings) are taken off the screen width, and the rest is split four ways. At density
     * 3 on a 1080 px screen, spacing is 24 px and each column is (1080 - 120) / 4 = 240 px. Any
     * exception leaves the grid with its layout defaults.
     */
    private void setupGrid() {
        try {
            // The spacing is in dp, so it scales with density.
            float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, this.getResources().getDisplayMetrics());
            this.gridItemSize = (int)(((float)this.getScreenWidth() - 5.0F * spacing) / 4.0F);
            this.gridView.setNumColumns(4);
            this.gridView.setColumnWidth(this.gridItemSize);
            // No stretching keeps the computed column width exactly.
            this.gridView.setStretchMode(GridView.NO_STRETCH);
            this.gridView.setPadding((int)spacing, (int)spacing, (int)spacing, (int)spacing);
            this.gridView.setHorizontalSpacing((int)spacing);
            this.gridView.setVerticalSpacing((int)spacing);
        }catch (Exception ignored){
        }
    }

    /**
     * Wraps the bitmap in a new StickerView, adds it to stickerPlace and stickerViews, and makes
     * it the active sticker, so only it shows edit handles. The listener keeps the list and the
     * layout in step when the view asks to be moved forward, deleted or selected.
     */
    public void addSticker(Bitmap bitmap) {
        final StickerView sticker = new StickerView(this.getActivity());
        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onBringToFront(StickerView stickerView) {
                // The insertion index is evaluated before remove runs, because Java evaluates
                // arguments left to right, so the view lands at the end of the list. With [a, b,
                // c] and a brought forward, the index is 2; removing a leaves [b, c], and adding
                // at 2 gives [b, c, a]. A view not in the list gives index -1, whose remove throws
                // and is swallowed. Only stickerViews is reordered here; stickerPlace is not
                // touched.
                int index = PhotoTextFragment.this.stickerViews.indexOf(stickerView);
                if (index != PhotoTextFragment.this.stickerViews.size()) {
                    try {
                        PhotoTextFragment.this.stickerViews.add(PhotoTextFragment.this.stickerViews.size() - 1, PhotoTextFragment.this.stickerViews.remove(index));
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onDelete() {
                // sticker is captured from the enclosing call, so each listener removes exactly
                // the view it was created for, from both the list and the layout.
                PhotoTextFragment.this.stickerViews.remove(sticker);
                PhotoTextFragment.this.stickerPlace.removeView(sticker);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                PhotoTextFragment fragment = PhotoTextFragment.this;
                // Moves edit mode from the previous sticker to the tapped one. Any sticker that
                // can fire this was added through addSticker, which had already set activeSticker.
                fragment.activeSticker.setInEdit(false);
                fragment.activeSticker = stickerView;
                stickerView.setInEdit(true);
            }
        });
        // The sticker fills its parent, centred vertically and horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The view joins the layout before setActiveSticker runs, so the newly active sticker is
        // already attached when edit mode is switched on.
        this.stickerPlace.addView(sticker, params);
        this.stickerViews.add(sticker);
        this.setActiveSticker(sticker);
        // Both invalidates force a redraw, so the new sticker and its edit handles show at once.
        this.stickerPlace.invalidate();
        this.activeSticker.invalidate();
    }

    @SuppressLint({"NewApi"})
    public Bitmap blurBitmap(Bitmap source, float radius) {
        if (source == null) {
            return null;
        } else {
            // The copy is made mutable so the output allocation can write the blurred pixels back
            // into it.
            Bitmap result = source.copy(source.getConfig(), true);
            try {
                RenderScript script = RenderScript.create(getActivity());
                Allocation input = Allocation.createFromBitmap(script, source);
                Allocation output = Allocation.createFromBitmap(script, result);
                // U8_4 is four unsigned bytes per pixel, matching ARGB_8888 bitmaps.
                ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
                blur.setRadius(radius);
                blur.setInput(input);
                blur.forEach(output);
                output.copyTo(result);
                script.destroy();
            } catch (Exception e) {
            }
            return result;
        }
    }

    /**
     * Binds the horizontal menu list and maps each tap, by position, to an action. Most cases hide
     * the panels they don't own, so at most one of the sticker, background and blur panels stays
     * open.
     */
    void setupBottomMenu(View root) {
        RecyclerView bottom = root.findViewById(R.id.my_recycler_Bottom);
        bottom.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        bottom.setHasFixedSize(true);
        bottom.setAdapter(menuAdapter);
        bottom.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions follow the order of menuTitles and menuIcons in onCreate. If that
                // order changes, these cases must change with it.
                switch (position) {
                    // Gallery: with squareMode false, the picked image replaces the backdrop
                    // photo.
                    case 0:
                        stickerLayout.setVisibility(View.GONE);
                        squareMode = false;
                        checkStoragePermission();
                        bgLayout.setVisibility(View.GONE);
                        blurLayout.setVisibility(View.GONE);
                        return;
                    // Background: toggles the background panel, with an animation for both opening
                    // and closing.
                    case 1:
                        stickerLayout.setVisibility(View.GONE);
                        blurLayout.setVisibility(View.GONE);
                        if (bgLayout.getVisibility() == View.VISIBLE) {
                            bgLayout.startAnimation(leftInAnim);
                            bgLayout.setVisibility(View.GONE);
                        } else {
                            bgLayout.startAnimation(slideUpAnim);
                            bgLayout.setVisibility(View.VISIBLE);
                        }
                        return;
                    // Text Collage: with squareMode true, the picked image goes through the text
                    // image dialog and comes back as a sticker.
                    case 2:
                        stickerLayout.setVisibility(View.GONE);
                        squareMode = true;
                        bitmapHistory.clear();
                        checkStoragePermission();
                        blurLayout.setVisibility(View.GONE);
                        bgLayout.setVisibility(View.GONE);
                        bitmapHistory.clear();
                        return;
                    // Adjust Blur: toggles the blur panel; only opening is animated.
                    case 3:
                        stickerLayout.setVisibility(View.GONE);
                        if (blurLayout.getVisibility() == View.VISIBLE) {
                            blurLayout.setVisibility(View.GONE);
                        } else {
                            blurLayout.startAnimation(slideUpAnim);
                            blurLayout.setVisibility(View.VISIBLE);
                        }
                        bgLayout.setVisibility(View.GONE);
                        return;
                    // Sticker: toggles the category and grid panel, animating both ways.
                    case 4:
                        if (stickerLayout.getVisibility() == View.VISIBLE) {
                            stickerLayout.startAnimation(leftInAnim);
                            stickerLayout.setVisibility(View.GONE);
                        } else {
                            stickerLayout.startAnimation(slideUpAnim);
                            stickerLayout.setVisibility(View.VISIBLE);
                        }
                        blurLayout.setVisibility(View.GONE);
                        bgLayout.setVisibility(View.GONE);
                        return;
                    // Rotation: turns currentBitmap by 90 degrees and shows it blurred at the
                    // stored radius. rotateBitmap recycles the old bitmap when it makes a new one,
                    // so currentBitmap must be reassigned at once. With a colour background,
                    // currentBitmap is null; both calls then return null and the image is cleared.
                    case 5:
                        stickerLayout.setVisibility(View.GONE);
                        try {
                            Bitmap bitmap = rotateBitmap(currentBitmap, 90);
                            currentBitmap = bitmap;
                            imageView.setImageBitmap(blurBitmap(bitmap, blurRadius));
                            blurLayout.setVisibility(View.GONE);
                            bgLayout.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                        return;
                    default:
                        return;
                }
            }
        }));
    }

    /**
     * Loads the file at path either as the new backdrop or, in square mode, into the text image
     * dialog. A missing file shows "File not found", and a zero-length file shows "Image not
     * available". The toast is created up front and only its text changes between these two cases.
     */
    void loadImage(String path) {
        File file = new File(path);
        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);
        if (file.exists()) {
            if (file.length() != 0) {
                if (squareMode) {
                    // The path is placed in ImagePathHolder.squareImagePath before the dialog is
                    // shown. The dialog's callback then adds the bitmap it returns as a sticker.
                    ImagePathHolder.squareImagePath = path;
                    TextImageDialog dialog = new TextImageDialog();
                    dialog.resultListener = new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            PhotoTextFragment.this.addSticker(bitmap);
                        }
                    };
                    dialog.show(getFragmentManager(), "square");
                    return;
                } else {
                    isCustomBg = false;
                    ImagePathHolder.imagePath = path;
                    currentBitmap = scaleToScreen(decodeImageFile(path));
                    // The container is resized to the image's aspect ratio, so the blurred image
                    // and any stickers share the same bounds.
                    Point point = calcFitSize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());
                    topSizeLayout.getLayoutParams().width = point.x;
                    topSizeLayout.getLayoutParams().height = point.y;
                    // Clearing the resource and background colour leaves only the new blurred
                    // bitmap visible.
                    imageView.setImageResource(0);
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                    imageView.setImageBitmap(blurBitmap(currentBitmap, blurRadius));
                    topSizeLayout.setBackgroundColor(Color.TRANSPARENT);
                    return;
                }
            }
            toast.setText("Image not available");
        }
        toast.show();
    }

    /**
     * Below API 23, permissions are granted at install, so the picker opens directly. Otherwise a
     * request is made with code 3, which onRequestPermissionsResult answers by opening the picker
     * once it is granted.
     */
    void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < 23 || this.getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            this.pickImage();
        } else if (this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * Decodes the file at full size as ARGB_8888, then turns it upright by its EXIF orientation.
     * If the EXIF read or rotation fails, the unrotated bitmap is kept. If opening or decoding
     * fails, null is returned.
     */
    public Bitmap decodeImageFile(String path) {
        try {
            File file = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap;
            try (FileInputStream input = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(input, null, options);
            }

            try {
                // Only the three pure rotations turn the image upright. Every other value,
                // including the default ORIENTATION_UNDEFINED, leaves an identity matrix.
                int orientation = (new ExifInterface(path)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90.0F);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180.0F);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270.0F);
                    Log.d("EXIF", "Exif: " + orientation);
                }

                // The filter flag smooths the rotated pixels. With an identity matrix,
                // createBitmap may hand back the same bitmap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The cast means context must be an AppCompatActivity. The metrics are those of the default
     * display.
     */
    public DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((AppCompatActivity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Returns the default display's width in pixels. Display.getSize is tried first, with the
     * older getWidth and getHeight as a fallback where that method is absent.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();

        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }

        return point.x;
    }

    // Fits the given size to the screen width, keeping three action bar heights free vertically.
    public Point calcFitSize(Context context, float width, float height) {
        float fitWidth = 0.0F;
        float fitHeight = 0.0F;
        DisplayMetrics metrics = this.getDisplayMetrics(context);
        TypedValue value = new TypedValue();
        // If the theme has no actionBarSize attribute, this block is skipped and (0, 0) is
        // returned. Example on a 1080 x 1920 screen with a 168 px action bar: the height limit is
        // 1920 - 504 = 1416. A 4000 x 3000 image gives 1080 x 810, which fits. A 3000 x 4000 image
        // first gives 1080 x 1440, which is over the limit, so it becomes 1062 x 1416.
        if (this.getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            int actionBarSize = TypedValue.complexToDimensionPixelSize(value.data, this.getResources().getDisplayMetrics());
            float ratio = width / height;
            fitWidth = (float) metrics.widthPixels;
            fitHeight = fitWidth / ratio;
            int screenHeight = metrics.heightPixels;
            if (fitHeight > (float) screenHeight - 3.0F * (float) actionBarSize) {
                fitHeight = (float) screenHeight - 3.0F * (float) actionBarSize;
                fitWidth = fitHeight * ratio;
            }
        }

        return new Point((int) fitWidth, (int) fitHeight);
    }

    /**
     * Looks up the image views and decodes the photo at ImagePathHolder.imagePath, so that path
     * must be set before this fragment creates its view. The initial radius 25 matches blurRadius.
     * It also wires the save button, tap-to-deselect on the photo, and a back button that swaps in
     * HomeFragment.
     */
    void initViews(View root) {
        stickerPlace = root.findViewById(R.id.stickerPlace);
        topSizeLayout = root.findViewById(R.id.relativeTopSizeBase);
        imageView = root.findViewById(R.id.imageViewPhotoText);
        currentBitmap = scaleToScreen(decodeImageFile(ImagePathHolder.imagePath));

        Point point = calcFitSize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());

        topSizeLayout.getLayoutParams().width = point.x;
        topSizeLayout.getLayoutParams().height = point.y;
        imageView.setImageBitmap(blurBitmap(currentBitmap, 25));
        root.findViewById(R.id.imageSaveBase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoTextFragment.this.saveImage(view);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
            }
        });
        root.findViewById(R.id.imageBackBase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment home = new HomeFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                transaction.replace(R.id.container, home, home.toString());
                // commitAllowingStateLoss lets the swap go through even after state has been
                // saved, at the cost of the change being lost if the activity is restored.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * When storage permission is held, edit mode is turned off so the sticker handles are not
     * drawn into the file, and the save task starts. Otherwise a snackbar offers a shortcut to
     * this app's settings screen.
     */
    void saveImage(View view) {
        if (PermissionChecker.hasStoragePermission(this.getActivity())) {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            new PhotoTextFragment.SaveImageTask(view).execute(new Void[0]);
        } else {
            Snackbar snackbar = Snackbar.make(view, "External storage permission is necessary", Snackbar.LENGTH_LONG);
            snackbar.setAction("Setting", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(intent);
                }
            });
            snackbar.setActionTextColor(Color.RED);
            // snackbar_text is the text view inside the Material snackbar layout, looked up here
            // only to recolour it.
            TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarText.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    public void pickImage() {
        // Request code 6 is what onActivityResult checks for.
        this.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 6);
    }

    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.getActivity().getPackageName(), null));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cursor is declared outside the try, so the finally block can close it on every path.
        Cursor cursor = null;
        if (requestCode != 6) {
            return;
        }

        // Request code 6 matches pickImage.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String[] projection = new String[]{MediaStore.Images.Media.DATA};
                cursor = getActivity().getContentResolver().query(data.getData(), projection, null, null, null);
                cursor.moveToFirst();
                String path = cursor.getString(cursor.getColumnIndex(projection[0]));
                this.loadImage(path);
                return;
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stickerResources = new StickerResources();
        leftInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
        slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);
        stickerViews = new ArrayList<>();
        ArrayList<String> menuTitles = new ArrayList<>();
        ArrayList<String> stickerTitles = new ArrayList<>();
        menuTitles.add("Gallery");
        menuTitles.add("Background");
        menuTitles.add("Text Collage");
        menuTitles.add("Adjust Blur");
        menuTitles.add("Sticker");
        menuTitles.add("Rotation ");
        stickerTitles.add("Food");
        stickerTitles.add("Love");
        stickerTitles.add("Text");
        stickerTitles.add("Smile");
        stickerTitles.add("Fun");
        textAdapter = new StickerAdapter(stickerTitles, getActivity());
        // Colour positions in colorAdapter index this array when a colour is tapped.
        colors = getActivity().getResources().getIntArray(R.array.color);
        colorAdapter = new ColorAdapter(getActivity(), colors);
        imageRes = new Integer[]{R.drawable.big_bg1, R.drawable.big_bg2, R.drawable.big_bg3, R.drawable.big_bg4, R.drawable.big_bg5, R.drawable.big_bg6, R.drawable.big_bg7, R.drawable.big_bg8, R.drawable.big_bg9, R.drawable.big_bg10, R.drawable.big_bg11, R.drawable.big_bg12, R.drawable.big_bg13, R.drawable.big_bg14, R.drawable.big_bg15, R.drawable.big_bg16, R.drawable.big_bg17, R.drawable.big_bg18, R.drawable.big_bg19, R.drawable.big_bg20, R.drawable.big_bg21, R.drawable.big_bg22, R.drawable.big_bg23, R.drawable.big_bg24, R.drawable.big_bg25, R.drawable.big_bg26, R.drawable.big_bg27, R.drawable.big_bg28, R.drawable.big_bg29, R.drawable.big_bg30};
        imageAdapter = new FrameScaleAdapter(imageRes, getActivity(), true);
        menuIcons = new Integer[]{R.mipmap.gallery, R.mipmap.changebackground, R.mipmap.textcollage, R.mipmap.adjustblur, R.mipmap.sticker, R.mipmap.rotation};
        menuAdapter = new BottomAdapter(menuIcons, menuTitles, getActivity());
        // The initial grid shows the food stickers, matching stickerCategory 0.
        gridAdapter = new ImageGridAdapter(getActivity(), stickerResources.foodStickers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.photo_text_fragment, container, false);
        initViews(root);
        setupBottomMenu(root);
        setupBackground(root);
        setupBlurSeek(root);
        setupSticker(root);
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 comes from checkStoragePermission. A denial opens the app settings screen and
        // shows a toast.
        if (requestCode != 3) {
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.pickImage();
        } else {
            this.openAppSettings();
            Toast.makeText(this.getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // receives Back.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the release of Back counts. Each press closes one open panel, in
                // the order sticker, background, blur; only when none is open does Back return to
                // the home screen.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (PhotoTextFragment.this.stickerLayout.getVisibility() == View.VISIBLE) {
                        PhotoTextFragment.this.stickerLayout.setVisibility(View.GONE);
                        return true;
                    }

                    if (PhotoTextFragment.this.bgLayout.getVisibility() == View.VISIBLE) {
                        PhotoTextFragment.this.bgLayout.setVisibility(View.GONE);
                        return true;
                    }

                    if (PhotoTextFragment.this.blurLayout.getVisibility() == View.VISIBLE) {
                        PhotoTextFragment.this.blurLayout.setVisibility(View.GONE);
                        return true;
                    }

                    HomeFragment home = new HomeFragment();
                    FragmentTransaction transaction = PhotoTextFragment.this.getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.container, home, home.toString());
                    transaction.commitAllowingStateLoss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Target width is the screen width, and target height is the screen height minus 200 px. Only
     * an image no wider than the screen and taller than the target is fitted by height; every
     * other image is scaled to the screen width. On 1080 x 1920 (target 1720), 800 x 2000 becomes
     * 688 x 1720, 4000 x 3000 becomes 1080 x 810, and 500 x 400 is enlarged to 1080 x 864. The
     * false filter flag gives nearest-neighbour scaling.
     */
    public Bitmap scaleToScreen(Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        float width = (float) bitmap.getWidth();
        float height = (float) bitmap.getHeight();
        float targetWidth = (float) displayMetrics.widthPixels;
        float targetHeight = (float) screenHeight - 200.0F;
        float widthRatio = width / height;
        float heightRatio = height / width;
        if (width <= targetWidth && height > targetHeight) {
            targetWidth = targetHeight * widthRatio;
        } else {
            targetHeight = targetWidth * heightRatio;
        }

        return Bitmap.createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight, false);
    }

    /**
     * Rotates about the centre; createBitmap fits the output to the rotated bounds, so 90 degrees
     * swaps width and height. When a new bitmap is produced, the input is recycled, so callers
     * must stop using the argument. For 0 degrees or a null bitmap, the input comes back
     * untouched. OutOfMemoryError is passed on to the caller.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees, (float) bitmap.getWidth() / 2.0F, (float) bitmap.getHeight() / 2.0F);

            try {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap == rotated) {
                    return bitmap;
                } else {
                    bitmap.recycle();
                    return rotated;
                }
            } catch (OutOfMemoryError e) {
                throw e;
            }
        } else {
            return bitmap;
        }
    }

    /**
     * Keeps edit mode on one sticker at a time: the previous sticker is switched off before the
     * new one is switched on. sticker must not be null.
     */
    public void setActiveSticker(StickerView sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = sticker;
        sticker.setInEdit(true);
    }

    void showSavedImage(Bitmap bitmap, String path) {
        // This fragment is replaced by ShareFragment, which receives the bitmap and path.
        // savedPath is cleared only after the path has been handed over.
        ShareFragment dialog = new ShareFragment(bitmap, path);
        FragmentTransaction dialogTransaction = getFragmentManager().beginTransaction();
        dialogTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        dialogTransaction.replace(R.id.container, dialog, dialog.toString());
        dialogTransaction.commitAllowingStateLoss();
        this.savedPath = null;
    }

    /**
     * The slider starts at 25 to match blurRadius. Every change redraws the image view from the
     * unblurred source.
     */
    void setupBlurSeek(View root) {
        blurLayout = root.findViewById(R.id.relativeShowBlurSeekRecycler);
        SeekBar seekBar = root.findViewById(R.id.seekbarBlur);
        seekBar.setProgress(25);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                Bitmap source = currentBitmap;
                // A bundled background is decoded fresh from resources on each change, not taken
                // from currentBitmap. With a colour background, source is null and nothing is
                // drawn, but blurRadius is still updated.
                if (isCustomBg) {
                    source = BitmapFactory.decodeResource(getActivity().getResources(), imageRes[bgIndex]);
                }

                if (source != null) {
                    // Progress 0 to 2 shows the source unblurred. Larger values are capped at 25,
                    // the intrinsic's maximum. Progress 40 blurs at 25 and stores 25; progress 1
                    // shows the sharp image and stores 1.
                    if (progress <= 2) {
                        imageView.setImageBitmap(source);
                    } else {
                        if (progress > 25) {
                            progress = 25;
                        }

                        imageView.setImageBitmap(blurBitmap(source, progress));
                    }
                }

                blurRadius = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Sets up two horizontal lists: bundled background images and solid colours. Each tap replaces
     * what the container shows.
     */
    void setupBackground(View root) {
        bgLayout = root.findViewById(R.id.relativeShowBackgroundRecycler);
        RecyclerView colorRecycler = root.findViewById(R.id.my_recycler_color_back);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setAdapter(colorAdapter);
        imageRecycler = root.findViewById(R.id.my_recycler_image_back);
        imageRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // isCustomBg and bgIndex let the slider decode this background again later. The
                // drawable is used at its resource size, not passed through scaleToScreen, and
                // calcFitSize resizes the container to its aspect ratio. If blurRadius is 0,
                // blurBitmap returns an unblurred copy.
                isCustomBg = true;
                bgIndex = position;
                imageView.setImageBitmap(null);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                topSizeLayout.setBackgroundColor(Color.TRANSPARENT);
                currentBitmap = BitmapFactory.decodeResource(getActivity().getResources(), imageRes[position]);
                Bitmap blurred = blurBitmap(currentBitmap, blurRadius);
                Point point = calcFitSize(getActivity(), currentBitmap.getWidth(), currentBitmap.getHeight());
                topSizeLayout.getLayoutParams().width = point.x;
                topSizeLayout.getLayoutParams().height = point.y;
                imageView.setImageBitmap(blurred);
            }
        }));
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With currentBitmap null, rotation and the blur slider draw nothing until a photo
                // or bundled background is chosen again. The container keeps its previous size and
                // shows the colour.
                currentBitmap = null;
                isCustomBg = false;
                imageView.setImageBitmap(null);
                imageView.setImageResource(0);
                topSizeLayout.setBackgroundColor(colors[position]);
            }
        }));
    }

    /**
     * Sets up the sticker grid, the category list that swaps the grid's adapter, and the grid
     * click that decodes the chosen drawable and adds it as a sticker. The try keeps a setup
     * failure from escaping onCreateView.
     */
    void setupSticker(View root) {
        gridView = root.findViewById(R.id.gridViewGallary);
        this.setupGrid();
        stickerLayout = root.findViewById(R.id.relativeImgRecyclerSticker);
        stickerRecycler = root.findViewById(R.id.my_recycler_stickerText);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        stickerRecycler.setHasFixedSize(true);
        stickerRecycler.setAdapter(textAdapter);
        stickerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PhotoTextFragment fragment = PhotoTextFragment.this;
                // stickerCategory is shared with the grid click handler below. It picks the same sticker
                // array the grid is showing, so positions in the grid index that array.
                fragment.stickerCategory = position;
                switch (position) {
                    case 0:
                        fragment.gridAdapter = new ImageGridAdapter(getActivity(), stickerResources.foodStickers);
                        break;
                    case 1:
                        fragment.gridAdapter = new ImageGridAdapter(getActivity(), stickerResources.loveStickers);
                        break;
                    case 2:
                        fragment.gridAdapter = new ImageGridAdapter(getActivity(), stickerResources.textStickers);
                        break;
                    case 3:
                        fragment.gridAdapter = new ImageGridAdapter(getActivity(), stickerResources.smileStickers);
                        break;
                    case 4:
                        fragment.gridAdapter = new ImageGridAdapter(getActivity(), stickerResources.funStickers);
                        break;
                    default:
                        fragment.gridAdapter = new ImageGridAdapter(getActivity(), stickerResources.foodStickers);
                }

                // Setting a new adapter rebuilds the grid with the chosen category.
                PhotoTextFragment.this.gridView.setAdapter(fragment.gridAdapter);
            }
        }));

        try {
            gridAdapter = new ImageGridAdapter(getActivity(), stickerResources.foodStickers);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The panel is closed first, so the new sticker is visible as soon as it is
                    // added.
                    stickerLayout.setVisibility(View.GONE);
                    PhotoTextFragment fragment = PhotoTextFragment.this;
                    Resources resources;
                    int resId;
                    switch (fragment.stickerCategory) {
                        case 0:
                            resources = fragment.getActivity().getResources();
                            resId = stickerResources.foodStickers[position];
                            break;
                        case 1:
                            resources = fragment.getActivity().getResources();
                            resId = stickerResources.loveStickers[position];
                            break;
                        case 2:
                            resources = fragment.getActivity().getResources();
                            resId = stickerResources.textStickers[position];
                            break;
                        case 3:
                            resources = fragment.getActivity().getResources();
                            resId = stickerResources.smileStickers[position];
                            break;
                        case 4:
                            resources = fragment.getActivity().getResources();
                            resId = stickerResources.funStickers[position];
                            break;
                        default:
                            return;
                    }

                    fragment.addSticker(BitmapFactory.decodeResource(resources, resId));
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Saving runs in three AsyncTask phases that share this task's fields. onPreExecute, on the UI
     * thread, snapshots topSizeLayout and records the time. doInBackground writes the PNG and
     * scans it into the media store. onPostExecute, back on the UI thread, shows the share screen
     * or a failure snackbar. AsyncTask runs these phases in that order, so each phase sees the
     * fields set before it.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {
        View anchorView;
        Bitmap bitmap = null;
        Snackbar snackbar;
        Calendar timestamp;
        File savedFile = null;
        public SaveImageTask(View anchorView) {
            this.anchorView = anchorView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The files go in a "Text Fun" folder under the external storage root. The mkdirs
            // result is not checked; if the folder can't be made, opening the stream fails and
            // null is returned.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Fun/");
            file.mkdirs();

            try {
                // The name is "image", the milliseconds of the recorded time, and ".png", so saves
                // made at different moments don't overwrite each other.
                savedFile = new File(file, "image" + timestamp.getTimeInMillis() + ".png");
            } catch (Exception ignored) {
            }

            try (OutputStream stream = new FileOutputStream(savedFile)) {
                // PNG is lossless, so the quality value is ignored.
                this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Scanning makes the new file visible to gallery apps through the media store. The
            // completion callback does nothing.
            MediaScannerConnection.scanFile(getActivity(), new String[]{savedFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // savedPath is written on the background thread and read in onPostExecute; AsyncTask
            // makes this write visible to the UI thread.
            savedPath = savedFile.getPath();
            return this.bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result means the file could not be written.
            if (result == null) {
                Snackbar.make(this.anchorView, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            PhotoTextFragment.this.showSavedImage(result, savedPath);
            this.snackbar = Snackbar.make(this.anchorView, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            this.snackbar.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.snackbar = Snackbar.make(this.anchorView, "Please wait....", Snackbar.LENGTH_LONG);
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            this.snackbar.show();
            this.timestamp = Calendar.getInstance();
            // Drawing the container captures its children, the blurred image and the stickers, at
            // the container's laid-out size. saveImage has already turned off edit mode, and it is
            // turned off again here.
            this.bitmap = Bitmap.createBitmap(topSizeLayout.getWidth(), topSizeLayout.getHeight(), Bitmap.Config.ARGB_8888);
            topSizeLayout.draw(new Canvas(this.bitmap));
        }
    }
}
