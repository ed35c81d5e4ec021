/*
 * Builds a picture-in-picture editing screen. A photo is decoded, turned upright from its EXIF tag
 * and fitted to the window. It is then shown sharp in displayImage, while a blurred copy fills
 * backFrame and, cut by a mask drawable, foreFrame, and a multiply-blended frame is drawn in
 * pipImage. initPipLayout makes the first composition from ImagePathHolder.imagePath.
 * applyPipStyle redraws it whenever a frame preview, a backdrop image or a new gallery photo is
 * picked, reading the shared fields baseBitmap (backdrop source), scaledBitmap (sharp photo),
 * pipHeight and screenWidth. A horizontal bottom menu opens the gallery, toggles the frame,
 * fancy-text and sticker panels, or launches filter and text dialogs whose results come back
 * through BitmapCallback. Stickers, fancy text and text-dialog output all go through addSticker,
 * and saving draws baseLayout into a PNG on a worker thread before ShareFragment replaces this
 * screen.
 */
package com.example.textphotocollagemakaer.pip;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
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
import android.text.InputFilter;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
import com.example.textphotocollagemakaer.adapter.ColorAdapter;
import com.example.textphotocollagemakaer.adapter.FrameAdapter;
import com.example.textphotocollagemakaer.adapter.FrameScaleAdapter;
import com.example.textphotocollagemakaer.adapter.ImageGridAdapter;
import com.example.textphotocollagemakaer.adapter.StickerAdapter;
import com.example.textphotocollagemakaer.dialogs.FilterDialogFragment;
import com.example.textphotocollagemakaer.dialogs.HomeFragment;
import com.example.textphotocollagemakaer.dialogs.ShareFragment;
import com.example.textphotocollagemakaer.dialogs.TextImageDialog;
import com.example.textphotocollagemakaer.utils.BitmapCallback;
import com.example.textphotocollagemakaer.utils.CharacterBitmaps;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;
import com.example.textphotocollagemakaer.utils.ImageTouchListener;
import com.example.textphotocollagemakaer.utils.PermissionChecker;
import com.example.textphotocollagemakaer.utils.RecyclerItemClickListener;
import com.example.textphotocollagemakaer.utils.StickerResources;
import com.example.textphotocollagemakaer.views.StickerView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Uses the platform android.app.Fragment, so transactions go through getFragmentManager() and
 * permission and activity results arrive in this class's own callbacks. onCreate must run before
 * onCreateView, because the adapters and resource-id arrays it fills are attached to the recyclers
 * there. getActivity() must be non-null for nearly every method, since they read resources or
 * system services through it.
 */
public class PipFragment extends Fragment {

    /**
     * Panel holding the sticker category strip and the sticker grid. Bottom-menu entry 5 toggles
     * it, picking a sticker hides it, and the back key hides it before leaving the screen.
     */
    private RelativeLayout stickerLayout;
    /**
     * Panel with the frame-preview and backdrop strips, toggled by bottom-menu entry 1 and hidden
     * by the other entries and by the back key.
     */
    RelativeLayout backgroundLayout;
    /**
     * Composed area whose width and height initPipLayout sets to the display bitmap's size.
     * SaveImageTask draws exactly this view, so its size is the size of the saved PNG.
     */
    RelativeLayout baseLayout;
    /**
     * Panel with the five fancy-text style buttons, toggled by bottom-menu entry 4 and closed
     * first by the back key.
     */
    RelativeLayout fancyTextLayout;
    /**
     * Receives the blurred, scaled backdrop as its background in initPipLayout and in every
     * applyPipStyle case.
     */
    FrameLayout backFrame;
    /**
     * Receives the blurred backdrop after applyMask has cut it with the current mask drawable, so
     * only the masked region of the blur shows here.
     */
    FrameLayout foreFrame;
    /**
     * Pixel height of the action bar. It starts at 100 and is replaced by the theme value when
     * that resolves; three times this value is taken off the screen height to give pipHeight.
     */
    int actionBarHeight;
    /**
     * True after bottom-menu entry 0 starts a gallery pick, false after entry 1. loadImageFile
     * rebuilds the composition from the picked photo only while it is true.
     */
    boolean pickingImage = false;
    /**
     * Fancy-text style chosen by the last style button (0 to 4). renderTextBitmap passes it to
     * CharacterBitmaps for each non-space character, so it has to be set before the dialog's Ok
     * handler runs.
     */
    private int selectedFancyIndex = 0;
    /**
     * Window width in pixels, set in initPipLayout. applyPipStyle divides it by 0.70428574 to get
     * the target height, so before initPipLayout runs that height would come out as 0.
     */
    public int screenWidth;
    /**
     * Source for the blurred backdrop. It starts as the fitted photo, is replaced by a full-size
     * backdrop drawable when a backdrop thumbnail is tapped, and is set back to the photo by a new
     * gallery pick.
     */
    Bitmap baseBitmap;
    /**
     * Sharp photo shown in displayImage. loadImageFile and initPipLayout set it together with
     * baseBitmap, and the filter dialog's callback replaces it with the filtered result.
     */
    Bitmap scaledBitmap;
    /**
     * Height budget for the composition: window height minus three action-bar heights. It gives
     * the target width (times 0.70428574) and caps the target height.
     */
    public int pipHeight;
    int[] colors;
    int selectedBackgroundIndex = 0;

    /**
     * displayImage shows the sharp photo and is positioned with translations; pipImage shows the
     * multiply-blended frame overlay on top.
     */
    ImageView displayImage, pipImage;
    /**
     * Holds index, slot and X/Y offset fields for frames pip0 to pip35. applyPipStyle reads the
     * offset pair that matches the chosen frame and multiplies it by scaleY.
     */
    PipSettings pipSettings;

    /**
     * Adapter for the sticker grid. A new one is built for each tapped category and replaces the
     * grid's adapter.
     */
    ImageGridAdapter galleryAdapter;
    /**
     * Category strip adapter over cat_array. Its positions 0 to 4 must keep the order food, love,
     * text, smile, fun that both click handlers in initGalleryAndStickers rely on.
     */
    StickerAdapter stickerCategoryAdapter;
    /**
     * Backdrop thumbnails over backgroundResIds. A tapped position indexes that same array to
     * decode the full backdrop.
     */
    FrameAdapter backgroundAdapter;
    /**
     * Frame previews over pipResIds. A tapped position is passed straight to applyPipStyle as its
     * case index.
     */
    FrameScaleAdapter imageBackAdapter;
    /**
     * Bottom menu over iconResIds and the six labels. Its positions are the cases of the switch in
     * initBottomMenu.
     */
    BottomAdapter bottomAdapter;
    /**
     * Sticker currently in edit mode, or null before the first sticker is added.
     * setSelectedSticker and the onSelect callback switch it, and saving clears its edit state
     * before the capture.
     */
    public StickerView selectedSticker;

    /**
     * Sticker grid. setupGridLayout reads it, which is why initGalleryAndStickers assigns it
     * before calling that method.
     */
    private GridView galleryGrid;
    /**
     * Column width in pixels computed by setupGridLayout, for example 242 on a 1080-pixel-wide
     * window with 22-pixel spacing.
     */
    private int gridItemWidth;
    /**
     * Per-category arrays of sticker drawable ids. A grid position indexes the array of the
     * category held in selectedStickerCategory.
     */
    StickerResources stickerResources;
    /**
     * Category tapped last. Its default of 0 matches the food adapter that initGalleryAndStickers
     * installs first, and the grid click reads it to choose which array to index.
     */
    int selectedStickerCategory = 0;
    /**
     * Parent of every StickerView. addSticker adds to it and the delete callback removes from it.
     */
    RelativeLayout stickerContainer;
    /**
     * Slide-up animation loaded once in onCreate and shared by the three panels whenever one is
     * shown.
     */
    Animation slideUpAnimation;
    /**
     * StickerView children in the order they were added. onBringToFront moves a sticker to the end
     * of this list and onDelete takes it out.
     */
    public ArrayList<View> stickers;
    /**
     * Empty until onCreate fills thirty backdrop drawable ids. The backdrop click handler indexes
     * it by adapter position.
     */
    public Integer[] backgroundResIds =
            new Integer[0];
    /**
     * Six bottom-menu icons in the same order as the labels built in onCreate.
     */
    public Integer[] iconResIds =
            new Integer[0];
    /**
     * customText keeps the last trimmed dialog text. savedImagePath is written by SaveImageTask on
     * its worker thread, read in onPostExecute and cleared by showResult.
     */
    String customText, savedImagePath;
    /**
     * Thirty-six frame preview drawables. Their positions 0 to 35 line up with the cases of
     * applyPipStyle.
     */
    public Integer[] pipResIds = new Integer[0];

    /**
     * Fills the resource arrays and builds the adapters before any view exists, so onCreateView
     * can attach them at once. getActivity() is used throughout, which holds once the fragment is
     * attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here once and reused by entries 1, 4 and 5 of the bottom menu.
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);

        stickerResources = new StickerResources();
        pipSettings = new PipSettings();
        stickers = new ArrayList<>();
        colors = getActivity().getResources().getIntArray(R.array.color);
        new ColorAdapter(getActivity(), colors);
        // The six labels sit at positions 0 to 5, the same positions the switch in initBottomMenu
        // handles: gallery, frame panel, effect dialog, text dialog, fancy-text panel and sticker
        // panel.
        ArrayList<String> label_array = new ArrayList<>();
        ArrayList<String> cat_array = new ArrayList<>();
        label_array.add("Gallery");
        label_array.add("Select PIP");
        label_array.add("Effect");
        label_array.add("Text Collage");
        label_array.add("Fancy Text");
        label_array.add("Sticker");

        // Category order here must match the switch in the category click handler and the if-chain
        // in the sticker click handler, from 0 for food through 4 for fun.
        cat_array.add("Food");
        cat_array.add("Love");
        cat_array.add("Text");
        cat_array.add("Smile");
        cat_array.add("Fun");
        // StickerAdapter receives the category labels; the strip's positions come from this list's
        // order.
        stickerCategoryAdapter = new StickerAdapter(cat_array, getActivity());

        iconResIds = new Integer[]{
                R.mipmap.gallery,
                R.mipmap.selectpip,
                R.mipmap.imageeffect,
                R.mipmap.textcollage,
                R.mipmap.fancytext,
                R.mipmap.sticker
        };
        // BottomAdapter gets icons and labels as two parallel lists, so both must keep six entries
        // in the same order.
        bottomAdapter = new BottomAdapter(iconResIds, label_array, getActivity());

        // Positions here are applyPipStyle indices. Tapping preview k runs case k, which draws
        // with mask(k+1) and pip(k+1).
        pipResIds = new Integer[]{
                R.drawable.pre_pip1,
                R.drawable.pre_pip2,
                R.drawable.pre_pip3,
                R.drawable.pre_pip4,
                R.drawable.pre_pip5,
                R.drawable.pre_pip6,
                R.drawable.pre_pip7,
                R.drawable.pre_pip8,
                R.drawable.pre_pip9,
                R.drawable.pre_pip10,
                R.drawable.pre_pip11,
                R.drawable.pre_pip12,
                R.drawable.pre_pip13,
                R.drawable.pre_pip14,
                R.drawable.pre_pip15,
                R.drawable.pre_pip16,
                R.drawable.pre_pip17,
                R.drawable.pre_pip18,
                R.drawable.pre_pip19,
                R.drawable.pre_pip20,
                R.drawable.pre_pip21,
                R.drawable.pre_pip22,
                R.drawable.pre_pip23,
                R.drawable.pre_pip24,
                R.drawable.pre_pip25,
                R.drawable.pre_pip26,
                R.drawable.pre_pip27,
                R.drawable.pre_pip28,
                R.drawable.pre_pip29,
                R.drawable.pre_pip30,
                R.drawable.pre_pip31,
                R.drawable.pre_pip32,
                R.drawable.pre_pip33,
                R.drawable.pre_pip34,
                R.drawable.pre_pip35,
                R.drawable.pre_pip36,
        };

        // Thirty backdrops. The trailing comma inside the braces is legal Java and adds no
        // element.
        backgroundResIds = new Integer[]{
                R.drawable.big_bg1,
                R.drawable.big_bg2,
                R.drawable.big_bg3,
                R.drawable.big_bg4,
                R.drawable.big_bg5,
                R.drawable.big_bg6,
                R.drawable.big_bg7,
                R.drawable.big_bg8,
                R.drawable.big_bg9,
                R.drawable.big_bg10,
                R.drawable.big_bg11,
                R.drawable.big_bg12,
                R.drawable.big_bg13,
                R.drawable.big_bg14,
                R.drawable.big_bg15,
                R.drawable.big_bg16,
                R.drawable.big_bg17,
                R.drawable.big_bg18,
                R.drawable.big_bg19,
                R.drawable.big_bg20,
                R.drawable.big_bg21,
                R.drawable.big_bg22,
                R.drawable.big_bg23,
                R.drawable.big_bg24,
                R.drawable.big_bg25,
                R.drawable.big_bg26,
                R.drawable.big_bg27,
                R.drawable.big_bg28,
                R.drawable.big_bg29,
                R.drawable.big_bg30,};
        // Both adapters are attached in initBackgroundRecycler; building them here means they
        // exist before the view does.
        imageBackAdapter = new FrameScaleAdapter(pipResIds, getActivity(), false);
        backgroundAdapter = new FrameAdapter(backgroundResIds, getActivity());
    }

    /**
     * Inflates the layout and wires its parts in a fixed order. The two frames are found first,
     * since initPipLayout sets their backgrounds, then the composition is built, then the menu and
     * panels are wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pip_fragment, container, false);

        backFrame = (FrameLayout) rootView.findViewById(R.id.frameBack);
        foreFrame = (FrameLayout) rootView.findViewById(R.id.frameFore);
        // The permission request does not block. initPipLayout runs at once, and the answer
        // arrives later in onRequestPermissionsResult under code 500.
        if (!hasStoragePermissions()) {
            requestStoragePermission();
        }
        // initPipLayout decodes ImagePathHolder.imagePath, so that path must already be set when
        // this view is created.
        initPipLayout(rootView);
        initBottomMenu(rootView);
        initBackgroundRecycler(rootView);
        initFancyTextButtons(rootView);
        initGalleryAndStickers(rootView);
        // Runs the grid sizing a second time; initGalleryAndStickers already called it after
        // finding the grid, and both runs compute the same values.
        setupGridLayout();

        return rootView;
    }

    /**
     * Sizes a four-column sticker grid with 8 dp gaps; five gaps span the width (left padding,
     * three between columns, right padding). On a 1080-pixel window at density 2.75 the gap is 22
     * px, so each column is (1080 - 110) / 4 = 242 px after the int cast. Any exception, such as a
     * null grid, leaves the grid as the layout defined it.
     */
    private void setupGridLayout() {
        try {
            float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            int itemSize = (int) ((getScreenWidth() - ((4 + 1) * spacing)) / 4);

            gridItemWidth = itemSize;
            // NO_STRETCH keeps the computed column width, so the leftover fraction of a pixel is
            // not spread over the columns.
            galleryGrid.setNumColumns(4);
            galleryGrid.setColumnWidth(itemSize);
            galleryGrid.setStretchMode(GridView.NO_STRETCH);
            galleryGrid.setPadding((int) spacing, (int) spacing, (int) spacing, (int) spacing);
            galleryGrid.setHorizontalSpacing((int) spacing);
            galleryGrid.setVerticalSpacing((int) spacing);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a fancy-text strip by joining character tiles left to right, starting from the
     * ic_rename image as the first tile. Whitespace becomes blank_image, and other characters come
     * from CharacterBitmaps in the selected style. For "ab" the result is ic_rename, then a, then
     * b, side by side; empty input returns just the starting image.
     */
    private Bitmap renderTextBitmap(String input) {
        Bitmap textBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_rename);
        // the index advances once a character has been appended, or skips one that fails
        for (int i = 0; i < input.length(); ) {
            try {
                if (Character.isWhitespace(input.charAt(i))) {
                    textBitmap = joinBitmaps(textBitmap, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.blank_image));
                } else {
                    // joinBitmaps takes the height of the tile being appended, so the finished
                    // strip is as tall as its last tile.
                    textBitmap = joinBitmaps(textBitmap, CharacterBitmaps.getCharacterBitmap(getActivity(), input.charAt(i), selectedFancyIndex));
                }
                i++;
            } catch (Exception e) {
                i++;
            }
        }
        return textBitmap;
    }

    /**
     * Loads a picked photo by path. A missing file shows "File not found"; an empty file changes
     * the same toast to "Image not available"; a non-empty file updates both path holders and
     * returns without a toast.
     */
    private void loadImageFile(String path) {
        File file = new File(path);
        // The toast is built up front so both failure paths can show it with their own text.
        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);
        if (file.exists()) {
            if (file.length() != 0) {
                // Both holders get the new path even when pickingImage is false. Bottom-menu entry
                // 3 later copies imagePath into squareImagePath.
                ImagePathHolder.imagePath = path;
                ImagePathHolder.lastImagePath = path;
                // The rebuild runs only for picks started from bottom-menu entry 0.
                if (pickingImage) {
                    // The photo is turned upright from EXIF first, then fitted to the window,
                    // before either field takes it.
                    scaledBitmap = decodeRotatedBitmap(path);
                    scaledBitmap = fitBitmapToScreen(scaledBitmap);
                    // baseBitmap and scaledBitmap now refer to the same bitmap, so the backdrop
                    // blur is taken from the new photo as well.
                    baseBitmap = scaledBitmap;
                    // Redraws with the last chosen frame and isBackgroundOnly true, so the display
                    // image is rescaled and moved to that frame's offsets.
                    applyPipStyle(selectedBackgroundIndex, true);
                }

                return;
            }
            toast.setText("Image not available");
        }
        toast.show();
    }

    /**
     * Cuts baseBitmap to the shape of a mask drawable and returns a new ARGB_8888 bitmap of the
     * same size; baseBitmap itself is not drawn into. The mask is stretched to the base size first
     * so the two line up pixel for pixel.
     */
    private Bitmap applyMask(Bitmap baseBitmap, int maskResId) {
        Bitmap maskBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), maskResId),
                baseBitmap.getWidth(), baseBitmap.getHeight(), true);

        Bitmap maskedBitmap = Bitmap.createBitmap(
                baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_IN keeps what is already on the canvas, scaled by the mask's alpha. A mask pixel
        // with alpha 0 clears the result there, alpha 255 keeps the base pixel, and alpha 128
        // keeps it at about half opacity.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The base has to be drawn before the mask; with the order swapped, DST_IN would keep the
        // mask shaped by the base instead.
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(null);
        // The stretched mask exists only for this call, so it is freed once drawn; the returned
        // bitmap does not refer to it.
        maskBitmap.recycle();

        return maskedBitmap;
    }

    /**
     * Returns a new bitmap, sized like baseBitmap, with the overlay drawable stretched to that
     * size and multiplied over the base. Channels multiply as fractions of 255, so a base value of
     * 200 under an overlay value of 128 gives about 100; white leaves the base as it is and black
     * gives black. Alpha multiplies too, so the result is transparent wherever either image is.
     */
    private Bitmap applyMultiplyBlend(Bitmap baseBitmap, int overlayResId) {
        Bitmap overlayBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), overlayResId),
                baseBitmap.getWidth(), baseBitmap.getHeight(), true);

        Bitmap resultBitmap = Bitmap.createBitmap(
                baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Set blending mode to MULTIPLY
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        // The base goes down first with no paint, so the multiply mode applies only to the overlay
        // drawn next.
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        canvas.drawBitmap(overlayBitmap, 0, 0, paint);
        paint.setXfermode(null);
        // The stretched overlay is local to this call and is freed after drawing.
        overlayBitmap.recycle();

        return resultBitmap;
    }

    /**
     * Asks for read and write storage together under code 500. onRequestPermissionsResult reads
     * the grant results in this same order, read at index 0 and write at index 1.
     */
    private void requestStoragePermission() {
        requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 500);
    }

    /**
     * Wires the five style buttons. Each stores its style index 0 to 4 and opens the text dialog,
     * passing the tapped button so the dialog can use its window token to hide the keyboard.
     */
    void initFancyTextButtons(View view) {
        fancyTextLayout = (RelativeLayout) view.findViewById(R.id.showFancyTextRelative);
        ImageView imageFancyButton2 = (ImageView) view.findViewById(R.id.imageFancyButton2);
        ImageView imageFancyButton3 = (ImageView) view.findViewById(R.id.imageFancyButton3);
        ImageView imageFancyButton4 = (ImageView) view.findViewById(R.id.imageFancyButton4);
        ImageView imageFancyButton5 = (ImageView) view.findViewById(R.id.imageFancyButton5);
        ((ImageView) view.findViewById(R.id.imageFancyButton1)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedFancyIndex = 0;
                showTextInputDialog(view);
            }
        });
        imageFancyButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedFancyIndex = 1;
                showTextInputDialog(view);
            }
        });
        imageFancyButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedFancyIndex = 2;
                showTextInputDialog(view);
            }
        });
        imageFancyButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedFancyIndex = 3;
                showTextInputDialog(view);
            }
        });
        imageFancyButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedFancyIndex = 4;
                showTextInputDialog(view);
            }
        });
    }

    /**
     * Replaces the container with ShareFragment for the saved bitmap and path, using fade
     * animations. commitAllowingStateLoss lets the swap go through even after the activity state
     * has been saved. savedImagePath is cleared afterwards, since the new fragment has already
     * been handed the path.
     */
    void showResult(Bitmap bitmap, String imagePath) {
        Fragment shareFragment = new ShareFragment(bitmap, imagePath);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.container, shareFragment, shareFragment.toString());
        transaction.commitAllowingStateLoss();
        savedImagePath = null;
    }

    /**
     * Asks for up to ten characters (LengthFilter(10)) and adds the rendered fancy text as a
     * sticker. setCancelable(false) stops back or an outside tap from closing the dialog, so one
     * of its two buttons has to close it.
     */
    public void showTextInputDialog(View rootView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        builder.setMessage("Enter Your Text");
        builder.setTitle("Create Fancy Text");
        builder.setCancelable(false);
        builder.setView(input);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text is trimmed; an empty entry or one made only of spaces falls back to the
                // sample "ab".
                customText = input.getText().toString().trim();
                if (customText == null || customText.equalsIgnoreCase("")) {
                    addSticker(renderTextBitmap("ab"));
                } else {
                    addSticker(renderTextBitmap(customText));
                }
                // rootView is the tapped style button; its window token lets InputMethodManager
                // hide the soft keyboard as the dialog closes.
                if (rootView != null) {
                    ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (rootView != null) {
                    ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Opens the gallery when reading storage is allowed, otherwise asks under code 3. Below API 23
     * permissions are granted at install time, so the gallery opens at once. The rationale branch
     * and the last branch make the same request, and onRequestPermissionsResult opens the gallery
     * once code 3 is granted.
     */
    void pickImageWithPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            openGallery();
        } else if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * Sets up two horizontal strips, backdrop thumbnails and frame previews. A frame tap stores
     * its position and redraws everything for that frame. A backdrop tap swaps the blurred
     * backdrop source but keeps the current frame and display image.
     */
    void initBackgroundRecycler(View view) {
        backgroundLayout = (RelativeLayout) view.findViewById(R.id.relativeShowBackgroundRecycler);
        RecyclerView recyclerViewColorBack = (RecyclerView) view.findViewById(R.id.my_recycler_color_back);
        RecyclerView.LayoutManager layoutMgrColorBack = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewColorBack.setLayoutManager(layoutMgrColorBack);
        recyclerViewColorBack.setHasFixedSize(true);
        recyclerViewColorBack.setAdapter(backgroundAdapter);
        RecyclerView recyclerViewImageBack = (RecyclerView) view.findViewById(R.id.my_recycler_image_back);
        RecyclerView.LayoutManager layoutMgrImageBack = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewImageBack.setLayoutManager(layoutMgrImageBack);
        recyclerViewImageBack.setHasFixedSize(true);
        recyclerViewImageBack.setAdapter(imageBackAdapter);
        recyclerViewImageBack.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored so a later backdrop tap or gallery pick redraws with this same frame.
                selectedBackgroundIndex = position;
                applyPipStyle(position, true);
            }
        }));
        recyclerViewColorBack.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The backdrop drawable is decoded at its full size; applyPipStyle blurs it and
                // scales it to the target size.
                baseBitmap = BitmapFactory.decodeResource(getActivity().getResources(), backgroundResIds[position].intValue());
                // isBackgroundOnly false leaves displayImage's bitmap and translation as they
                // were, so only the two frames and the overlay are redrawn.
                applyPipStyle(selectedBackgroundIndex, false);
            }
        }));
    }

    /**
     * Finds the sticker grid, sizes it, and wires category and sticker taps. A category tap swaps
     * the grid's adapter to that category's drawables; a sticker tap hides the panel and adds the
     * sticker from the array that selectedStickerCategory points to. The grid starts on food
     * stickers, matching selectedStickerCategory's default of 0.
     */
    void initGalleryAndStickers(final View view) {
        galleryGrid = (GridView) view.findViewById(R.id.gridViewGallary);
        // galleryGrid is assigned just above, and setupGridLayout reads it.
        setupGridLayout();

        stickerLayout = (RelativeLayout) view.findViewById(R.id.relativeImgRecyclerSticker);
        RecyclerView stickerCategoryRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_stickerText);
        RecyclerView.LayoutManager layoutMgrStickerCategory = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        stickerCategoryRecycler.setLayoutManager(layoutMgrStickerCategory);
        stickerCategoryRecycler.setHasFixedSize(true);
        stickerCategoryRecycler.setAdapter(stickerCategoryAdapter);
        stickerCategoryRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored before the adapter swap so the sticker click handler indexes the same
                // array the grid now shows.
                selectedStickerCategory = position;
                switch (position) {
                    case 0:
                        galleryAdapter = new ImageGridAdapter(getActivity(), stickerResources.foodStickers);
                        break;
                    case 1:
                        galleryAdapter = new ImageGridAdapter(getActivity(), stickerResources.loveStickers);
                        break;
                    case 2:
                        galleryAdapter = new ImageGridAdapter(getActivity(), stickerResources.textStickers);
                        break;
                    case 3:
                        galleryAdapter = new ImageGridAdapter(getActivity(), stickerResources.smileStickers);
                        break;
                    case 4:
                        galleryAdapter = new ImageGridAdapter(getActivity(), stickerResources.funStickers);
                        break;
                    default:
                        galleryAdapter = new ImageGridAdapter(getActivity(), stickerResources.foodStickers);
                        break;
                }
                galleryGrid.setAdapter(galleryAdapter);
            }
        }));
        // An exception while installing the default adapter or listener is swallowed, leaving the
        // grid without them.
        try {
            galleryAdapter = new ImageGridAdapter(getActivity(), stickerResources.foodStickers);
            galleryGrid.setAdapter(galleryAdapter);
            galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // The panel closes before the sticker is decoded and added.
                    stickerLayout.setVisibility(View.GONE);
                    // The grid position indexes the category's array; the adapter shown was built
                    // from that same array, so positions agree.
                    if (selectedStickerCategory == 0) {
                        addSticker(BitmapFactory.decodeResource(getActivity().getResources(), stickerResources.foodStickers[position]));
                    } else if (selectedStickerCategory == 1) {
                        addSticker(BitmapFactory.decodeResource(getActivity().getResources(), stickerResources.loveStickers[position]));
                    } else if (selectedStickerCategory == 2) {
                        addSticker(BitmapFactory.decodeResource(getActivity().getResources(), stickerResources.textStickers[position]));
                    } else if (selectedStickerCategory == 3) {
                        addSticker(BitmapFactory.decodeResource(getActivity().getResources(), stickerResources.smileStickers[position]));
                    } else if (selectedStickerCategory == 4) {
                        addSticker(BitmapFactory.decodeResource(getActivity().getResources(), stickerResources.funStickers[position]));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Wraps a bitmap in a new StickerView, adds it over the whole sticker container and to the
     * stickers list, and puts it in edit mode. Each view gets its own listener, so the callbacks
     * below act on this view and on the shared list.
     */
    public void addSticker(Bitmap bitmap) {
        StickerView newSticker = new StickerView(getActivity());
        newSticker.setBitmap(bitmap);
        newSticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onBringToFront(StickerView stickerView) {
                // Moves the sticker to the end of the list. size() - 1 is evaluated before remove,
                // so for [A, B, C] with A at 0 the index is 2, remove gives [B, C] and add(2, A)
                // gives [B, C, A]. A view not in the list gives -1, remove throws, and the catch
                // leaves the list unchanged.
                int position = stickers.indexOf(stickerView);
                if (position != stickers.size()) {
                    try {
                        stickers.add(stickers.size() - 1, stickers.remove(position));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onDelete() {
                // Removes the view from both the list and the container, so later reordering and
                // the saved image no longer include it.
                stickers.remove(newSticker);
                stickerContainer.removeView(newSticker);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                // Takes edit mode off the previous sticker before handing it to the tapped one,
                // keeping a single sticker in edit mode.
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                stickerView.setInEdit(true);
            }
        });
        // MATCH_PARENT both ways, so each sticker view covers the whole container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Added after the earlier stickers, so RelativeLayout draws it above them.
        stickerContainer.addView(newSticker, params);
        stickers.add(newSticker);
        // setSelectedSticker clears edit mode on the previous selection, if any, before selecting
        // this one.
        setSelectedSticker(newSticker);
        // Both the container and the new sticker are invalidated so they redraw with the new child
        // and edit state.
        stickerContainer.invalidate();
        selectedSticker.invalidate();
    }

    /**
     * Returns a Gaussian-blurred copy of bitmap using RenderScript's ScriptIntrinsicBlur; the
     * input bitmap is read, not written. A null input returns null. If any RenderScript step
     * throws, the unblurred copy is returned.
     */
    @SuppressLint({"NewApi"})
    public Bitmap blurBitmap(Bitmap bitmap, float radius) {

        if (bitmap == null) {
            return null;
        }

        // The copy is mutable and in the input's config, so it can back the output allocation that
        // receives the blur.
        Bitmap outBitmap = bitmap.copy(bitmap.getConfig(), true);
        try {
            RenderScript rsScript = RenderScript.create(getActivity());
            Allocation inputAllocation = Allocation.createFromBitmap(rsScript, bitmap);
            Allocation outputAllocation = Allocation.createFromBitmap(rsScript, outBitmap);
            // U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps such as
            // the ones decoded in this class.
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));
            // The intrinsic accepts radii above 0 and up to 25; callers here pass 25, the largest
            // allowed value.
            blurScript.setRadius(radius);
            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);
            // The kernel writes into outputAllocation, and copyTo moves it back into outBitmap.
            outputAllocation.copyTo(outBitmap);
            // Destroying the context releases the RenderScript resources created for this call.
            rsScript.destroy();
        } catch (Exception e) {
        }
        return outBitmap;
    }

    /**
     * Sets up the bottom strip and handles its six entries by position. Every entry hides the
     * panels it does not toggle, so at most one panel shows at a time. Entries 1, 4 and 5 toggle
     * their panel, playing the slide-up animation only when showing it.
     */
    void initBottomMenu(View view) {

        RecyclerView my_recycler_Bottom = (RecyclerView) view.findViewById(R.id.my_recycler_Bottom);
        RecyclerView.LayoutManager layoutMgrBottom = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        my_recycler_Bottom.setLayoutManager(layoutMgrBottom);
        my_recycler_Bottom.setHasFixedSize(true);
        my_recycler_Bottom.setAdapter(bottomAdapter);
        my_recycler_Bottom.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        // Set before the pick starts, so loadImageFile rebuilds the composition
                        // when the photo comes back.
                        pickingImage = true;
                        pickImageWithPermission();
                        fancyTextLayout.setVisibility(View.GONE);
                        backgroundLayout.setVisibility(View.GONE);
                        stickerLayout.setVisibility(View.GONE);
                        return;
                    case 1:
                        // With the flag cleared, a later gallery result only updates the path
                        // holders and leaves the composition as it is.
                        pickingImage = false;
                        fancyTextLayout.setVisibility(View.GONE);
                        stickerLayout.setVisibility(View.GONE);
                        if (backgroundLayout.getVisibility() == View.VISIBLE) {
                            backgroundLayout.setVisibility(View.GONE);
                            return;
                        } else {
                            backgroundLayout.startAnimation(slideUpAnimation);
                            backgroundLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                    case 2:
                        fancyTextLayout.setVisibility(View.GONE);
                        stickerLayout.setVisibility(View.GONE);
                        backgroundLayout.setVisibility(View.GONE);
                        // The filter dialog starts from the current sharp photo. Its callback
                        // stores the result in scaledBitmap and shows it without scaling it to the
                        // target size; the next applyPipStyle call with isBackgroundOnly true
                        // scales the filtered photo like any other.
                        FilterDialogFragment filterDialogFragment = new FilterDialogFragment(scaledBitmap);
                        filterDialogFragment.listener = new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                scaledBitmap = bitmap;
                                displayImage.setImageBitmap(scaledBitmap);
                            }
                        };
                        filterDialogFragment.show(getFragmentManager(), "square");
                        return;
                    case 3:
                        fancyTextLayout.setVisibility(View.GONE);
                        stickerLayout.setVisibility(View.GONE);
                        backgroundLayout.setVisibility(View.GONE);
                        // Copies the current photo path into squareImagePath before the dialog is
                        // created.
                        ImagePathHolder.squareImagePath = ImagePathHolder.imagePath;
                        TextImageDialog dialog = new TextImageDialog();
                        dialog.resultListener = new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                // The text dialog's bitmap joins the composition as a new sticker
                                // in edit mode.
                                addSticker(bitmap);
                            }
                        };

                        dialog.show(getFragmentManager(), "square");

                        return;
                    case 4:
                        // Second tap on the entry closes the panel; the first shows it with the
                        // slide-up animation.
                        if (fancyTextLayout.getVisibility() == View.VISIBLE) {
                            fancyTextLayout.setVisibility(View.GONE);
                        } else {
                            fancyTextLayout.startAnimation(slideUpAnimation);
                            fancyTextLayout.setVisibility(View.VISIBLE);
                        }
                        backgroundLayout.setVisibility(View.GONE);
                        stickerLayout.setVisibility(View.GONE);
                        return;
                    case 5:
                        fancyTextLayout.setVisibility(View.GONE);
                        backgroundLayout.setVisibility(View.GONE);
                        if (stickerLayout.getVisibility() == View.VISIBLE) {
                            stickerLayout.setVisibility(View.GONE);
                            return;
                        } else {
                            stickerLayout.startAnimation(slideUpAnimation);
                            stickerLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                    default:
                        return;
                }
            }
        }));

    }

    /**
     * true only when both checks are granted. onCreateView requests both permissions otherwise.
     */
    public boolean hasStoragePermissions() {
        // Both checks go through ContextCompat, and the write check runs only when read is
        // granted.
        int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return readPermission == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Decodes the file at full resolution as ARGB_8888 and turns it upright from its EXIF
     * orientation tag by 90, 180 or 270 degrees clockwise. Other tag values, including undefined
     * and the mirrored ones, keep the identity matrix. For a 4000×3000 file tagged ROTATE_90 the
     * result is 3000×4000. If the EXIF step fails the unrotated bitmap comes back; if opening or
     * decoding fails the result is null.
     */
    public Bitmap decodeRotatedBitmap(String path) {
        try {
            BitmapFactory.Options options;

            File f = new File(path);
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bitmap;
            // try-with-resources closes the stream even when decoding throws.
            try (FileInputStream in = new FileInputStream(f)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }

            try {

                // EXIF is read from the path separately; a read failure lands in the inner catch,
                // which keeps the decoded bitmap.
                ExifInterface exif = new ExifInterface(path);
                int exifOrientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                Log.d("EXIF", "Exif: " + exifOrientation);

                Matrix matrix = new Matrix();
                if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + exifOrientation);
                }

                // createBitmap applies the matrix with filtering; a 90 or 270 degree turn swaps
                // width and height, while 180 keeps them.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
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
     * Reads the default display's metrics through the activity's window manager. context must be
     * an AppCompatActivity, or the cast throws ClassCastException.
     */
    public DisplayMetrics getWindowDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Returns the default display's width in pixels. Display.getSize is used when present, and a
     * NoSuchMethodError falls back to the older getWidth and getHeight.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        try {
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }

    /**
     * Fits a box of the given aspect into the window: width first, then height is capped at window
     * height minus three action bars. For 1080×2200 pixels, a 154-pixel action bar and aspect
     * 1224:1533, the width is 1080 and the height 1080 / 0.798 ≈ 1352, under 2200 - 462 = 1738, so
     * (1080, 1352) is returned. If the theme has no android actionBarSize, both values are 0.
     */
    public Point computePreviewSize(Context context, float aspectWidth, float aspectHeight) {
        float affectedDimension = 0;
        float unconstrainedDimension;

        DisplayMetrics displayMetrics = getWindowDisplayMetrics(context);
        TypedValue typedValue = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            int actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            float desiredRatio = aspectWidth / aspectHeight;
            affectedDimension = displayMetrics.widthPixels;
            unconstrainedDimension = affectedDimension / desiredRatio;
            float screenHeight = displayMetrics.heightPixels;
            float minSystemBarSize = actionBarSize * 3.0f;
            // Height over the limit is clamped and the width shrunk to keep the ratio; a ratio of
            // 0.5 on that window gives 2160 tall, clamped to 1738 with width 869.
            if (unconstrainedDimension > screenHeight - minSystemBarSize) {
                unconstrainedDimension = screenHeight - minSystemBarSize;
                affectedDimension = unconstrainedDimension * desiredRatio;
            }
        } else {
            unconstrainedDimension = 0;
        }
        return new Point((int) affectedDimension, (int) unconstrainedDimension);
    }

    /**
     * Builds the first composition from ImagePathHolder.imagePath, which must point at a readable
     * image before the view is created. The photo is turned upright and fitted, then used both as
     * the blurred backdrop source and as the sharp display image, framed with mask1 and pip1, the
     * same pair applyPipStyle's case 0 uses. It also sizes baseLayout and wires the save and back
     * buttons.
     */
    void initPipLayout(View view) {

        displayImage = (ImageView) view.findViewById(R.id.imgDisplay);
        displayImage.setOnTouchListener(new ImageTouchListener());
        pipImage = (ImageView) view.findViewById(R.id.image2PIP);
        stickerContainer = (RelativeLayout) view.findViewById(R.id.stickerPlace);
        baseLayout = (RelativeLayout) view.findViewById(R.id.relativeTopSizeBase);
        baseBitmap = decodeRotatedBitmap(ImagePathHolder.imagePath);
        baseBitmap = fitBitmapToScreen(baseBitmap);
        scaledBitmap = baseBitmap;
        // Fallback kept when the theme attribute below does not resolve.
        actionBarHeight = 100;

        try {
            TypedValue typedValue = new TypedValue();
            // Reads the app's actionBarSize attribute; any exception keeps the fallback.
            if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        // On a 1080×2200 window with a 154-pixel action bar, pipHeight = 2200 - 462 = 1738.
        pipHeight = screenHeight - (actionBarHeight * 3);
        screenWidth = displayMetrics.widthPixels;

        // Width comes from pipHeight and height from screenWidth: 1738 × 0.70428574 ≈ 1224 and
        // 1080 / 0.70428574 ≈ 1533 after the int casts.
        int targetWidth = (int) (pipHeight * 0.70428574f);
        int targetHeight = (int) (screenWidth / 0.70428574f);

        // scaleY turns the fixed offsets into pixels for this window: 700 / 1533 ≈ 0.457, so the
        // display image moves about 132 px right and 121 px down.
        float scaleY = 700f / targetHeight;

        displayImage.setTranslationX(290f * scaleY);
        displayImage.setTranslationY(266f * scaleY);

        // Only the height is capped at pipHeight; with the numbers above 1533 stays as it is, and
        // the width is left uncapped.
        if (targetHeight > pipHeight) {
            targetHeight = pipHeight;
        }

        // The blur runs on the fitted photo before scaling, so the 25-pixel radius is measured at
        // the photo's fitted size rather than at the target size.
        Bitmap img_resize = Bitmap.createScaledBitmap(blurBitmap(scaledBitmap, 25),
                targetWidth, targetHeight, true);
        Bitmap maskedBitmap = applyMask(img_resize, R.drawable.mask1);

        // The overlay is mask1 stretched to the target size and multiplied with pip1.
        Bitmap overlayBitmap = applyMultiplyBlend(Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask1),
                targetWidth, targetHeight, true), R.drawable.pip1);

        BitmapDrawable ob1 = new BitmapDrawable(getResources(), img_resize);

        // foreFrame gets the masked blur and backFrame the full blur, both at the target size.
        foreFrame.setBackground(new BitmapDrawable(getResources(), maskedBitmap));
        backFrame.setBackground(ob1);

        pipImage.setImageBitmap(overlayBitmap);

        // The sharp photo is stretched to the same target size as the frames, which can change its
        // aspect ratio.
        Bitmap displayBitmap = Bitmap.createScaledBitmap(
                scaledBitmap, targetWidth, targetHeight, true);

        displayImage.setImageBitmap(displayBitmap);
        Point point = computePreviewSize(getActivity(), targetWidth, targetHeight);
        baseLayout.getLayoutParams().width = point.x;
        baseLayout.getLayoutParams().height = point.y;
        // baseLayout ends up exactly the display bitmap's size, 1224×1533 in the example, which is
        // the area SaveImageTask captures.
        baseLayout.getLayoutParams().height = displayBitmap.getHeight();
        baseLayout.getLayoutParams().width = displayBitmap.getWidth();
        ImageView imageSaveBase = (ImageView) view.findViewById(R.id.imageSaveBase);
        imageSaveBase.setOnClickListener(new View.OnClickListener() {
            // The save button goes through saveCollage, which checks storage access before
            // starting the task.
            public void onClick(View view) {
                saveCollage(view);
            }
        });
        ImageView imageBackBase = (ImageView) view.findViewById(R.id.imageBackBase);
        imageBackBase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The back button and the back key with no panel open both replace this screen
                // with a new HomeFragment.
                Fragment fragmentBack = new HomeFragment();
                FragmentTransaction back_fragment_trans = getFragmentManager().beginTransaction();
                back_fragment_trans.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                back_fragment_trans.replace(R.id.container, fragmentBack, fragmentBack.toString());
                back_fragment_trans.commitAllowingStateLoss();
            }
        });

    }

    /**
     * Handles the gallery pick started by openGallery with request code 6.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                // A cancelled pick or missing data falls through to the "You haven't picked Image"
                // toast.
                if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        // The DATA column holds the file path. loadImageFile
                        // needs a path, not a content Uri.
                        String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                        // A null cursor or a missing column throws inside the outer try, which
                        // logs it and shows "Please try again....".
                        Cursor cursor = getActivity().getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                        String filePath;
                        try {
                            cursor.moveToFirst();
                            filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        } finally {
                            // The cursor is closed in finally so it is released even when reading
                            // the path fails.
                            cursor.close();
                        }
                        // loadImageFile decides from pickingImage whether the composition is
                        // rebuilt.
                        loadImageFile(filePath);
                        return;
                    } catch (Exception e) {
                        Log.d("DEBUG", "Ex  " + e.toString());
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    /**
     * Code 3 comes from pickImageWithPermission and code 500 from requestStoragePermission. Any
     * denial sends the user to the app's settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean writeExternalStorage = false;
        switch (requestCode) {
            case 3:
                // Empty results, which come from an interrupted request, count as a denial here
                // and open the settings screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                    return;
                } else {
                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
                    return;
                }
            case 500:
                // Empty results skip both checks, so an interrupted request does nothing.
                // Otherwise both slots are read in the order requestStoragePermission asked: read
                // at index 0, write at index 1.
                if (grantResults.length > 0) {
                    boolean readExternalStorage;
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        readExternalStorage = true;
                    } else {
                        readExternalStorage = false;
                    }
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        writeExternalStorage = true;
                    }
                    // Either permission denied sends the user to this app's settings screen; both
                    // granted does nothing more.
                    if (!readExternalStorage || !writeExternalStorage) {
                        openAppSettings();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The root view has to be focusable and hold focus for its key listener to receive the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only and closes panels in a fixed order: fancy text, then
                // stickers, then frames. With no panel open, back replaces this screen with
                // HomeFragment. Returning true marks the event handled.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (fancyTextLayout.getVisibility() == View.VISIBLE) {
                        fancyTextLayout.setVisibility(View.GONE);
                        return true;
                    } else if (stickerLayout.getVisibility() == View.VISIBLE) {
                        stickerLayout.setVisibility(View.GONE);
                        return true;
                    } else if (backgroundLayout.getVisibility() == View.VISIBLE) {
                        backgroundLayout.setVisibility(View.GONE);
                        return true;
                    } else {
                        Fragment fragmentBack = new HomeFragment();
                        FragmentTransaction back_fragment_trans = getFragmentManager().beginTransaction();
                        back_fragment_trans.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        back_fragment_trans.replace(R.id.container, fragmentBack, fragmentBack.toString());
                        back_fragment_trans.commitAllowingStateLoss();
                        return true;
                    }
                }
                // Other keys, and the back key's press event, return false so they are handled
                // elsewhere.
                return false;
            }
        });
    }

    /**
     * Places bmp2 to the right of bmp1 in a new ARGB_8888 bitmap whose width is the sum of both
     * widths and whose height is bmp2's. A taller bmp1 is cut off at the bottom and a shorter one
     * leaves transparent rows: 50×60 joined with 40×80 gives 90×80. If creating the bitmap throws,
     * null is returned.
     */
    public Bitmap joinBitmaps(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = null;
        try {
            bmOverlay = Bitmap.createBitmap(bmp1.getWidth() + bmp2.getWidth(), bmp2.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0.0f, 0.0f, null);
            canvas.drawBitmap(bmp2, bmp1.getWidth(), 0.0f, null);
            return bmOverlay;
        } catch (Exception e) {
            return bmOverlay;
        }
    }

    /**
     * Saves the composition when PermissionChecker reports storage access. Otherwise it shows a
     * Snackbar whose Setting action opens this app's details screen.
     */
    void saveCollage(View view) {
        if (PermissionChecker.hasStoragePermission(getActivity())) {
            if (selectedSticker != null) {
                // Edit state is cleared before the task starts; SaveImageTask.onPreExecute clears
                // it again right before drawing.
                selectedSticker.setInEdit(false);
            }
            // execute runs onPreExecute on this thread, doInBackground on a worker thread and
            // onPostExecute back on this thread.
            new SaveImageTask(view).execute(new Void[0]);
            return;
        }
        Snackbar snackbar = Snackbar.make(view, "External storage permission is necessary", Snackbar.LENGTH_LONG);
        snackbar.setAction("Setting", new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(i);
            }
        });
        snackbar.setActionTextColor(Color.RED);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
        // The message view, found by the Material library's R.id.snackbar_text, has just been
        // recolored yellow, with the action text in red.
        snackbar.show();
    }

    /**
     * Starts the system picker over external images with request code 6, which onActivityResult
     * handles.
     */
    public void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 6);
    }

    /**
     * Opens the system details screen for this app's package, where the user can grant the storage
     * permissions.
     */
    public void openAppSettings() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(i);
    }

    /**
     * Redraws the composition for frame index 0 to 35: blurred backdrop in backFrame, masked blur
     * in foreFrame and a multiply-blended overlay in pipImage, using mask(index+1) and
     * pip(index+1). With isBackgroundOnly true it also moves displayImage to that frame's
     * pipSettings offsets and rescales scaledBitmap to the target size. An index outside 0 to 35
     * matches no case and changes nothing. baseBitmap and scaledBitmap must be non-null, and
     * initPipLayout must have set pipHeight and screenWidth.
     */
    void applyPipStyle(int index, boolean isBackgroundOnly) {

        // Same sizes initPipLayout computes: for pipHeight 1738 and screenWidth 1080 that is 1224
        // wide and 1533 tall, with scaleY ≈ 0.457.
        int targetWidth = (int) (pipHeight * 0.70428574f);
        int targetHeight = (int) (screenWidth / 0.70428574f);
        float scaleY = 700f / targetHeight;

        // Every case repeats the same steps with its own resource pair and pipSettings fields, so
        // a change to the steps has to be made in all 36 cases.
        switch (index) {
            case 0:
                int pip_0 = pipSettings.pip0Index;
                int pip_0_no = pipSettings.pip0Slot;
                // Offsets are scaled by scaleY like the fixed ones in initPipLayout; an offset of
                // 290 becomes about 132 px with the example scaleY.
                float pip_0_x = pipSettings.pip0OffsetX * scaleY;
                float pip_0_y = pipSettings.pip0OffsetY * scaleY;

                // The translation changes only when the photo itself is being placed, so a
                // backdrop tap leaves the display image where it was.
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_0_x);
                    displayImage.setTranslationY(pip_0_y);
                }

                // The cap applies to a local value, so it does not carry over to the next call.
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                // baseBitmap is blurred afresh on every call, at its own size, and only then
                // scaled to the target.
                Bitmap img_resize0 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                // mask1 cuts the blur for foreFrame and, stretched again below, forms the base of
                // the overlay.
                Bitmap maskedBitmap0 = applyMask(img_resize0, R.drawable.mask1);

                Bitmap overlayBitmap0 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask1), targetWidth, targetHeight, true);

                // pip1 is multiplied over the stretched mask, and the result becomes pipImage's
                // bitmap.
                overlayBitmap0 = applyMultiplyBlend(overlayBitmap0, R.drawable.pip1);

                BitmapDrawable ob10 = new BitmapDrawable(getResources(), img_resize0);

                BitmapDrawable shadowDrawable0 = new BitmapDrawable(getResources(), maskedBitmap0);

                // setBackground exists from API 16 (JELLY_BEAN); older platforms use
                // setBackgroundDrawable for the same effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable0);
                    backFrame.setBackground(ob10);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable0);
                    backFrame.setBackgroundDrawable(ob10);
                }

                pipImage.setImageBitmap(overlayBitmap0);

                // scaledBitmap is stretched to the target size here, so a filtered photo is
                // resized the next time a frame or photo is applied.
                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;

            // Preview 1 pairs mask2 with pip2 and reads the pip1 offsets; the steps match case 0.
            case 1:
                int pip_1 = pipSettings.pip1Index;
                int pip_1_no = pipSettings.pip1Slot;
                float pip_1_x = pipSettings.pip1OffsetX * scaleY;
                float pip_1_y = pipSettings.pip1OffsetY * scaleY;

                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_1_x);
                    displayImage.setTranslationY(pip_1_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize1 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap1 = applyMask(img_resize1, R.drawable.mask2);

                Bitmap overlayBitmap1 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask2), targetWidth, targetHeight, true);

                overlayBitmap1 = applyMultiplyBlend(overlayBitmap1, R.drawable.pip2);

                BitmapDrawable ob11 = new BitmapDrawable(getResources(), img_resize1);

                BitmapDrawable shadowDrawable1 = new BitmapDrawable(getResources(), maskedBitmap1);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable1);
                    backFrame.setBackground(ob11);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable1);
                    backFrame.setBackgroundDrawable(ob11);
                }
                pipImage.setImageBitmap(overlayBitmap1);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Preview 2 pairs mask3 with pip3 and reads the pip2 offsets.
            case 2:
                int pip_2 = pipSettings.pip2Index;
                int pip_2_no = pipSettings.pip2Slot;
                float pip_2_x = pipSettings.pip2OffsetX * scaleY;
                float pip_2_y = pipSettings.pip2OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_2_x);
                    displayImage.setTranslationY(pip_2_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize2 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap2 = applyMask(img_resize2, R.drawable.mask3);

                Bitmap overlayBitmap2 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask3), targetWidth, targetHeight, true);

                overlayBitmap2 = applyMultiplyBlend(overlayBitmap2, R.drawable.pip3);

                BitmapDrawable ob12 = new BitmapDrawable(getResources(), img_resize2);

                BitmapDrawable shadowDrawable2 = new BitmapDrawable(getResources(), maskedBitmap2);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable2);
                    backFrame.setBackground(ob12);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable2);
                    backFrame.setBackgroundDrawable(ob12);
                }
                pipImage.setImageBitmap(overlayBitmap2);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Preview 3 pairs mask4 with pip4 and reads the pip3 offsets; the numbers in the local
            // names do not change which resources are used.
            case 3:
                int pip_3 = pipSettings.pip3Index;
                int pip_3_no = pipSettings.pip3Slot;
                float pip_3_x = pipSettings.pip3OffsetX * scaleY;
                float pip_3_y = pipSettings.pip3OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_3_x);
                    displayImage.setTranslationY(pip_3_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize4 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap4 = applyMask(img_resize4, R.drawable.mask4);

                Bitmap overlayBitmap4 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask4), targetWidth, targetHeight, true);

                overlayBitmap4 = applyMultiplyBlend(overlayBitmap4, R.drawable.pip4);

                BitmapDrawable ob14 = new BitmapDrawable(getResources(), img_resize4);

                BitmapDrawable shadowDrawable4 = new BitmapDrawable(getResources(), maskedBitmap4);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable4);
                    backFrame.setBackground(ob14);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable4);
                    backFrame.setBackgroundDrawable(ob14);
                }
                pipImage.setImageBitmap(overlayBitmap4);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Preview 4 pairs mask5 with pip5 and reads the pip4 offsets.
            case 4:
                int pip_4 = pipSettings.pip4Index;
                int pip_4_no = pipSettings.pip4Slot;
                float pip_4_x = pipSettings.pip4OffsetX * scaleY;
                float pip_4_y = pipSettings.pip4OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_4_x);
                    displayImage.setTranslationY(pip_4_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize5 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap5 = applyMask(img_resize5, R.drawable.mask5);

                Bitmap overlayBitmap5 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask5), targetWidth, targetHeight, true);

                overlayBitmap5 = applyMultiplyBlend(overlayBitmap5, R.drawable.pip5);

                BitmapDrawable ob15 = new BitmapDrawable(getResources(), img_resize5);
                BitmapDrawable shadowDrawable5 = new BitmapDrawable(getResources(), maskedBitmap5);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable5);
                    backFrame.setBackground(ob15);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable5);
                    backFrame.setBackgroundDrawable(ob15);
                }
                pipImage.setImageBitmap(overlayBitmap5);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 5:
                int pip_5 = pipSettings.pip5Index;
                int pip_5_no = pipSettings.pip5Slot;
                float pip_5_x = pipSettings.pip5OffsetX * scaleY;
                float pip_5_y = pipSettings.pip5OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_5_x);
                    displayImage.setTranslationY(pip_5_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize6 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap6 = applyMask(img_resize6, R.drawable.mask6);

                Bitmap overlayBitmap6 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask6), targetWidth, targetHeight, true);

                overlayBitmap6 = applyMultiplyBlend(overlayBitmap6, R.drawable.pip6);

                BitmapDrawable ob16 = new BitmapDrawable(getResources(), img_resize6);

                BitmapDrawable shadowDrawable6 = new BitmapDrawable(getResources(), maskedBitmap6);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable6);
                    backFrame.setBackground(ob16);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable6);
                    backFrame.setBackgroundDrawable(ob16);
                }

                pipImage.setImageBitmap(overlayBitmap6);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Preview 6 pairs mask7 with pip7 and reads the pip6 offsets.
            case 6:
                int pip_6 = pipSettings.pip6Index;
                int pip_6_no = pipSettings.pip6Slot;
                float pip_6_x = pipSettings.pip6OffsetX * scaleY;
                float pip_6_y = pipSettings.pip6OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_6_x);
                    displayImage.setTranslationY(pip_6_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize7 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap7 = applyMask(img_resize7, R.drawable.mask7);

                Bitmap overlayBitmap7 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask7), targetWidth, targetHeight, true);

                overlayBitmap7 = applyMultiplyBlend(overlayBitmap7, R.drawable.pip7);

                BitmapDrawable ob17 = new BitmapDrawable(getResources(), img_resize7);

                BitmapDrawable shadowDrawable7 = new BitmapDrawable(getResources(), maskedBitmap7);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable7);
                    backFrame.setBackground(ob17);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable7);
                    backFrame.setBackgroundDrawable(ob17);
                }
                pipImage.setImageBitmap(overlayBitmap7);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;

            case 7:
                int pip_7 = pipSettings.pip7Index;
                int pip_7_no = pipSettings.pip7Slot;
                float pip_7_x = pipSettings.pip7OffsetX * scaleY;
                float pip_7_y = pipSettings.pip7OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_7_x);
                    displayImage.setTranslationY(pip_7_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize8 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap8 = applyMask(img_resize8, R.drawable.mask8);

                Bitmap overlayBitmap8 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask8), targetWidth, targetHeight, true);

                overlayBitmap8 = applyMultiplyBlend(overlayBitmap8, R.drawable.pip8);

                BitmapDrawable ob18 = new BitmapDrawable(getResources(), img_resize8);

                BitmapDrawable shadowDrawable8 = new BitmapDrawable(getResources(), maskedBitmap8);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable8);
                    backFrame.setBackground(ob18);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable8);
                    backFrame.setBackgroundDrawable(ob18);
                }
                pipImage.setImageBitmap(overlayBitmap8);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 8:
                int pip_8 = pipSettings.pip8Index;
                int pip_8_no = pipSettings.pip8Slot;
                float pip_8_x = pipSettings.pip8OffsetX * scaleY;
                float pip_8_y = pipSettings.pip8OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_8_x);
                    displayImage.setTranslationY(pip_8_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize9 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap9 = applyMask(img_resize9, R.drawable.mask9);

                Bitmap overlayBitmap9 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask9), targetWidth, targetHeight, true);

                overlayBitmap9 = applyMultiplyBlend(overlayBitmap9, R.drawable.pip9);

                BitmapDrawable ob19 = new BitmapDrawable(getResources(), img_resize9);
                BitmapDrawable shadowDrawable9 = new BitmapDrawable(getResources(), maskedBitmap9);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable9);
                    backFrame.setBackground(ob19);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable9);
                    backFrame.setBackgroundDrawable(ob19);
                }
                pipImage.setImageBitmap(overlayBitmap9);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Preview 9 pairs mask10 with pip10 and reads the pip9 offsets.
            case 9:
                int pip_9 = pipSettings.pip9Index;
                int pip_9_no = pipSettings.pip9Slot;
                float pip_9_x = pipSettings.pip9OffsetX * scaleY;
                float pip_9_y = pipSettings.pip9OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_9_x);
                    displayImage.setTranslationY(pip_9_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize10 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap10 = applyMask(img_resize10, R.drawable.mask10);

                Bitmap overlayBitmap10 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask10), targetWidth, targetHeight, true);

                overlayBitmap10 = applyMultiplyBlend(overlayBitmap10, R.drawable.pip10);

                BitmapDrawable ob110 = new BitmapDrawable(getResources(), img_resize10);

                BitmapDrawable shadowDrawable10 = new BitmapDrawable(getResources(), maskedBitmap10);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable10);
                    backFrame.setBackground(ob110);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable10);
                    backFrame.setBackgroundDrawable(ob110);
                }

                pipImage.setImageBitmap(overlayBitmap10);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 10:
                int pip_10 = pipSettings.pip10Index;
                int pip_10_no = pipSettings.pip10Slot;
                float pip_10_x = pipSettings.pip10OffsetX * scaleY;
                float pip_10_y = pipSettings.pip10OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_10_x);
                    displayImage.setTranslationY(pip_10_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize11 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap11 = applyMask(img_resize11, R.drawable.mask11);

                Bitmap overlayBitmap11 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask11), targetWidth, targetHeight, true);

                overlayBitmap11 = applyMultiplyBlend(overlayBitmap11, R.drawable.pip11);

                BitmapDrawable ob111 = new BitmapDrawable(getResources(), img_resize11);

                BitmapDrawable shadowDrawable11 = new BitmapDrawable(getResources(), maskedBitmap11);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable11);
                    backFrame.setBackground(ob111);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable11);
                    backFrame.setBackgroundDrawable(ob111);
                }
                pipImage.setImageBitmap(overlayBitmap11);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 11:
                int pip_11 = pipSettings.pip11Index;
                int pip_11_no = pipSettings.pip11Slot;
                float pip_11_x = pipSettings.pip11OffsetX * scaleY;
                float pip_11_y = pipSettings.pip11OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_11_x);
                    displayImage.setTranslationY(pip_11_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize12 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap12 = applyMask(img_resize12, R.drawable.mask12);

                Bitmap overlayBitmap12 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask12), targetWidth, targetHeight, true);

                overlayBitmap12 = applyMultiplyBlend(overlayBitmap12, R.drawable.pip12);

                BitmapDrawable ob112 = new BitmapDrawable(getResources(), img_resize12);

                BitmapDrawable shadowDrawable12 = new BitmapDrawable(getResources(), maskedBitmap12);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable12);
                    backFrame.setBackground(ob112);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable12);
                    backFrame.setBackgroundDrawable(ob112);
                }
                pipImage.setImageBitmap(overlayBitmap12);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Preview 12 pairs mask13 with pip13 and reads the pip12 offsets.
            case 12:
                int pip_12 = pipSettings.pip12Index;
                int pip_12_no = pipSettings.pip12Slot;
                float pip_12_x = pipSettings.pip12OffsetX * scaleY;
                float pip_12_y = pipSettings.pip12OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_12_x);
                    displayImage.setTranslationY(pip_12_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize13 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap13 = applyMask(img_resize13, R.drawable.mask13);

                Bitmap overlayBitmap13 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask13), targetWidth, targetHeight, true);

                overlayBitmap13 = applyMultiplyBlend(overlayBitmap13, R.drawable.pip13);

                BitmapDrawable ob113 = new BitmapDrawable(getResources(), img_resize13);

                BitmapDrawable shadowDrawable13 = new BitmapDrawable(getResources(), maskedBitmap13);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable13);
                    backFrame.setBackground(ob113);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable13);
                    backFrame.setBackgroundDrawable(ob113);
                }
                pipImage.setImageBitmap(overlayBitmap13);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 13:
                int pip_13 = pipSettings.pip13Index;
                int pip_13_no = pipSettings.pip13Slot;
                float pip_13_x = pipSettings.pip13OffsetX * scaleY;
                float pip_13_y = pipSettings.pip13OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_13_x);
                    displayImage.setTranslationY(pip_13_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize14 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap14 = applyMask(img_resize14, R.drawable.mask14);

                Bitmap overlayBitmap14 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask14), targetWidth, targetHeight, true);

                overlayBitmap14 = applyMultiplyBlend(overlayBitmap14, R.drawable.pip14);

                BitmapDrawable ob114 = new BitmapDrawable(getResources(), img_resize14);

                BitmapDrawable shadowDrawable14 = new BitmapDrawable(getResources(), maskedBitmap14);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable14);
                    backFrame.setBackground(ob114);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable14);
                    backFrame.setBackgroundDrawable(ob114);
                }
                pipImage.setImageBitmap(overlayBitmap14);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 14:
                int pip_14 = pipSettings.pip14Index;
                int pip_14_no = pipSettings.pip14Slot;
                float pip_14_x = pipSettings.pip14OffsetX * scaleY;
                float pip_14_y = pipSettings.pip14OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_14_x);
                    displayImage.setTranslationY(pip_14_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize15 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap15 = applyMask(img_resize15, R.drawable.mask15);

                Bitmap overlayBitmap15 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask15), targetWidth, targetHeight, true);

                overlayBitmap15 = applyMultiplyBlend(overlayBitmap15, R.drawable.pip15);

                BitmapDrawable ob115 = new BitmapDrawable(getResources(), img_resize15);

                BitmapDrawable shadowDrawable15 = new BitmapDrawable(getResources(), maskedBitmap15);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable15);
                    backFrame.setBackground(ob115);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable15);
                    backFrame.setBackgroundDrawable(ob115);
                }
                pipImage.setImageBitmap(overlayBitmap15);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 15:
                int pip_15 = pipSettings.pip15Index;
                int pip_15_no = pipSettings.pip15Slot;
                float pip_15_x = pipSettings.pip15OffsetX * scaleY;
                float pip_15_y = pipSettings.pip15OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_15_x);
                    displayImage.setTranslationY(pip_15_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize16 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap16 = applyMask(img_resize16, R.drawable.mask16);

                Bitmap overlayBitmap16 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask16), targetWidth, targetHeight, true);

                overlayBitmap16 = applyMultiplyBlend(overlayBitmap16, R.drawable.pip16);

                BitmapDrawable ob116 = new BitmapDrawable(getResources(), img_resize16);
                BitmapDrawable shadowDrawable16 = new BitmapDrawable(getResources(), maskedBitmap16);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable16);
                    backFrame.setBackground(ob116);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable16);
                    backFrame.setBackgroundDrawable(ob116);
                }

                pipImage.setImageBitmap(overlayBitmap16);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Preview 16 pairs mask17 with pip17 and reads the pip16 offsets.
            case 16:
                int pip_16 = pipSettings.pip16Index;
                int pip_16_no = pipSettings.pip16Slot;
                float pip_16_x = pipSettings.pip16OffsetX * scaleY;
                float pip_16_y = pipSettings.pip16OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_16_x);
                    displayImage.setTranslationY(pip_16_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize17 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap17 = applyMask(img_resize17, R.drawable.mask17);

                Bitmap overlayBitmap17 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask17), targetWidth, targetHeight, true);

                overlayBitmap17 = applyMultiplyBlend(overlayBitmap17, R.drawable.pip17);

                BitmapDrawable ob117 = new BitmapDrawable(getResources(), img_resize17);

                BitmapDrawable shadowDrawable17 = new BitmapDrawable(getResources(), maskedBitmap17);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable17);
                    backFrame.setBackground(ob117);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable17);
                    backFrame.setBackgroundDrawable(ob117);
                }
                pipImage.setImageBitmap(overlayBitmap17);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 17:
                int pip_17 = pipSettings.pip17Index;
                int pip_17_no = pipSettings.pip17Slot;
                float pip_17_x = pipSettings.pip17OffsetX * scaleY;
                float pip_17_y = pipSettings.pip17OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_17_x);
                    displayImage.setTranslationY(pip_17_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize18 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap18 = applyMask(img_resize18, R.drawable.mask18);

                Bitmap overlayBitmap18 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask18), targetWidth, targetHeight, true);

                overlayBitmap18 = applyMultiplyBlend(overlayBitmap18, R.drawable.pip18);

                BitmapDrawable ob118 = new BitmapDrawable(getResources(), img_resize18);

                BitmapDrawable shadowDrawable18 = new BitmapDrawable(getResources(), maskedBitmap18);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable18);
                    backFrame.setBackground(ob118);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable18);
                    backFrame.setBackgroundDrawable(ob118);
                }
                pipImage.setImageBitmap(overlayBitmap18);
                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 18:
                int pip_18 = pipSettings.pip18Index;
                int pip_18_no = pipSettings.pip18Slot;
                float pip_18_x = pipSettings.pip18OffsetX * scaleY;
                float pip_18_y = pipSettings.pip18OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_18_x);
                    displayImage.setTranslationY(pip_18_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize19 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap19 = applyMask(img_resize19, R.drawable.mask19);

                Bitmap overlayBitmap19 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask19), targetWidth, targetHeight, true);

                overlayBitmap19 = applyMultiplyBlend(overlayBitmap19, R.drawable.pip19);

                BitmapDrawable ob119 = new BitmapDrawable(getResources(), img_resize19);

                BitmapDrawable shadowDrawable19 = new BitmapDrawable(getResources(), maskedBitmap19);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable19);
                    backFrame.setBackground(ob119);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable19);
                    backFrame.setBackgroundDrawable(ob119);
                }

                pipImage.setImageBitmap(overlayBitmap19);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 19:
                int pip_19 = pipSettings.pip19Index;
                int pip_19_no = pipSettings.pip19Slot;
                float pip_19_x = pipSettings.pip19OffsetX * scaleY;
                float pip_19_y = pipSettings.pip19OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_19_x);
                    displayImage.setTranslationY(pip_19_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize20 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap20 = applyMask(img_resize20, R.drawable.mask20);

                Bitmap overlayBitmap20 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask20), targetWidth, targetHeight, true);

                overlayBitmap20 = applyMultiplyBlend(overlayBitmap20, R.drawable.pip20);

                BitmapDrawable ob120 = new BitmapDrawable(getResources(), img_resize20);

                BitmapDrawable shadowDrawable20 = new BitmapDrawable(getResources(), maskedBitmap20);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable20);
                    backFrame.setBackground(ob120);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable20);
                    backFrame.setBackgroundDrawable(ob120);
                }
                pipImage.setImageBitmap(overlayBitmap20);
                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;

            // Preview 20 pairs mask21 with pip21 and reads the pip20 offsets.
            case 20:
                int pip_20 = pipSettings.pip20Index;
                int pip_20_no = pipSettings.pip20Slot;
                float pip_20_x = pipSettings.pip20OffsetX * scaleY;
                float pip_20_y = pipSettings.pip20OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_20_x);
                    displayImage.setTranslationY(pip_20_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize21 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap21 = applyMask(img_resize21, R.drawable.mask21);

                Bitmap overlayBitmap21 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask21), targetWidth, targetHeight, true);

                overlayBitmap21 = applyMultiplyBlend(overlayBitmap21, R.drawable.pip21);

                BitmapDrawable ob121 = new BitmapDrawable(getResources(), img_resize21);

                BitmapDrawable shadowDrawable21 = new BitmapDrawable(getResources(), maskedBitmap21);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable21);
                    backFrame.setBackground(ob121);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable21);
                    backFrame.setBackgroundDrawable(ob121);
                }

                pipImage.setImageBitmap(overlayBitmap21);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 21:
                int pip_21 = pipSettings.pip21Index;
                int pip_21_no = pipSettings.pip21Slot;
                float pip_21_x = pipSettings.pip21OffsetX * scaleY;
                float pip_21_y = pipSettings.pip21OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_21_x);
                    displayImage.setTranslationY(pip_21_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize22 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap22 = applyMask(img_resize22, R.drawable.mask22);

                Bitmap overlayBitmap22 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask22), targetWidth, targetHeight, true);

                overlayBitmap22 = applyMultiplyBlend(overlayBitmap22, R.drawable.pip22);

                BitmapDrawable ob122 = new BitmapDrawable(getResources(), img_resize22);

                BitmapDrawable shadowDrawable22 = new BitmapDrawable(getResources(), maskedBitmap22);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable22);
                    backFrame.setBackground(ob122);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable22);
                    backFrame.setBackgroundDrawable(ob122);
                }

                pipImage.setImageBitmap(overlayBitmap22);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;

            case 22:
                int pip_22 = pipSettings.pip22Index;
                int pip_22_no = pipSettings.pip22Slot;
                float pip_22_x = pipSettings.pip22OffsetX * scaleY;
                float pip_22_y = pipSettings.pip22OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_22_x);
                    displayImage.setTranslationY(pip_22_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize23 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap23 = applyMask(img_resize23, R.drawable.mask23);

                Bitmap overlayBitmap23 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask23), targetWidth, targetHeight, true);

                overlayBitmap23 = applyMultiplyBlend(overlayBitmap23, R.drawable.pip23);

                BitmapDrawable ob123 = new BitmapDrawable(getResources(), img_resize23);

                BitmapDrawable shadowDrawable23 = new BitmapDrawable(getResources(), maskedBitmap23);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable23);
                    backFrame.setBackground(ob123);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable23);
                    backFrame.setBackgroundDrawable(ob123);
                }
                pipImage.setImageBitmap(overlayBitmap23);
                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 23:
                int pip_23 = pipSettings.pip23Index;
                int pip_23_no = pipSettings.pip23Slot;
                float pip_23_x = pipSettings.pip23OffsetX * scaleY;
                float pip_23_y = pipSettings.pip23OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_23_x);
                    displayImage.setTranslationY(pip_23_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize24 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap24 = applyMask(img_resize24, R.drawable.mask24);

                Bitmap overlayBitmap24 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask24), targetWidth, targetHeight, true);

                overlayBitmap24 = applyMultiplyBlend(overlayBitmap24, R.drawable.pip24);

                BitmapDrawable ob124 = new BitmapDrawable(getResources(), img_resize24);

                BitmapDrawable shadowDrawable24 = new BitmapDrawable(getResources(), maskedBitmap24);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable24);
                    backFrame.setBackground(ob124);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable24);
                    backFrame.setBackgroundDrawable(ob124);
                }

                pipImage.setImageBitmap(overlayBitmap24);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Preview 24 pairs mask25 with pip25 and reads the pip24 offsets.
            case 24:
                int pip_24 = pipSettings.pip24Index;
                int pip_24_no = pipSettings.pip24Slot;
                float pip_24_x = pipSettings.pip24OffsetX * scaleY;
                float pip_24_y = pipSettings.pip24OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_24_x);
                    displayImage.setTranslationY(pip_24_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize25 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap25 = applyMask(img_resize25, R.drawable.mask25);

                Bitmap overlayBitmap25 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask25), targetWidth, targetHeight, true);

                overlayBitmap25 = applyMultiplyBlend(overlayBitmap25, R.drawable.pip25);

                BitmapDrawable ob125 = new BitmapDrawable(getResources(), img_resize25);
                BitmapDrawable shadowDrawable25 = new BitmapDrawable(getResources(), maskedBitmap25);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable25);
                    backFrame.setBackground(ob125);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable25);
                    backFrame.setBackgroundDrawable(ob125);
                }

                pipImage.setImageBitmap(overlayBitmap25);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 25:
                int pip_25 = pipSettings.pip25Index;
                int pip_25_no = pipSettings.pip25Slot;
                float pip_25_x = pipSettings.pip25OffsetX * scaleY;
                float pip_25_y = pipSettings.pip25OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_25_x);
                    displayImage.setTranslationY(pip_25_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize26 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap26 = applyMask(img_resize26, R.drawable.mask26);

                Bitmap overlayBitmap26 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask26), targetWidth, targetHeight, true);

                overlayBitmap26 = applyMultiplyBlend(overlayBitmap26, R.drawable.pip26);

                BitmapDrawable ob126 = new BitmapDrawable(getResources(), img_resize26);

                BitmapDrawable shadowDrawable26 = new BitmapDrawable(getResources(), maskedBitmap26);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable26);
                    backFrame.setBackground(ob126);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable26);
                    backFrame.setBackgroundDrawable(ob126);
                }
                pipImage.setImageBitmap(overlayBitmap26);
                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 26:
                int pip_26 = pipSettings.pip26Index;
                int pip_26_no = pipSettings.pip26Slot;
                float pip_26_x = pipSettings.pip26OffsetX * scaleY;
                float pip_26_y = pipSettings.pip26OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_26_x);
                    displayImage.setTranslationY(pip_26_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize27 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap27 = applyMask(img_resize27, R.drawable.mask27);

                Bitmap overlayBitmap27 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask27), targetWidth, targetHeight, true);

                overlayBitmap27 = applyMultiplyBlend(overlayBitmap27, R.drawable.pip27);

                BitmapDrawable ob127 = new BitmapDrawable(getResources(), img_resize27);

                BitmapDrawable shadowDrawable27 = new BitmapDrawable(getResources(), maskedBitmap27);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable27);
                    backFrame.setBackground(ob127);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable27);
                    backFrame.setBackgroundDrawable(ob127);
                }

                pipImage.setImageBitmap(overlayBitmap27);
                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 27:
                int pip_27 = pipSettings.pip27Index;
                int pip_27_no = pipSettings.pip27Slot;
                float pip_27_x = pipSettings.pip27OffsetX * scaleY;
                float pip_27_y = pipSettings.pip27OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_27_x);
                    displayImage.setTranslationY(pip_27_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize28 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap28 = applyMask(img_resize28, R.drawable.mask28);

                Bitmap overlayBitmap28 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask28), targetWidth, targetHeight, true);

                overlayBitmap28 = applyMultiplyBlend(overlayBitmap28, R.drawable.pip28);

                BitmapDrawable ob128 = new BitmapDrawable(getResources(), img_resize28);

                BitmapDrawable shadowDrawable28 = new BitmapDrawable(getResources(), maskedBitmap28);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable28);
                    backFrame.setBackground(ob128);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable28);
                    backFrame.setBackgroundDrawable(ob128);
                }
                pipImage.setImageBitmap(overlayBitmap28);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Preview 28 pairs mask29 with pip29 and reads the pip28 offsets.
            case 28:
                int pip_28 = pipSettings.pip28Index;
                int pip_28_no = pipSettings.pip28Slot;
                float pip_28_x = pipSettings.pip28OffsetX * scaleY;
                float pip_28_y = pipSettings.pip28OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_28_x);
                    displayImage.setTranslationY(pip_28_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize29 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap29 = applyMask(img_resize29, R.drawable.mask29);

                Bitmap overlayBitmap29 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask29), targetWidth, targetHeight, true);

                overlayBitmap29 = applyMultiplyBlend(overlayBitmap29, R.drawable.pip29);

                BitmapDrawable ob129 = new BitmapDrawable(getResources(), img_resize29);

                BitmapDrawable shadowDrawable29 = new BitmapDrawable(getResources(), maskedBitmap29);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable29);
                    backFrame.setBackground(ob129);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable29);
                    backFrame.setBackgroundDrawable(ob129);
                }

                pipImage.setImageBitmap(overlayBitmap29);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 29:
                int pip_29 = pipSettings.pip29Index;
                int pip_29_no = pipSettings.pip29Slot;
                float pip_29_x = pipSettings.pip29OffsetX * scaleY;
                float pip_29_y = pipSettings.pip29OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_29_x);
                    displayImage.setTranslationY(pip_29_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize30 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap30 = applyMask(img_resize30, R.drawable.mask30);

                Bitmap overlayBitmap30 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask30), targetWidth, targetHeight, true);

                overlayBitmap30 = applyMultiplyBlend(overlayBitmap30, R.drawable.pip30);

                BitmapDrawable ob130 = new BitmapDrawable(getResources(), img_resize30);

                BitmapDrawable shadowDrawable30 = new BitmapDrawable(getResources(), maskedBitmap30);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable30);
                    backFrame.setBackground(ob130);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable30);
                    backFrame.setBackgroundDrawable(ob130);
                }
                pipImage.setImageBitmap(overlayBitmap30);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 30:
                int pip_30 = pipSettings.pip30Index;
                int pip_30_no = pipSettings.pip30Slot;
                float pip_30_x = pipSettings.pip30OffsetX * scaleY;
                float pip_30_y = pipSettings.pip30OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_30_x);
                    displayImage.setTranslationY(pip_30_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize31 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap31 = applyMask(img_resize31, R.drawable.mask31);

                Bitmap overlayBitmap31 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask31), targetWidth, targetHeight, true);

                overlayBitmap31 = applyMultiplyBlend(overlayBitmap31, R.drawable.pip31);

                BitmapDrawable ob131 = new BitmapDrawable(getResources(), img_resize31);

                BitmapDrawable shadowDrawable31 = new BitmapDrawable(getResources(), maskedBitmap31);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable31);
                    backFrame.setBackground(ob131);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable31);
                    backFrame.setBackgroundDrawable(ob131);
                }
                pipImage.setImageBitmap(overlayBitmap31);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 31:
                int pip_31 = pipSettings.pip31Index;
                int pip_31_no = pipSettings.pip31Slot;
                float pip_31_x = pipSettings.pip31OffsetX * scaleY;
                float pip_31_y = pipSettings.pip31OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_31_x);
                    displayImage.setTranslationY(pip_31_y);
                }

                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize32 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap32 = applyMask(img_resize32, R.drawable.mask32);

                Bitmap overlayBitmap32 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask32), targetWidth, targetHeight, true);

                overlayBitmap32 = applyMultiplyBlend(overlayBitmap32, R.drawable.pip32);

                BitmapDrawable ob132 = new BitmapDrawable(getResources(), img_resize32);

                BitmapDrawable shadowDrawable32 = new BitmapDrawable(getResources(), maskedBitmap32);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable32);
                    backFrame.setBackground(ob132);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable32);
                    backFrame.setBackgroundDrawable(ob132);
                }

                pipImage.setImageBitmap(overlayBitmap32);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Preview 32 pairs mask33 with pip33 and reads the pip32 offsets.
            case 32:
                int pip_32 = pipSettings.pip32Index;
                int pip_32_no = pipSettings.pip32Slot;
                float pip_32_x = pipSettings.pip32OffsetX * scaleY;
                float pip_32_y = pipSettings.pip32OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_32_x);
                    displayImage.setTranslationY(pip_32_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize33 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap33 = applyMask(img_resize33, R.drawable.mask33);

                Bitmap overlayBitmap33 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask33), targetWidth, targetHeight, true);

                overlayBitmap33 = applyMultiplyBlend(overlayBitmap33, R.drawable.pip33);

                BitmapDrawable ob133 = new BitmapDrawable(getResources(), img_resize33);

                BitmapDrawable shadowDrawable33 = new BitmapDrawable(getResources(), maskedBitmap33);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable33);
                    backFrame.setBackground(ob133);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable33);
                    backFrame.setBackgroundDrawable(ob133);
                }
                pipImage.setImageBitmap(overlayBitmap33);
                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 33:
                int pip_33 = pipSettings.pip33Index;
                int pip_33_no = pipSettings.pip33Slot;
                float pip_33_x = pipSettings.pip33OffsetX * scaleY;
                float pip_33_y = pipSettings.pip33OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_33_x);
                    displayImage.setTranslationY(pip_33_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize34 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap34 = applyMask(img_resize34, R.drawable.mask34);

                Bitmap overlayBitmap34 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask34), targetWidth, targetHeight, true);

                overlayBitmap34 = applyMultiplyBlend(overlayBitmap34, R.drawable.pip34);

                BitmapDrawable ob134 = new BitmapDrawable(getResources(), img_resize34);

                BitmapDrawable shadowDrawable34 = new BitmapDrawable(getResources(), maskedBitmap34);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable34);
                    backFrame.setBackground(ob134);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable34);
                    backFrame.setBackgroundDrawable(ob134);
                }

                pipImage.setImageBitmap(overlayBitmap34);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            case 34:
                int pip_34 = pipSettings.pip34Index;
                int pip_34_no = pipSettings.pip34Slot;
                float pip_34_x = pipSettings.pip34OffsetX * scaleY;
                float pip_34_y = pipSettings.pip34OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_34_x);
                    displayImage.setTranslationY(pip_34_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize35 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap35 = applyMask(img_resize35, R.drawable.mask35);

                Bitmap overlayBitmap35 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask35), targetWidth, targetHeight, true);

                overlayBitmap35 = applyMultiplyBlend(overlayBitmap35, R.drawable.pip35);

                BitmapDrawable ob135 = new BitmapDrawable(getResources(), img_resize35);

                BitmapDrawable shadowDrawable35 = new BitmapDrawable(getResources(), maskedBitmap35);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable35);
                    backFrame.setBackground(ob135);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable35);
                    backFrame.setBackgroundDrawable(ob135);
                }

                pipImage.setImageBitmap(overlayBitmap35);
                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }

                break;
            // Last case: preview 35, the final pipResIds entry, pairs mask36 with pip36 and reads
            // the pip35 offsets.
            case 35:
                int pip_35 = pipSettings.pip35Index;
                int pip_35_no = pipSettings.pip35Slot;
                float pip_35_x = pipSettings.pip35OffsetX * scaleY;
                float pip_35_y = pipSettings.pip35OffsetY * scaleY;
                if (isBackgroundOnly) {
                    displayImage.setTranslationX(pip_35_x);
                    displayImage.setTranslationY(pip_35_y);
                }
                if (targetHeight > pipHeight) {
                    targetHeight = pipHeight;
                }

                Bitmap img_resize36 = Bitmap.createScaledBitmap(
                        blurBitmap(baseBitmap, 25), targetWidth, targetHeight, true);

                Bitmap maskedBitmap36 = applyMask(img_resize36, R.drawable.mask36);

                Bitmap overlayBitmap36 = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mask36), targetWidth, targetHeight, true);

                overlayBitmap36 = applyMultiplyBlend(overlayBitmap36, R.drawable.pip36);

                BitmapDrawable ob136 = new BitmapDrawable(getResources(), img_resize36);

                BitmapDrawable shadowDrawable36 = new BitmapDrawable(getResources(), maskedBitmap36);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    foreFrame.setBackground(shadowDrawable36);
                    backFrame.setBackground(ob136);
                } else {
                    foreFrame.setBackgroundDrawable(shadowDrawable36);
                    backFrame.setBackgroundDrawable(ob136);
                }
                pipImage.setImageBitmap(overlayBitmap36);

                if (isBackgroundOnly) {
                    displayImage.setImageBitmap(Bitmap.createScaledBitmap(
                            scaledBitmap, targetWidth, targetHeight, true));
                }
                break;
        }
    }

    /**
     * Scales a bitmap to the window, using the window height minus 200 pixels as the height limit.
     * It fits either the window width or the limit height, keeping the bitmap's ratio, and scales
     * without filtering; a null source throws.
     */
    public Bitmap fitBitmapToScreen(Bitmap source) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels - 200;
        float originalWidth = source.getWidth();
        float originalHeight = source.getHeight();
        float maxWidth = metrics.widthPixels;
        float maxHeight = screenHeight;

        float imageRatio = originalHeight / originalWidth; // Image height divided by image width

        int targetWidth, targetHeight;

        // Wider than the window, or not taller than the limit, fits the width; otherwise it fits
        // the limit height. On a 1080×2200 window (limit 2000), 4000×3000 becomes 1080×810,
        // 800×2500 becomes 640×2000, and 600×400 is enlarged to 1080×720.
        if (originalWidth > maxWidth || !(originalHeight > maxHeight)) {
            targetWidth = (int) maxWidth;
            targetHeight = (int) (maxWidth * imageRatio);
        } else {
            targetHeight = (int) maxHeight;
            targetWidth = (int) (maxHeight * (originalWidth / originalHeight));
        }

        return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
    }

    /**
     * Moves edit mode to view, taking it off the previous selection first if there is one; view
     * must not be null.
     */
    public void setSelectedSticker(StickerView view) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = view;
        view.setInEdit(true);
    }

    /**
     * Saves the composition in three steps that AsyncTask runs in order. onPreExecute captures
     * baseLayout on the UI thread, doInBackground writes the PNG and starts a media scan, and
     * onPostExecute opens ShareFragment or reports failure. The fields carry data between those
     * steps.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {
        Snackbar progressSnackbar;
        /**
         * Filled in onPreExecute, compressed in doInBackground and returned as the task's result.
         */
        Bitmap bitmapToSave = null;
        /**
         * Set from the timestamp in doInBackground; it stays null if building the name throws.
         */
        File outputFile = null;
        View rootView;
        /**
         * Set in onPreExecute, so the file name uses the time the save started.
         */
        Calendar calendar;

        public SaveImageTask(View rootView) {
            this.rootView = rootView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Output folder "Text Fun" at the root of external storage. mkdirs' result is not
            // checked; a folder that could not be made makes the stream below throw, which returns
            // null.
            File imageFileFolder = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/Text Fun/").toString());
            imageFileFolder.mkdirs();
            try {
                // The file name is "image" followed by calendar's time in milliseconds and ".png".
                outputFile = new File(imageFileFolder, "image" + calendar.getTimeInMillis() + ".png");
            } catch (Exception exp) {
            }
            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception exc) {
                exc.printStackTrace();
                // Any write failure returns null, which onPostExecute reports as "Image not
                // saved".
                return null;
            }
            // The media scan makes the new file visible to gallery apps; its completion callback
            // does nothing.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{outputFile.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                        }
                    });
            // The path goes into the fragment's field for onPostExecute, which reads it on the UI
            // thread after this method returns.
            savedImagePath = outputFile.getPath();
            return bitmapToSave;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap == null) {
                Snackbar.make(rootView, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            // showResult gets the saved bitmap and path and then clears savedImagePath.
            showResult(bitmap, savedImagePath);
            progressSnackbar = Snackbar.make(rootView, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            progressSnackbar.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait message shows while the worker writes the file; the field is reused for the
            // success message later.
            progressSnackbar = Snackbar.make(rootView, "Please wait....", Snackbar.LENGTH_LONG);
            // Edit state is cleared before drawing, so the capture is taken with no sticker in
            // edit mode.
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            progressSnackbar.show();
            calendar = Calendar.getInstance();
            // baseLayout is drawn into a bitmap of its own size on the UI thread, before
            // doInBackground starts; its width and height must be above 0 or createBitmap throws.
            bitmapToSave = Bitmap.createBitmap(baseLayout.getWidth(), baseLayout.getHeight(), Bitmap.Config.ARGB_8888);
            baseLayout.draw(new Canvas(bitmapToSave));
        }
    }
}
