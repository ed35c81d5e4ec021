/*
 * Runs the cascade photo editor screen. The picked image is decoded, turned upright by its EXIF
 * tag, scaled to the screen and shown over five centred layers of a blurred copy, each smaller
 * than the last, which gives a stacked border. A bottom menu toggles one panel at a time for
 * frames and background colors, blur strength and layer count, fancy text, stickers and filter
 * effects; a gallery pick either feeds a text collage dialog or replaces the photo. When a frame
 * has been chosen, it is multiply-blended with a base bitmap on a background BlendTask, and blur
 * or image changes re-run that blend. Saving draws the sized container into a bitmap on the UI
 * thread, writes it as a PNG in a background task and hands it to ShareFragment.
 */
package com.example.textphotocollagemakaer.filter;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
import com.example.textphotocollagemakaer.adapter.ColorAdapter;
import com.example.textphotocollagemakaer.adapter.FrameScaleAdapter;
import com.example.textphotocollagemakaer.adapter.ImageGridAdapter;
import com.example.textphotocollagemakaer.adapter.StickerAdapter;
import com.example.textphotocollagemakaer.dialogs.FilterDialogFragment;
import com.example.textphotocollagemakaer.dialogs.HomeFragment;
import com.example.textphotocollagemakaer.dialogs.ShareFragment;
import com.example.textphotocollagemakaer.dialogs.TextImageDialog;
import com.example.textphotocollagemakaer.views.StickerView;
import com.example.textphotocollagemakaer.utils.BitmapCallback;
import com.example.textphotocollagemakaer.utils.CharacterBitmaps;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;
import com.example.textphotocollagemakaer.utils.ImageTouchListener;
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

/**
 * Platform Fragment whose panels, adapters and bitmaps are shared fields. onCreate builds the
 * adapters before onCreateView's setup methods attach them to their lists.
 */
public class CascadeFragment extends Fragment {
    /**
     * Index into frameIds whose drawable becomes the blur source in the blur seek handler when
     * usingFrame is true.
     */
    int defaultFrame;
    /**
     * Both animations are loaded in onCreate: slideUp plays when a panel opens from the menu, and
     * slideOut plays when most panels close from it.
     */
    Animation slideUpAnimation;
    Animation slideOutAnimation;
    /**
     * Outer container sized by computeImageSize. SaveImageTask draws exactly this view, so its
     * size is the size of the saved image.
     */
    RelativeLayout sizeBase;
    // Holds the source image for the current edit session.
    Bitmap sourceBitmap = null;
    ArrayList<Bitmap> bitmapHistory = new ArrayList<>();
    /**
     * Blurred copy of the current base image, shared by all five cascade layers and blended with a
     * frame when one is tapped in the frame list. It is rebuilt whenever the blur radius or the
     * base image changes.
     */
    Bitmap blurredBitmap;
    RelativeLayout imageViewLayout;
    /**
     * Most recent blend job. Each new blend cancels it first, so an older job's onPostExecute is
     * skipped by AsyncTask and cannot overwrite a newer frame.
     */
    BlendTask blendTask;
    /**
     * Position of the last tapped frame. It is meaningful only once frameChosen is true, and it is
     * reused to re-blend after blur or image changes.
     */
    int selectedFrame;
    FrameScaleAdapter imageAdapter;
    ColorAdapter colorAdapter;
    /**
     * Color values read in onCreate, indexed by the tapped position in the color list.
     */
    int[] colors;
    /**
     * Menu icons, in the same order as the labels built in onCreate; the bottom menu switch relies
     * on that order.
     */
    public Integer[] iconIds = new Integer[0];
    BottomAdapter bottomAdapter;
    StickerAdapter textAdapter;
    ImageGridAdapter stickerAdapter;
    RecyclerView imageBackRecycler;
    RelativeLayout stickerPanel;
    StickerResources stickerSets;
    RelativeLayout blurPanel;
    RelativeLayout backgroundPanel;
    /**
     * Parent of every StickerView added by addSticker.
     */
    RelativeLayout stickerContainer;
    RecyclerView stickerRecycler;
    RelativeLayout casLayout;
    /**
     * Sharp photo drawn above the cascade layers; the Effect dialog result replaces only this
     * view's bitmap.
     */
    ImageView photoView;
    String fancyText;
    RelativeLayout fancyTextPanel;
    String savedPath;
    /**
     * Set in initViews to the bitmap size and then shrunk once per cascade layer. Afterwards they
     * hold the innermost layer size, which the photo, the frame view and the BlendTask output use.
     */
    int height;
    int width;
    /**
     * Kept in step with the blur seek bar, whose initial progress is also 25; the release handler
     * caps it at 25 before blurring.
     */
    int blurRadius = 25;
    /**
     * Last layer count from the cascade seek bar, applied only when the user lifts the thumb.
     */
    int cascadeLevel;
    /**
     * Set by the Text Collage menu item; while it is true, a picked gallery image goes to
     * TextImageDialog instead of replacing the photo.
     */
    boolean textCollageMode = false;
    /**
     * Cleared when a new image loads. When true, the blur handler blurs the frame drawable at
     * defaultFrame instead of the photo.
     */
    boolean usingFrame = false;
    /**
     * Becomes true on the first frame tap and stays true, so later blur or image changes also
     * re-run the frame blend.
     */
    boolean frameChosen = false;
    /**
     * Sticker currently in edit mode; setActiveSticker and onSelect turn the previous one off
     * before switching.
     */
    public StickerView activeSticker;
    RelativeLayout sizeLayout;
    /**
     * Five blurred layers centred in casLayout. Index 0 is the largest and each later one is
     * smaller, so hiding high indices removes the inner layers.
     */
    ImageView[] cascadeViews = new ImageView[5];
    /**
     * Frame drawables in the same order as the imageAdapter items, so a list position indexes this
     * array directly.
     */
    public Integer[] frameIds = new Integer[0];
    /**
     * Image decoded in initViews. The Effect dialog always filters this bitmap, not later picks.
     */
    Bitmap originalBitmap = null;
    /**
     * Stickers in the order they were added, kept in step with the StickerView children of
     * stickerContainer.
     */
    public ArrayList<View> stickers;
    /**
     * Sticker tab currently shown; the grid tap handler uses it to pick the array that matches the
     * grid adapter.
     */
    int stickerSetIndex = 0;
    /**
     * Letter style passed to CharacterBitmaps, set to 0 through 4 by whichever fancy button was
     * pressed.
     */
    private int fancyIndex = 0;
    private ImageView frameView;
    private GridView gridView;
    private int gridColumnWidth;

    /**
     * Sizes four equal sticker columns so that four columns plus five 8dp gaps (two as side
     * padding, three between columns) fill the screen width. Example at density 3 on a 1080 px
     * wide screen: the spacing is 24 px, so each column is (1080 - 120) / 4 = 240 px.
     */
    private void setupGrid() {
        try {
            final float dimensionSpacing = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            int columnCount = 4;
            gridColumnWidth = (int) ((getScreenWidth() - 5.0f * dimensionSpacing) / columnCount);

            // The number of the columns grid have
            gridView.setNumColumns(columnCount);
            gridView.setColumnWidth(gridColumnWidth);
            // Stretch Mode decides how grid will stretch, here we are
            // setting with no stretch
            gridView.setStretchMode(GridView.NO_STRETCH);

            gridView.setPadding((int) dimensionSpacing, (int) dimensionSpacing,
                    (int) dimensionSpacing, (int) dimensionSpacing);
            // Horizontal Space between grid cells
            gridView.setHorizontalSpacing((int) dimensionSpacing);
            // Vertical Space between grid cells
            gridView.setVerticalSpacing((int) dimensionSpacing);
        } catch (Exception e) {
            // Ignore layout exceptions.
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stickerSets = new StickerResources();
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);
        stickers = new ArrayList<View>();

        // String ArrayList for Bottom Menu
        ArrayList<String> bottomLabels = new ArrayList<>();
        // String ArrayList for Sticker tabs
        ArrayList<String> stickerTabs = new ArrayList<>();

        // Order matters: the bottom menu click switch maps positions 0 to 5 to these labels in
        // this order.
        bottomLabels.add("Change Shape");
        bottomLabels.add("Text Collage");
        bottomLabels.add("Fancy Text");
        bottomLabels.add("Adjust Blur");
        bottomLabels.add("Sticker");
        bottomLabels.add("Effect");

        // Tab order matches both the tab switch and the grid tap switch, from 0 Food to 4 Fun.
        stickerTabs.add("Food");
        stickerTabs.add("Love");
        stickerTabs.add("Text");
        stickerTabs.add("Smile");
        stickerTabs.add("Fun");
        iconIds = new Integer[]{
                R.mipmap.changeshape,
                R.mipmap.textcollage,
                R.mipmap.fancytext,
                R.mipmap.adjustblur,
                R.mipmap.sticker,
                R.mipmap.imageeffect};


        //Creating Adapter for RECYCLER-VIEW
        bottomAdapter = new BottomAdapter(iconIds, bottomLabels, getActivity());
        textAdapter = new StickerAdapter(stickerTabs, getActivity());
        // colors[position] in the color list handler depends on this array matching the
        // ColorAdapter items built from it.
        colors = getActivity().getResources().getIntArray(R.array.color);
        colorAdapter = new ColorAdapter(getActivity(), colors);
        frameIds = new Integer[]{
                R.drawable.overlay_frame1, R.drawable.overlay_frame2,
                R.drawable.overlay_frame3, R.drawable.overlay_frame4,
                R.drawable.overlay_frame5, R.drawable.overlay_frame6,
                R.drawable.overlay_frame7, R.drawable.overlay_frame8,
                R.drawable.overlay_frame9, R.drawable.overlay_frame10,
                R.drawable.overlay_frame11, R.drawable.overlay_frame12,
                R.drawable.overlay_frame13, R.drawable.overlay_frame14,
                R.drawable.overlay_frame15, R.drawable.overlay_frame16,
                R.drawable.overlay_frame17, R.drawable.overlay_frame18,
                R.drawable.overlay_frame19, R.drawable.overlay_frame20,
                R.drawable.overlay_frame21, R.drawable.overlay_frame22,
                R.drawable.overlay_frame23, R.drawable.overlay_frame24,
                R.drawable.overlay_frame25, R.drawable.overlay_frame26,
                R.drawable.overlay_frame27, R.drawable.overlay_frame28,
                R.drawable.overlay_frame29, R.drawable.overlay_frame30
        };
        imageAdapter = new FrameScaleAdapter(frameIds, getActivity(), false);
        // Food stickers are the initial set, matching the initial stickerSetIndex of 0.
        stickerAdapter = new ImageGridAdapter(getActivity(), stickerSets.foodStickers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads ImagePathHolder.imagePath, so it must be set before this fragment's view
        // is created.
        View view = inflater.inflate(R.layout.cascade_fragment, container, false);
        //---| Initializing all the views |--
        initViews(view);
        // Setting up recycler-view
        setupBottomMenu(view);
        setupBackgroundControls(view);
        setupBlurControls(view);
        setupStickerControls(view);
        setupFancyButtons(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                } else {
                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so that it receives key events, which the listener below needs
        // in order to catch the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-up means one press closes one panel. The matching down event
                // returns false and passes through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Hide open panels before navigating back.
                    if (stickerPanel.getVisibility() == View.VISIBLE) {
                        stickerPanel.setVisibility(View.GONE);
                    } else if (backgroundPanel.getVisibility() == View.VISIBLE) {
                        backgroundPanel.setVisibility(View.GONE);
                    } else if (blurPanel.getVisibility() == View.VISIBLE) {
                        blurPanel.setVisibility(View.GONE);
                    } else if (fancyTextPanel.getVisibility() == View.VISIBLE) {
                        fancyTextPanel.setVisibility(View.GONE);
                    } else {
                        // With no panel open, back returns to HomeFragment;
                        // commitAllowingStateLoss lets the swap go through even after the activity
                        // has saved its state.
                        HomeFragment frag = new HomeFragment();
                        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        transaction.replace(R.id.container, frag, frag.toString());
                        transaction.commitAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Fits a scene of the given size to the display width, keeping its aspect ratio, and caps the
     * height at the screen height minus three action bar heights, narrowing the width to match.
     * Example: a 1080x2400 scene on a 1080x2340 display with a 168 px action bar gives height
     * 2400, which is above 2340 - 504 = 1836, so the result is 826x1836. If the theme defines no
     * action bar size, the result stays 0x0.
     */
    public Point computeImageSize(Context context, float sceneWidth, float sceneHeight) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        TypedValue probe = new TypedValue();
        // Getting selected theme's actionbar height
        boolean hasActionBarSize = getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, probe, true);
        float finalWidth = 0;
        float finalHeight = 0;

        if (hasActionBarSize) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(probe.data, getResources().getDisplayMetrics());
            float aspectRatio = sceneWidth / sceneHeight;
            int availableWidth = displayMetrics.widthPixels;
            int availableHeight = displayMetrics.heightPixels;
            finalWidth = availableWidth;
            finalHeight = availableWidth / aspectRatio;
            if (finalHeight > (float) availableHeight - actionBarHeight * 3) {
                finalHeight = (float) availableHeight - actionBarHeight * 3;
                finalWidth = aspectRatio * finalHeight;
            }
        }
        return new Point((int) finalWidth, (int) finalHeight);
    }

    /**
     * Decodes the chosen image and sizes the container. It then stacks five blurred layers that
     * shrink by a fixed step, and sizes the photo, frame and sticker area to whatever size
     * remains.
     */
    void initViews(View rootView) {
        sizeLayout = (RelativeLayout) rootView.findViewById(R.id.imageLayoutSize);
        frameView = (ImageView) rootView.findViewById(R.id.imageViewDFrameFrame);
        stickerContainer = (RelativeLayout) rootView.findViewById(R.id.stickerPlace);
        sizeBase = (RelativeLayout) rootView.findViewById(R.id.relativeTopSizeBase);
        imageViewLayout = (RelativeLayout) rootView.findViewById(R.id.relativeImageView);
        casLayout = (RelativeLayout) rootView.findViewById(R.id.relativeTopCas);
        photoView = (ImageView) rootView.findViewById(R.id.imageViewPhotoText);
        photoView.setOnTouchListener(new ImageTouchListener());

        Bitmap imageFromPath;
        imageFromPath = decodeImageFile(ImagePathHolder.imagePath);
        // Images under 720 px on either side are stretched to exactly 720x720, so the aspect ratio
        // is not kept for small inputs.
        if (imageFromPath.getHeight() < 720 || imageFromPath.getWidth() < 720) {
            imageFromPath = Bitmap.createScaledBitmap(imageFromPath, 720, 720, true);
        }

        // sourceBitmap and originalBitmap both refer to this scaled bitmap. sourceBitmap is
        // replaced by later picks, while originalBitmap stays for the Effect dialog.
        sourceBitmap = scaleToScreen(imageFromPath);
        originalBitmap = sourceBitmap;
        // Radius 25 matches the blur seek bar's starting value and the initial blurRadius.
        blurredBitmap = blurBitmap(sourceBitmap, 25);
        Point computedSize = computeImageSize(getActivity(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
        sizeBase.getLayoutParams().width = computedSize.x;
        sizeBase.getLayoutParams().height = computedSize.y;
        photoView.setImageBitmap(sourceBitmap);

        // Base cascade spacing values.
        int stepY = 4;
        int stepX = 4;
        // Each step is (size - size / 2 - 100) divided by 4. Example: a 1080 px wide bitmap gives
        // (1080 - 640) / 4 = 110 px per layer.
        int offsetY = computeVerticalStep(stepY, sourceBitmap);
        int offsetX = computeHorizontalStep(stepX, sourceBitmap);
        // Measurements
        width = sourceBitmap.getWidth();
        height = sourceBitmap.getHeight();

        // creating multiple layers
        for (int i = 0; i < 5; i++) {
            cascadeViews[i] = new ImageView(getActivity());
            cascadeViews[i].setId(i);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, height);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            cascadeViews[i].setLayoutParams(rl);
            cascadeViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            cascadeViews[i].setImageBitmap(blurredBitmap);
            casLayout.addView(cascadeViews[i]);
            height -= offsetY;
            width -= offsetX;
        }
        // photo layer gets the innermost size
        photoView.getLayoutParams().height = height;
        photoView.getLayoutParams().width = width;
        imageViewLayout.getLayoutParams().height = height;
        imageViewLayout.getLayoutParams().width = width;
        frameView.getLayoutParams().height = height;
        frameView.getLayoutParams().width = width;
        // The sticker area is inset 60 px from the innermost size, for example 470 px for a 530 px
        // photo.
        sizeLayout.getLayoutParams().width = width - 60;
        sizeLayout.getLayoutParams().height = height - 60;

        ImageView saveButton = (ImageView) rootView.findViewById(R.id.imageSaveBase);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(v);
            }
        });

        // Tapping the photo itself ends sticker editing without selecting another sticker.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
            }
        });
        ImageView backButton = (ImageView) rootView.findViewById(R.id.imageBackBase);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as the back key when no panel is open, but without closing open
                // panels first.
                HomeFragment fragment = new HomeFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.replace(R.id.container, fragment, fragment.toString());
                ft.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6) {
            if (requestCode == 6 && resultCode == Activity.RESULT_OK && null != data) {
                try {
                    Uri uri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                    String imagePath;
                    try {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        imagePath = cursor.getString(columnIndex);
                    } finally {
                        // Closing in finally frees the cursor even when reading the row throws.
                        cursor.close();
                    }
                    loadImage(imagePath);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each menu tap hides every other panel and toggles its own, so at most one panel is visible
     * at a time.
     */
    void setupBottomMenu(View rootView) {
        // Getting RecyclerView
        RecyclerView bottomRecycler = (RecyclerView) rootView.findViewById(R.id.my_recycler_Bottom);
        // Setting the manager for recycler
        bottomRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        //Setting fixed size for recycler items it improves performance
        bottomRecycler.setHasFixedSize(true);
        // attach adapter to recycler view
        bottomRecycler.setAdapter(bottomAdapter);
        // Adding item touch listener to recycler
        bottomRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        stickerPanel.setVisibility(View.GONE);
                        fancyTextPanel.setVisibility(View.GONE);
                        if (backgroundPanel.getVisibility() == View.VISIBLE) {
                            backgroundPanel.startAnimation(slideOutAnimation);
                            backgroundPanel.setVisibility(View.GONE);
                        } else {
                            backgroundPanel.startAnimation(slideUpAnimation);
                            backgroundPanel.setVisibility(View.VISIBLE);

                        }
                        blurPanel.setVisibility(View.GONE);
                        break;
                    // Text Collage: turns on collage mode and starts the permission check that
                    // leads to the gallery; loadImage then routes the picked image to
                    // TextImageDialog.
                    case 1:
                        stickerPanel.setVisibility(View.GONE);
                        fancyTextPanel.setVisibility(View.GONE);
                        textCollageMode = true;
                        bitmapHistory.clear();
                        checkPermissionAndPick();
                        blurPanel.setVisibility(View.GONE);
                        backgroundPanel.setVisibility(View.GONE);
                        bitmapHistory.clear();
                        break;
                    case 2:
                        stickerPanel.setVisibility(View.GONE);
                        blurPanel.setVisibility(View.GONE);
                        backgroundPanel.setVisibility(View.GONE);
                        if (fancyTextPanel.getVisibility() == View.VISIBLE) {
                            fancyTextPanel.startAnimation(slideOutAnimation);
                            fancyTextPanel.setVisibility(View.GONE);
                        } else {
                            fancyTextPanel.startAnimation(slideUpAnimation);
                            fancyTextPanel.setVisibility(View.VISIBLE);
                        }
                        break;
                    // The blur panel closes without the slide-out animation that the other toggles
                    // play.
                    case 3:
                        stickerPanel.setVisibility(View.GONE);
                        fancyTextPanel.setVisibility(View.GONE);

                        if (blurPanel.getVisibility() == View.VISIBLE) {
                            blurPanel.setVisibility(View.GONE);
                        } else {
                            blurPanel.startAnimation(slideUpAnimation);
                            blurPanel.setVisibility(View.VISIBLE);
                        }
                        backgroundPanel.setVisibility(View.GONE);
                        break;
                    case 4:
                        if (stickerPanel.getVisibility() == View.VISIBLE) {
                            stickerPanel.startAnimation(slideOutAnimation);
                            stickerPanel.setVisibility(View.GONE);
                        } else {
                            stickerPanel.startAnimation(slideUpAnimation);
                            stickerPanel.setVisibility(View.VISIBLE);
                        }
                        blurPanel.setVisibility(View.GONE);
                        backgroundPanel.setVisibility(View.GONE);
                        fancyTextPanel.setVisibility(View.GONE);
                        break;
                    // Effect: the dialog filters originalBitmap and its result goes only to
                    // photoView, so the cascade layers and sourceBitmap keep the unfiltered image.
                    case 5:
                        stickerPanel.setVisibility(View.GONE);
                        blurPanel.setVisibility(View.GONE);
                        backgroundPanel.setVisibility(View.GONE);
                        fancyTextPanel.setVisibility(View.GONE);
                        // Showing the effect dialog
                        FilterDialogFragment filterDialogFragment = new FilterDialogFragment(originalBitmap);
                        filterDialogFragment.listener = new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                photoView.setImageBitmap(bitmap);
                            }
                        };
                        filterDialogFragment.show(getFragmentManager(), "square");
                        break;
                }
            }
        }));
    }

    /**
     * Shows "File not found" for a missing file and "Image not available" for an empty one; a
     * readable file produces no toast. In collage mode the path goes to TextImageDialog, whose
     * result becomes a new sticker. Otherwise the file becomes the new base: it is decoded, scaled
     * and sized, re-blended with the chosen frame if there is one, and re-blurred into every
     * cascade layer.
     */
    void loadImage(String path) {
        File f = new File(path);
        final Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);

        if (f.exists()) {
            if (f.length() != 0) {
                if (textCollageMode) {
                    ImagePathHolder.squareImagePath = path;
                    TextImageDialog textImageDialog = new TextImageDialog();
                    textImageDialog.resultListener = new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            CascadeFragment.this.addSticker(bitmap);
                        }
                    };
                    textImageDialog.show(getFragmentManager(), "square");
                } else {
                    usingFrame = false;
                    ImagePathHolder.imagePath = path;
                    sourceBitmap = scaleToScreen(decodeImageFile(path));

                    Point computedSize = computeImageSize(getActivity(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    sizeBase.getLayoutParams().width = computedSize.x;
                    sizeBase.getLayoutParams().height = computedSize.y;

                    // Clearing the resource and the background first drops any earlier image or
                    // color before the new bitmap is set.
                    photoView.setImageResource(0);
                    photoView.setBackgroundColor(Color.TRANSPARENT);
                    photoView.setImageBitmap(sourceBitmap);

                    if (frameChosen) {
                        try {
                            if (blendTask != null)
                                blendTask.cancel(true);
                            // This blend uses the sharp sourceBitmap, whereas a tap in the frame
                            // list blends with blurredBitmap.
                            blendTask = new BlendTask(BitmapFactory.decodeResource(getActivity().getResources(), frameIds[selectedFrame]), sourceBitmap);
                            blendTask.execute();
                        } catch (Exception e) {
                            // Keep base image if blending fails.
                        }
                    }
                    // Uses the current seek bar radius, so a new image keeps the blur strength the
                    // user set.
                    blurredBitmap = blurBitmap(sourceBitmap, blurRadius);

                    for (int i = 0; i < cascadeViews.length; i++) {
                        cascadeViews[i].setImageBitmap(blurredBitmap);
                    }
                    sizeBase.setBackgroundColor(Color.TRANSPARENT);
                    return;
                }
                return;
            } else {
                toast.setText("Image not available");
            }
        }
        toast.show();
    }

    /**
     * From Android 6.0, storage read access is a runtime permission, so the gallery opens directly
     * only when the permission is already granted. Otherwise the request result arrives in
     * onRequestPermissionsResult with code 3. Earlier versions grant it at install time and go
     * straight to the gallery.
     */
    void checkPermissionAndPick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Request Permission again
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            } else {
                // Ask for Permission
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            }
        } else {
            pickImageFromGallery();
        }
    }

    /**
     * Decodes the whole file as ARGB_8888 and then applies the EXIF orientation tag: tags 6, 3 and
     * 8 rotate by 90, 180 and 270 degrees, and any other tag uses an identity matrix. If the EXIF
     * read or the rotation throws, the unrotated bitmap is returned; if opening or decoding the
     * file fails, the result is null.
     */
    public Bitmap decodeImageFile(String path) {
        try {
            File f = new File(path);
            // Decode the full image
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap;
            try (FileInputStream in = new FileInputStream(f)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            ExifInterface ei;
            try {
                ei = new ExifInterface(path);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires an AppCompatActivity as the context, because of the cast.
     */
    public DisplayMetrics getDisplayMetrics(Context cxt) {
        DisplayMetrics dm = new DisplayMetrics();
        ((AppCompatActivity) cxt).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * The NoSuchMethodError catch covers platforms without Display.getSize and falls back to the
     * older width and height getters.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }

    /**
     * Places right immediately after left on one row. The result width is the sum of both widths
     * and its height is right's height, so a taller left is cut to that height. Example: 100x50
     * and 40x60 give a 140x60 bitmap with right drawn at x = 100. Returns null if creating or
     * drawing the bitmap throws.
     */
    public Bitmap appendBitmapHorizontal(Bitmap left, Bitmap right) {
        Bitmap resultBitmap = null;
        try {
            resultBitmap = Bitmap.createBitmap(left.getWidth() + right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(left, 0f, 0f, null);
            canvas.drawBitmap(right, left.getWidth(), 0f, null);
        } catch (Exception e) {
            // Bitmap combiner can fail for large payloads.
        }
        return resultBitmap;
    }

    /**
     * Width left after removing half the width plus 100 px, divided by i. Example: 1080 px and i =
     * 4 give (1080 - 640) / 4 = 110.
     */
    public int computeHorizontalStep(int i, Bitmap bitmap) {
        int imageWidth = bitmap.getWidth();
        return (imageWidth - ((imageWidth / 2) + 100)) / i;
    }

    /**
     * Same formula applied to the height; for example, 1440 px and i = 4 give (1440 - 820) / 4 =
     * 155.
     */
    public int computeVerticalStep(int i, Bitmap bitmap) {
        int imageHeight = bitmap.getHeight();
        return (imageHeight - ((imageHeight / 2) + 100)) / i;
    }

    /**
     * Each of the five buttons stores its style index, 0 to 4, in fancyIndex before opening the
     * text dialog, so makeTextBitmap draws the letters in that style.
     */
    void setupFancyButtons(View rootView) {
        fancyTextPanel = (RelativeLayout) rootView.findViewById(R.id.showFancyTextRelative);

        ImageView ib1 = (ImageView) rootView.findViewById(R.id.imageFancyButton1);
        ImageView ib2 = (ImageView) rootView.findViewById(R.id.imageFancyButton2);
        ImageView ib3 = (ImageView) rootView.findViewById(R.id.imageFancyButton3);
        ImageView ib4 = (ImageView) rootView.findViewById(R.id.imageFancyButton4);
        ImageView ib5 = (ImageView) rootView.findViewById(R.id.imageFancyButton5);

        ib1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyIndex = 0;
                showFancyTextDialog(v);
            }
        });

        ib2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyIndex = 1;
                showFancyTextDialog(v);
            }
        });

        ib3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyIndex = 2;
                showFancyTextDialog(v);
            }
        });

        ib4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyIndex = 3;
                showFancyTextDialog(v);
            }
        });

        ib5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyIndex = 4;
                showFancyTextDialog(v);
            }
        });


    }

    /**
     * Asks for up to 10 characters in a dialog that cannot be cancelled from outside, and turns
     * the trimmed text into a sticker; blank input falls back to "ab". Both buttons hide the
     * keyboard using the tapped button's window token.
     */
    public void showFancyTextDialog(final View v) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        final EditText et = new EditText(getActivity());
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        adb.setMessage("Enter Your Text");
        adb.setTitle("Create Fancy Text");
        adb.setCancelable(false);
        adb.setView(et);

        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fancyText = et.getText().toString().trim();
                if (fancyText == null || fancyText.equalsIgnoreCase("")) {
                    addSticker(makeTextBitmap("ab"));
                } else {
                    addSticker(makeTextBitmap(fancyText));
                }
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                dialog.dismiss();
                dialog.cancel();
            }
        });
        adb.show();
    }

    /**
     * Builds one wide bitmap. It starts from the ic_rename drawable and appends one image per
     * character from left to right: a blank image for whitespace and a CharacterBitmaps glyph in
     * the fancyIndex style otherwise. Example: "a b" yields ic_rename, a, blank, b. A character
     * whose lookup throws is skipped and the rest are still added.
     */
    private Bitmap makeTextBitmap(String text) {
        Bitmap fullBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_rename);
        Bitmap characterBitmap;
        // the index advances once the character has been appended, or skips one that fails
        for (int i = 0; i < text.length(); ) {
            try {
                if (Character.isWhitespace(text.charAt(i))) {
                    characterBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.blank_image);
                } else {
                    characterBitmap = CharacterBitmaps.getCharacterBitmap(getActivity(), text.charAt(i), fancyIndex);
                }
                fullBitmap = appendBitmapHorizontal(fullBitmap, characterBitmap);
                i++;
            } catch (Exception e) {
                i++;
            }
        }
        return fullBitmap;
    }

    /**
     * Swaps in ShareFragment with the saved bitmap and path. savedPath is cleared afterwards
     * because the path has already been passed to the fragment.
     */
    void showSavedImage(Bitmap bitmap, String path) {
        ShareFragment shareFragment = new ShareFragment(bitmap, path);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.container, shareFragment, shareFragment.toString());
        transaction.commitAllowingStateLoss();
        savedPath = null;
    }

    /**
     * Request code 6 is the value onActivityResult checks before handling the returned image.
     */
    public void pickImageFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 6);
    }

    /**
     * Opens this app's system details page, where the user can grant a denied permission.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Scales the image to fill the screen width with its aspect ratio kept, unless it fits within
     * that width and is taller than the screen; in that case it fills the screen height. Example
     * on a 1080x2340 screen: 720x720 becomes 1080x1080, and 800x3000 becomes 624x2340. Scaling is
     * done without filtering.
     */
    public Bitmap scaleToScreen(Bitmap src) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        float scaleWidth = src.getWidth();
        float scaleHeight = src.getHeight();
        float fHeight;
        float fWidth;

        if (scaleWidth > screenWidth || scaleHeight <= screenHeight) {
            fWidth = screenWidth;
            fHeight = scaleHeight / scaleWidth;
            fHeight = screenWidth * fHeight;
        } else {
            fHeight = screenHeight;
            fWidth = scaleWidth / scaleHeight;
            fWidth = screenHeight * fWidth;
        }

        return Bitmap.createScaledBitmap(src, (int) fWidth, (int) fHeight, false);
    }

    /**
     * Wires the frame list and the color list inside the background panel.
     */
    void setupBackgroundControls(View view) {
        backgroundPanel = (RelativeLayout) view.findViewById(R.id.relativeShowBackgroundRecycler);
        //Getting RecyclerView of Colors
        RecyclerView colorBackRecycler = view.findViewById(R.id.my_recycler_color_back);
        // Setting the manager for recycler
        colorBackRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        //Setting fixed size for recycler items it improves performance
        colorBackRecycler.setHasFixedSize(true);
        // Attach adapter to color recycler
        colorBackRecycler.setAdapter(colorAdapter);

        // Getting RecyclerView for Image-Back
        imageBackRecycler = view.findViewById(R.id.my_recycler_image_back);
        // Setting the manager for recycler
        imageBackRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        //Setting fixed size for recycler items it improves performance
        imageBackRecycler.setHasFixedSize(true);
        // Adding Image-Back adapter
        imageBackRecycler.setAdapter(imageAdapter);
        imageBackRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Remembering the frame lets later blur changes and new images re-blend with it.
                // This particular blend uses the blurred layer as its base.
                selectedFrame = position;
                frameChosen = true;
                try {
                    if (blendTask != null)
                        blendTask.cancel(true);
                    blendTask = new BlendTask(BitmapFactory.decodeResource(getActivity().getResources(), frameIds[position]), blurredBitmap);
                    blendTask.execute();
                } catch (Exception e) {
                    // Multiply blend can fail when bitmaps are unavailable.
                }
            }
        }));
        colorBackRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Colors fill the area behind the photo; they do not change the blurred layers.
                imageViewLayout.setBackgroundColor(colors[position]);
            }
        }));
    }

    /**
     * Builds the blur panel: one seek bar sets how many cascade layers show, and the other sets
     * the blur radius. Both record progress as it moves but apply it only when the thumb is
     * released.
     */
    void setupBlurControls(View view) {
        // Getting Relative layout of Blur
        blurPanel = (RelativeLayout) view.findViewById(R.id.relativeShowBlurSeekRecycler);
        SeekBar blurSeek = view.findViewById(R.id.seekbarBlur);
        SeekBar cascadeSeek = view.findViewById(R.id.seekbarCascade);

        // Set before the listener is attached, so cascadeLevel is not updated by this call and all
        // five layers stay visible at start.
        cascadeSeek.setProgress(4);
        //Setting initial progress of Seek-bar
        cascadeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cascadeLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Level n shows layers 0 to n, so level 2 shows 0, 1 and 2. Any other level, such
                // as 0, leaves only layer 0, the largest.
                if (cascadeLevel == 1) {
                    cascadeViews[4].setVisibility(View.INVISIBLE);
                    cascadeViews[3].setVisibility(View.INVISIBLE);
                    cascadeViews[2].setVisibility(View.INVISIBLE);
                    cascadeViews[1].setVisibility(View.VISIBLE);
                    cascadeViews[0].setVisibility(View.VISIBLE);
                } else if (cascadeLevel == 2) {
                    cascadeViews[4].setVisibility(View.INVISIBLE);
                    cascadeViews[3].setVisibility(View.INVISIBLE);
                    cascadeViews[2].setVisibility(View.VISIBLE);
                    cascadeViews[1].setVisibility(View.VISIBLE);
                    cascadeViews[0].setVisibility(View.VISIBLE);
                } else if (cascadeLevel == 3) {
                    cascadeViews[4].setVisibility(View.INVISIBLE);
                    cascadeViews[3].setVisibility(View.VISIBLE);
                    cascadeViews[2].setVisibility(View.VISIBLE);
                    cascadeViews[1].setVisibility(View.VISIBLE);
                    cascadeViews[0].setVisibility(View.VISIBLE);
                } else if (cascadeLevel == 4) {
                    cascadeViews[4].setVisibility(View.VISIBLE);
                    cascadeViews[3].setVisibility(View.VISIBLE);
                    cascadeViews[2].setVisibility(View.VISIBLE);
                    cascadeViews[1].setVisibility(View.VISIBLE);
                    cascadeViews[0].setVisibility(View.VISIBLE);
                } else {
                    cascadeViews[4].setVisibility(View.INVISIBLE);
                    cascadeViews[3].setVisibility(View.INVISIBLE);
                    cascadeViews[2].setVisibility(View.INVISIBLE);
                    cascadeViews[1].setVisibility(View.INVISIBLE);
                    cascadeViews[0].setVisibility(View.VISIBLE);
                }
            }
        });

        blurSeek.setProgress(25);
        //Setting initial progress of Seek-bar
        blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blurRadius = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The base is the sharp image, or the frame drawable when usingFrame is set; a
                // failed decode returns without changing anything.
                Bitmap backBitmap = sourceBitmap;
                if (usingFrame) {
                    backBitmap = BitmapFactory.decodeResource(getActivity().getResources(), frameIds[defaultFrame]);
                }
                if (backBitmap == null) {
                    return;
                }

                // Radii of 2 or less skip blurring: the layers show the base directly and
                // blurredBitmap points at it.
                if (blurRadius <= 2) {
                    Log.d("Alex", "Blur in blurBitmap!=null ");
                    blurredBitmap = backBitmap;
                    for (int i = 0; i < cascadeViews.length; i++) {
                        cascadeViews[i].setImageBitmap(backBitmap);
                    }
                    if (frameChosen) {
                        Log.d("Alex", "Blur in checkFrameClick ");
                        try {
                            if (blendTask != null)
                                blendTask.cancel(true);
                            blendTask = new BlendTask(BitmapFactory.decodeResource(getActivity().getResources(), frameIds[selectedFrame]), backBitmap);
                            blendTask.execute();
                        } catch (Exception e) {
                            // Ignore blend failures when resources are missing.
                        }
                    }
                } else {
                    // The RenderScript blur intrinsic accepts radii up to 25, so larger seek
                    // values are capped. For example, 40 blurs at 25, and blurRadius stays 25
                    // until the bar moves again.
                    if (blurRadius > 25) {
                        blurRadius = 25;
                    }
                    Log.d("Alex", "Blur 25 ");
                    blurredBitmap = blurBitmap(backBitmap, blurRadius);
                    for (int i = 0; i < cascadeViews.length; i++) {
                        cascadeViews[i].setImageBitmap(blurredBitmap);
                    }
                    if (frameChosen) {
                        try {
                            if (blendTask != null)
                                blendTask.cancel(true);
                            blendTask = new BlendTask(BitmapFactory.decodeResource(getActivity().getResources(), frameIds[selectedFrame]), blurredBitmap);
                            blendTask.execute();
                        } catch (Exception e) {
                            // Ignore blend failures when resources are missing.
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the sticker panel: a tab list that swaps the grid adapter to another sticker set, and
     * a grid whose tap decodes the chosen sticker and adds it.
     */
    void setupStickerControls(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.gridViewGallary);
        setupGrid();

        // Getting relative layout of Sticker
        stickerPanel = (RelativeLayout) rootView.findViewById(R.id.relativeImgRecyclerSticker);
        // Getting RecyclerView
        stickerRecycler = (RecyclerView) rootView.findViewById(R.id.my_recycler_stickerText);
        // Setting layout-manager of recycler view
        stickerRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        //Setting fixed size for items it improves performance
        stickerRecycler.setHasFixedSize(true);
        // Setting adapter to recycler view
        stickerRecycler.setAdapter(textAdapter);
        // Adding item touch listener to recycler items
        stickerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored so that the grid tap decodes from the same array the new adapter shows.
                stickerSetIndex = position;
                switch (position) {
                    case 0:
                        stickerAdapter = new ImageGridAdapter(getActivity(), stickerSets.foodStickers);
                        break;
                    case 1:
                        stickerAdapter = new ImageGridAdapter(getActivity(), stickerSets.loveStickers);
                        break;
                    case 2:
                        stickerAdapter = new ImageGridAdapter(getActivity(), stickerSets.textStickers);
                        break;
                    case 3:
                        stickerAdapter = new ImageGridAdapter(getActivity(), stickerSets.smileStickers);
                        break;
                    case 4:
                        stickerAdapter = new ImageGridAdapter(getActivity(), stickerSets.funStickers);
                        break;
                    default:
                        stickerAdapter = new ImageGridAdapter(getActivity(), stickerSets.foodStickers);
                        break;
                }
                gridView.setAdapter(stickerAdapter);
            }
        }));
        // Initializing adapter with default sticker set
        try {
            stickerAdapter = new ImageGridAdapter(getActivity(), stickerSets.foodStickers);
            gridView.setAdapter(stickerAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    //Hiding sticker panel after selecting a sticker
                    stickerPanel.setVisibility(View.GONE);
                    Bitmap bm = null;
                    // The position indexes the set chosen by the last tab tap; an unknown set
                    // index adds nothing.
                    switch (stickerSetIndex) {
                        case 0:
                            bm = BitmapFactory.decodeResource(getActivity().getResources(), stickerSets.foodStickers[position]);
                            break;
                        case 1:
                            bm = BitmapFactory.decodeResource(getActivity().getResources(), stickerSets.loveStickers[position]);
                            break;
                        case 2:
                            bm = BitmapFactory.decodeResource(getActivity().getResources(), stickerSets.textStickers[position]);
                            break;
                        case 3:
                            bm = BitmapFactory.decodeResource(getActivity().getResources(), stickerSets.smileStickers[position]);
                            break;
                        case 4:
                            bm = BitmapFactory.decodeResource(getActivity().getResources(), stickerSets.funStickers[position]);
                            break;
                        default:
                            return;
                    }
                    addSticker(bm);
                }
            });
        } catch (Exception e) {
            // Keep defaults if resources are missing.
        }
    }

    /**
     * Wraps the bitmap in a StickerView that fills the sticker container, records it in stickers
     * and makes it the sticker in edit mode. Its listener keeps the list and the container in step
     * on delete, and moves edit mode on select.
     */
    public void addSticker(Bitmap bm) {
        final StickerView stickerView = new StickerView(getActivity());
        // Loading bitmap of sticker on custom view
        stickerView.setBitmap(bm);
        // Setting operation listener to perform operation on sticker touch
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onBringToFront(StickerView stickerView) {
                int currentIndex = stickers.indexOf(stickerView);
                if (currentIndex != stickers.size()) {
                    try {
                        // the target index is taken before the sticker is removed
                        stickers.add(stickers.size() - 1, (StickerView) stickers.remove(currentIndex));
                    } catch (Exception e) {
                        // Ignore if index manipulation fails.
                    }
                }
            }

            @Override
            public void onDelete() {
                // Removing it from both the list and the container keeps the two matching.
                stickers.remove(stickerView);
                stickerContainer.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                stickerView.setInEdit(true);
            }
        });
        // Declaring relative layout params to centre custom view in the sticker container
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Adding custom sticker view to the sticker container
        stickerContainer.addView(stickerView, lp);
        // Adding sticker view to stickers list for later use
        stickers.add(stickerView);
        // setActiveSticker runs after the view is in the container, so the new sticker starts in
        // edit mode and the previous one leaves it.
        setActiveSticker(stickerView);
        stickerContainer.invalidate();
        activeSticker.invalidate();
    }

    /**
     * Returns a blurred mutable copy of the input, made with the RenderScript blur intrinsic on
     * four-channel pixels; the input itself is left unchanged. A null input returns null.
     */
    @SuppressLint("NewApi")
    public Bitmap blurBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        // The copy serves as the output target, and it is also what is returned if the blur
        // throws.
        Bitmap outBitmap = bitmap.copy(bitmap.getConfig(), true);
        try {
            //Instantiate a new Renderscript
            RenderScript rs = RenderScript.create(getActivity());

            //Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
            Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

            //Set the radius of the blur
            blurScript.setRadius(radius);

            //Perform the Renderscript
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);

            //Copy the final bitmap created by the out Allocation to the outBitmap
            allOut.copyTo(outBitmap);
            rs.destroy();

        } catch (Exception e) {
            // Keep the unblurred copy if RenderScript blur fails.
        }

        //after finishing everything, we return the blurred bitmap
        return outBitmap;
    }

    /**
     * Saves only with storage permission: sticker editing ends and SaveImageTask runs. Without
     * permission, a snackbar offers a Setting action that opens this app's details page.
     */
    void saveImage(View v) {
        if (PermissionChecker.hasStoragePermission(getActivity())) {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            new SaveImageTask(v).execute();
        } else {
            Snackbar snackbar = Snackbar.make(v, "External storage permission is necessary", Snackbar.LENGTH_LONG);
            snackbar.setAction("Setting", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            snackbar.setActionTextColor(Color.RED);
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Multiply-blends a frame with a background off the UI thread and shows the result in the
     * frame view, scaled to the width and height fields.
     */
    public class BlendTask extends AsyncTask<Void, Void, Bitmap> {
        Bitmap frameBitmap;
        Bitmap backgroundBitmap;
        Bitmap blended;

        public BlendTask(Bitmap frame, Bitmap background) {
            this.frameBitmap = frame;
            this.backgroundBitmap = background;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            blended = null;
        }

        @Override
        protected Bitmap doInBackground(Void... args) {
            // multiplyBlend takes the frame as its first bitmap, so the output has the frame
            // drawable's pixel size until onPostExecute rescales it.
            blended = multiplyBlend(frameBitmap, backgroundBitmap);
            return blended;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // width and height hold the innermost layer size from initViews, which matches the
            // frame view's layout size.
            frameView.setImageBitmap(Bitmap.createScaledBitmap(result, width, height, true));
        }
    }

    /**
     * Draws back unchanged, then draws front over it with MULTIPLY. For opaque pixels each channel
     * becomes back times front over 255, so white areas of front leave back as it is and darker
     * areas darken it. Example: a front channel of 128 over a back channel of 200 gives about 100.
     */
    private Bitmap multiplyBlend(Bitmap back, Bitmap front) {
        // front is scaled to the size of back and multiplied onto it
        front = Bitmap.createScaledBitmap(front, back.getWidth(), back.getHeight(), true);
        Bitmap multiplyBitmap = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(multiplyBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(back, 0, 0, null);
        canvas.drawBitmap(front, 0, 0, paint);
        paint.setXfermode(null);
        return multiplyBitmap;
    }

    /**
     * Turning the old sticker off first keeps a single sticker in edit mode.
     */
    public void setActiveSticker(StickerView view) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = view;
        view.setInEdit(true);
    }

    /**
     * Captures the visible composition, writes it to external storage as a PNG, then opens the
     * share screen.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {
        Bitmap finalBitmap = null;
        File imageFile = null;
        View v;
        Snackbar saving;
        Calendar cal;

        public SaveImageTask(View v) {
            this.v = v;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            saving = Snackbar.make(v, "Please wait....", Snackbar.LENGTH_LONG);
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            saving.show();
            cal = Calendar.getInstance();

            finalBitmap = Bitmap.createBitmap(sizeBase.getWidth(), sizeBase.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            sizeBase.draw(canvas);
        }

        @Override
        protected Bitmap doInBackground(Void... args) {
            // Files go to a "Text Fun" folder under the external storage root, named "image"
            // followed by the capture time in milliseconds and ".png".
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Fun/");
            dir.mkdirs();
            try {
                imageFile = new File(dir, "image" + cal.getTimeInMillis() + ".png");
            } catch (Exception e) {
                // File naming can fail if storage is unavailable.
            }
            try (OutputStream outStream = new FileOutputStream(imageFile)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The media scan makes the file visible to gallery apps; the save counts as done
            // without waiting for the scan.
            MediaScannerConnection.scanFile(getActivity(), new String[]{imageFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Media scan is optional for save completion.
                }
            });
            // savedPath is set only after a successful write and is read in onPostExecute.
            savedPath = imageFile.getPath();
            return finalBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result means the write failed; the share screen opens only on success.
            if (result == null) {
                Snackbar.make(v, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            showSavedImage(result, savedPath);
            saving = Snackbar.make(v, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            saving.show();
        }
    }
}
