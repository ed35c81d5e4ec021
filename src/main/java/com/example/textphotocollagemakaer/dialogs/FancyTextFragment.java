/*
 * Shows an editing screen where a picked photo or a bundled background appears blurred inside a
 * sized container, the user layers stickers and character-image text on top, and the result is
 * saved as a PNG and handed to a share screen. onCreate builds the menu, colour, background and
 * sticker adapters, onCreateView wires each panel, and a horizontal bottom menu toggles the
 * sticker, background, blur and fancy-text panels while hiding the others. The unblurred base
 * lives in currentBitmap, which loading, background picks, the blur bar and rotation read or
 * replace, while photoView shows a blurred copy of it. Stickers go into stickerPlace and
 * stickerViews, with one selectedSticker in edit mode. Saving draws topSizeBase into a bitmap on
 * the UI thread, writes it on a worker thread, then swaps this fragment for ShareFragment.
 */
package com.example.textphotocollagemakaer.dialogs;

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
import com.example.textphotocollagemakaer.views.StickerView;
import com.example.textphotocollagemakaer.utils.BitmapCallback;
import com.example.textphotocollagemakaer.utils.CharacterBitmaps;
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

/**
 * The fields below are shared between many listeners, so onCreate and onCreateView must fill them
 * before any panel or key handler runs.
 */
public class FancyTextFragment extends Fragment {
    /**
     * Drawable ids of the bundled backgrounds, filled in onCreate; a position in the background
     * list indexes straight into this array, both on tap and when the blur bar decodes the chosen
     * background again.
     */
    public Integer[] backgroundIds = new Integer[] {};
    Animation leftInAnimation, slideUpAnimation;
    /**
     * Stickers in the order they were added; onBringToFront moves one to the end and onDelete
     * removes it together with its view in stickerPlace.
     */
    public ArrayList<View> stickerViews;
    /**
     * The sticker currently in edit mode; null until the first sticker is added, then set by
     * setSelectedSticker or by a sticker's onSelect callback.
     */
    public StickerView selectedSticker;
    RelativeLayout stickerPlace, topSizeBase;
    ImageView photoView;
    /**
     * Unblurred base image that blurring and rotation start from; it becomes null after a solid
     * colour is picked, which makes the blur bar return early and rotation leave the photo view
     * empty.
     */
    Bitmap currentBitmap = null;
    /**
     * Current blur radius taken from the seek bar; starts at 25, the bar's starting position and
     * the largest radius ScriptIntrinsicBlur accepts, and is pulled back to 25 when a drag ends
     * above it.
     */
    int blurRadius = 25;

    public Integer[] menuIcons = new Integer[] {};
    BottomAdapter bottomMenuAdapter;
    StickerAdapter textCategoryAdapter;
    /**
     * Colour ints from the color array resource, shared by ColorAdapter and the colour click
     * handler so a list position maps to the same colour in both.
     */
    int[] colorValues;
    RecyclerView stickerTextRecycler;
    ColorAdapter colorAdapter;
    FrameScaleAdapter backgroundAdapter;
    ImageGridAdapter stickerAdapter;
    RecyclerView backgroundImageRecycler;
    StickerResources stickerResources;

    /* Panels for Functionality options */
    RelativeLayout stickerPanel, blurPanel, backgroundPanel, fancyTextPanel;
    private GridView galleryGrid;
    /**
     * Glyph style index 0 to 4, set by the five fancy-text buttons and passed to CharacterBitmaps
     * for every character rendered.
     */
    private int fancyTextStyle = 0;
    /**
     * Decides what loadImage does with a picked file: true hands it to TextImageDialog to become a
     * sticker, false makes it the new base; set false by the Gallery menu item and true by Fancy
     * Text.
     */
    boolean squareMode = false;
    String fancyText = null;
    private int columnWidth;
    /**
     * Path of the last written PNG, set on the save task's worker thread, read in onPostExecute
     * and cleared by openPreview.
     */
    String savedImagePath;

    /**
     * Builds everything that needs no views: animations, menu titles and icons, sticker category
     * titles, colours and backgrounds. The title list and icon array must keep the same order as
     * the cases in initBottomMenu, and the category titles the order selectedTab maps to sticker
     * arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stickerResources = new StickerResources();
        leftInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);

        stickerViews = new ArrayList<>();
        // Six entries, one per bottom-menu case 0 to 5; the icon array below has to line up with
        // them position by position.
        ArrayList<String> menuTitle = new ArrayList<>();
        ArrayList<String> stickerTitle = new ArrayList<>();
        menuTitle.add("Gallery");
        menuTitle.add("Background");
        menuTitle.add("Fancy Text");
        menuTitle.add("Adjust Blur");
        menuTitle.add("Sticker");
        menuTitle.add("Rotation ");

        // Order here is the order selectedTab values 0 to 4 stand for in initStickerViews: food,
        // love, text, smile, fun.
        stickerTitle.add("Food");
        stickerTitle.add("Love");
        stickerTitle.add("Text");
        stickerTitle.add("Smile");
        stickerTitle.add("Fun");
        textCategoryAdapter = new StickerAdapter(stickerTitle, getActivity());

        colorValues = getActivity().getResources().getIntArray(R.array.color);
        colorAdapter = new ColorAdapter(getActivity(), colorValues);

        // Thirty backgrounds; a tapped position is used both for the adapter and later with
        // decodeResource, so the adapter must be built from this same array.
        backgroundIds = new Integer[] {
                R.drawable.big_bg1, R.drawable.big_bg2, R.drawable.big_bg3, R.drawable.big_bg4,
                R.drawable.big_bg5, R.drawable.big_bg6, R.drawable.big_bg7, R.drawable.big_bg8,
                R.drawable.big_bg9, R.drawable.big_bg10, R.drawable.big_bg11, R.drawable.big_bg12,
                R.drawable.big_bg13, R.drawable.big_bg14, R.drawable.big_bg15, R.drawable.big_bg16,
                R.drawable.big_bg17, R.drawable.big_bg18, R.drawable.big_bg19, R.drawable.big_bg20,
                R.drawable.big_bg21, R.drawable.big_bg22, R.drawable.big_bg23, R.drawable.big_bg24,
                R.drawable.big_bg25, R.drawable.big_bg26, R.drawable.big_bg27, R.drawable.big_bg28,
                R.drawable.big_bg29, R.drawable.big_bg30 };
        backgroundAdapter = new FrameScaleAdapter(backgroundIds, getActivity(), true);

        menuIcons = new Integer[] { R.mipmap.gallery,
                R.mipmap.changebackground, R.mipmap.fancytext, R.mipmap.adjustblur, R.mipmap.sticker, R.mipmap.rotation};
        bottomMenuAdapter = new BottomAdapter(menuIcons, menuTitle, getActivity());
        // Grid starts on food stickers, matching selectedTab's initial 0; initStickerViews builds
        // a new food adapter before it attaches one.
        stickerAdapter = new ImageGridAdapter(getActivity(), stickerResources.foodStickers);
    }

    /**
     * True while a bundled background is the base, so the blur bar decodes it from resources by
     * selectedBackgroundIndex instead of using currentBitmap; cleared by a colour pick or by
     * loading a photo.
     */
    boolean backgroundSelected = false;

    /**
     * initViews goes first because it loads the base and sizes topSizeBase; each other init method
     * looks up and wires one panel, and every panel must exist before onResume installs the
     * back-key handler that reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fancy_text_fragment, container, false);

        initViews(view);
        initBottomMenu(view);
        initBackgroundViews(view);
        initBlurSeekBar(view);
        initStickerViews(view);
        initFancyTextButtons(view);
        return view;
    }

    /**
     * Installs the back-key handler on each resume; it reads the four panel fields, so
     * onCreateView must already have run.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The root view has to be focusable and focused to get key events; without it the back key
        // goes to the activity and this listener never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP handles each press once, since a back press also
                // delivers ACTION_DOWN.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // Back first closes one visible panel, checked in the order sticker,
                    // background, blur, fancy text; only when none is open does it leave for
                    // HomeFragment. Both paths return true so the key is consumed.
                    if (stickerPanel.getVisibility() == View.VISIBLE) {
                        stickerPanel.setVisibility(View.GONE);
                        return true;
                    } else if (backgroundPanel.getVisibility() == View.VISIBLE) {
                        backgroundPanel.setVisibility(View.GONE);
                        return true;
                    } else if (blurPanel.getVisibility() == View.VISIBLE) {
                        blurPanel.setVisibility(View.GONE);
                        return true;
                    } else if (fancyTextPanel.getVisibility() == View.VISIBLE) {
                        fancyTextPanel.setVisibility(View.GONE);
                        return true;
                    }
                    Fragment fragment = new HomeFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.container, fragment, fragment.toString());
                    // commitAllowingStateLoss lets the swap go through even after the activity
                    // state has been saved, accepting that it is lost if the activity is restored.
                    transaction.commitAllowingStateLoss();
                    return true;
                }

                return false;
            }
        });
    }

    // loads the stored image as blurred base and wires the save, tap and back buttons
    void initViews(View view) {
        stickerPlace = (RelativeLayout) view.findViewById(R.id.stickerPlace);
        topSizeBase = (RelativeLayout) view.findViewById(R.id.relativeTopSizeBase);
        photoView = (ImageView) view.findViewById(R.id.imageViewPhotoText);
        // Decodes the stored path with EXIF rotation, then scales it to the screen before
        // blurring; both steps expect a decodable image at ImagePathHolder.imagePath.
        currentBitmap = scaleToScreen(decodeImageFile(ImagePathHolder.imagePath));
        // The container takes the aspect-fit size, so the blurred image, the stickers and the
        // saved snapshot all share these bounds.
        Point reScaleSize = computeFitSize(getActivity(), currentBitmap.getWidth(),
                currentBitmap.getHeight());

        topSizeBase.getLayoutParams().width = reScaleSize.x;
        topSizeBase.getLayoutParams().height = reScaleSize.y;
        // Radius 25 matches the blurRadius field and the seek bar's start, so the first drag
        // begins from what is already shown.
        photoView.setImageBitmap(blurBitmap(currentBitmap, 25));
        ImageView save = (ImageView) view.findViewById(R.id.imageSaveBase);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveImage(v);
            }
        });
        // A tap on the photo takes the selected sticker out of edit mode; selectedSticker keeps
        // its value, so a later setSelectedSticker clears it again harmlessly.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
            }
        });

        ImageView back = (ImageView) view.findViewById(R.id.imageBackBase);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same navigation as the back key when no panel is open.
                Fragment fragment = new HomeFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.animator.fade_in,
                        android.R.animator.fade_out);
                transaction.replace(R.id.container, fragment, fragment.toString());
                transaction.commitAllowingStateLoss();
            }
        });
    }

    // background colour and background image pickers
    void initBackgroundViews(View view) {
        // Both lists scroll horizontally with fixed size, which lets RecyclerView skip relayout
        // when items change.
        backgroundPanel = (RelativeLayout) view.findViewById(R.id.relativeShowBackgroundRecycler);
        RecyclerView backgroundColorRecycler = (RecyclerView) view
                .findViewById(R.id.my_recycler_color_back);
        backgroundColorRecycler.setLayoutManager(
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        backgroundColorRecycler.setHasFixedSize(true);
        backgroundColorRecycler.setAdapter(colorAdapter);

        backgroundImageRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_image_back);
        backgroundImageRecycler.setLayoutManager(
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        backgroundImageRecycler.setHasFixedSize(true);
        backgroundImageRecycler.setAdapter(backgroundAdapter);
        // A bundled background is decoded at full size into currentBitmap, blurred at the current
        // radius, and the container resized to fit it; the index is kept so the blur bar can
        // decode the same resource again.
        backgroundImageRecycler
                .addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                backgroundSelected = true;
                                selectedBackgroundIndex = position;
                                photoView.setImageBitmap(null);
                                // Clearing both background colours removes any colour left from an
                                // earlier colour pick before the blurred image is set.
                                photoView.setBackgroundColor(Color.TRANSPARENT);
                                topSizeBase.setBackgroundColor(Color.TRANSPARENT);
                                currentBitmap = BitmapFactory.decodeResource(
                                        getActivity().getResources(),
                                        backgroundIds[position]);
                                Bitmap blurredBitmap = blurBitmap(currentBitmap,
                                        blurRadius);
                                Point reScaleSize = computeFitSize(getActivity(),
                                        currentBitmap.getWidth(),
                                        currentBitmap.getHeight());

                                topSizeBase.getLayoutParams().width = reScaleSize.x;
                                topSizeBase.getLayoutParams().height = reScaleSize.y;
                                photoView.setImageBitmap(blurredBitmap);
                            }
                        }));
        // A colour pick drops the base image entirely: currentBitmap becomes null, the image is
        // cleared and only the container's background colour shows.
        backgroundColorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(
                getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        currentBitmap = null;
                        backgroundSelected = false;
                        photoView.setImageBitmap(null);
                        photoView.setImageResource(0);
                        // position indexes colorValues, the array ColorAdapter was built from, so
                        // the tapped swatch and the applied colour agree.
                        topSizeBase.setBackgroundColor(colorValues[position]);
                    }
                }));

    }

    /**
     * Position of the last picked bundled background in backgroundIds; read only while
     * backgroundSelected is true.
     */
    int selectedBackgroundIndex;

    // showing  sticker changing category
    void initStickerViews(View view) {
        // Grid layout is set before any adapter; the category strip below swaps the grid adapter,
        // and the grid click handler uses selectedTab to choose the array it decodes from.
        galleryGrid = view.findViewById(R.id.gridViewGallary);
        configureGrid();
        stickerPanel = (RelativeLayout) view.findViewById(R.id.relativeImgRecyclerSticker);
        stickerTextRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_stickerText);
        stickerTextRecycler
                .setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        stickerTextRecycler.setHasFixedSize(true);
        stickerTextRecycler.setAdapter(textCategoryAdapter);
        stickerTextRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        selectedTab = position;
                        // Positions 0 to 4 follow the category titles from onCreate; any other
                        // position falls back to the food stickers.
                        stickerAdapter = selectedTab == 0 ? new ImageGridAdapter(getActivity(),
                                stickerResources.foodStickers) : selectedTab == 1 ? new ImageGridAdapter(
                                getActivity(), stickerResources.loveStickers)
                                : selectedTab == 2 ? new ImageGridAdapter(getActivity(),
                                stickerResources.textStickers) : selectedTab == 3 ? new ImageGridAdapter(
                                getActivity(), stickerResources.smileStickers) : selectedTab == 4
                                ? new ImageGridAdapter(getActivity(), stickerResources.funStickers)
                                : new ImageGridAdapter(getActivity(), stickerResources.foodStickers);
                        galleryGrid.setAdapter(stickerAdapter);

                    }
                }));
        try {
            stickerAdapter = new ImageGridAdapter(getActivity(), stickerResources.foodStickers);
            galleryGrid.setAdapter(stickerAdapter);
            galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    stickerPanel.setVisibility(View.GONE);
                    // The decode array is picked with the same selectedTab as the shown adapter,
                    // so position points at the tapped image, and the panel closes before the
                    // sticker is added.
                    if (selectedTab == 0)
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(),
                                (stickerResources.foodStickers[position])));
                    else if (selectedTab == 1)
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(),
                                (stickerResources.loveStickers[position])));
                    else if (selectedTab == 2)
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(),
                                (stickerResources.textStickers[position])));
                    else if (selectedTab == 3)
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(),
                                (stickerResources.smileStickers[position])));
                    else if (selectedTab == 4)
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(),
                                (stickerResources.funStickers[position])));
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sticker category shown in the grid, 0 to 4; written by the category strip and read when a
     * grid item is tapped.
     */
    int selectedTab = 0;

    /**
     * Each of the five buttons only sets fancyTextStyle and opens the same dialog, so the rendered
     * style is that of the last button tapped.
     */
    void initFancyTextButtons(View view) {
        fancyTextPanel = (RelativeLayout) view.findViewById(R.id.showFancyTextRelative);
        ImageView imageFancyButton1 = (ImageView) view.findViewById(R.id.imageFancyButton1);
        ImageView imageFancyButton2 = (ImageView) view.findViewById(R.id.imageFancyButton2);
        ImageView imageFancyButton3 = (ImageView) view.findViewById(R.id.imageFancyButton3);
        ImageView imageFancyButton4 = (ImageView) view.findViewById(R.id.imageFancyButton4);
        ImageView imageFancyButton5 = (ImageView) view.findViewById(R.id.imageFancyButton5);
        imageFancyButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyTextStyle = 0;
                showTextInputDialog(v);
            }
        });
        imageFancyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyTextStyle = 1;
                showTextInputDialog(v);

            }
        });
        imageFancyButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyTextStyle = 2;
                showTextInputDialog(v);
            }
        });
        imageFancyButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyTextStyle = 3;
                showTextInputDialog(v);
            }
        });
        imageFancyButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyTextStyle = 4;
                showTextInputDialog(v);
            }
        });
    }

    void initBlurSeekBar(View view) {
        blurPanel = (RelativeLayout) view.findViewById(R.id.relativeShowBlurSeekRecycler);
        SeekBar blurSeekBar = (SeekBar) view.findViewById(R.id.seekbarBlur);
        // Starts at 25 to match the blur initViews applies.
        blurSeekBar.setProgress(25);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is only recorded while dragging; the costly blur runs once, in
                // onStopTrackingTouch.
                blurRadius = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Bitmap sourceBitmap = currentBitmap;

                // For a bundled background the original resource is decoded again, so each blur
                // starts from the sharp image instead of blurring an already blurred one.
                if (backgroundSelected) {
                    sourceBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                            backgroundIds[selectedBackgroundIndex]);
                }

                // Null means a colour background is active and there is nothing to blur.
                if (sourceBitmap == null)
                    return;
                // At 2 or below the sharp source is shown, so the bottom of the bar turns blurring
                // off; e.g. progress 1 shows the source unchanged.
                if (blurRadius <= 2) {
                    photoView.setImageBitmap(sourceBitmap);
                    return;
                }
                // ScriptIntrinsicBlur takes radii up to 25, so larger bar values are clamped; e.g.
                // progress 60 blurs at 25 and leaves blurRadius at 25 for later rotations and
                // photo loads.
                if (blurRadius > 25) {
                    blurRadius = 25;
                }
                photoView.setImageBitmap(
                        blurBitmap(sourceBitmap, blurRadius));
            }
        });
    }

    // builds the text out of per-character images; a character that fails is skipped
    private Bitmap renderTextBitmap(String word) {

        // Starts from the ic_rename image, so a successful render has that image at its left edge,
        // then appends one image per character from left to right.
        Bitmap myimage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_rename);
        Bitmap bitmapCharacter = null;

        // i is advanced in both the try and the catch, so an exception while decoding or fetching
        // a glyph moves on to the next character instead of retrying it forever.
        for (int i = 0; i < word.length(); ) {
            try {
                // Whitespace becomes the blank_image drawable as a gap; e.g. "a b" joins
                // ic_rename, the glyph for a, blank_image and the glyph for b.
                if (Character.isWhitespace(word.charAt(i))) {

                    myimage = joinBitmapsHorizontally(myimage, BitmapFactory
                            .decodeResource(getActivity().getResources(), R.drawable.blank_image));

                } else {
                    // The glyph depends on both the character and fancyTextStyle, so the same word
                    // looks different per button.
                    bitmapCharacter = CharacterBitmaps.getCharacterBitmap(getActivity(), word.charAt(i), fancyTextStyle);
                    myimage = joinBitmapsHorizontally(myimage, bitmapCharacter);
                }
                i++;

            } catch (Exception e) {
                i++;
            }
        }
        return myimage;
    }

    /**
     * Wraps the bitmap in a StickerView, wires its callbacks, adds it to stickerPlace and
     * stickerViews, then selects it so it opens in edit mode.
     */
    public void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(getActivity());
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {

            @Override
            public void onBringToFront(StickerView moved) {
                int idx = stickerViews.indexOf(moved);
                if (idx == stickerViews.size()) {
                    return;
                }
                try {
                    // Moves the sticker to the end of the list. size() - 1 is evaluated before
                    // remove runs, so with [A, B, C] and A moved the index is 2, the list shrinks
                    // to [B, C] and add(2, A) appends to give [B, C, A].
                    stickerViews.add(stickerViews.size() - 1, (StickerView) stickerViews.remove(idx));
                } catch (Exception e) {
                }
            }

            @Override
            public void onDelete() {
                // Removes the sticker captured by this listener from both the list and the layout,
                // so neither keeps it.
                stickerViews.remove(stickerView);
                stickerPlace.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView selected) {
                // Takes the previous sticker out of edit mode before marking the tapped one,
                // keeping a single sticker in edit state.
                selectedSticker.setInEdit(false);
                selectedSticker = selected;
                selectedSticker.setInEdit(true);
            }
        });

        // Each sticker view gets the full size of stickerPlace, centred in it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stickerPlace.addView(stickerView, layoutParams);
        stickerViews.add(stickerView);
        // Selecting before invalidating means the new sticker is drawn in edit mode and the
        // previous one without it.
        setSelectedSticker(stickerView);
        stickerPlace.invalidate();
        selectedSticker.invalidate();
    }

    /**
     * Blurs through RenderScript's ScriptIntrinsicBlur into a mutable copy, leaving the input
     * untouched so callers can keep the sharp bitmap. Returns null for null input and the
     * unblurred copy if any RenderScript step throws.
     */
    @SuppressLint("NewApi")
    public Bitmap blurBitmap(Bitmap inputBitmap, float radius) {
        if (inputBitmap == null)
            return null;
        // The output must be a mutable copy with the same size and config, because the blur writes
        // through an allocation backed by it.
        Bitmap outputBitmap = inputBitmap.copy(inputBitmap.getConfig(), true);
        try {
            RenderScript rs = RenderScript.create(getActivity());
            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            // U8_4 is the four-byte-per-pixel element that matches ARGB_8888 bitmaps.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
                    Element.U8_4(rs));
            // The intrinsic accepts radii above 0 and up to 25; outside that range setRadius
            // throws and the catch returns the unblurred copy.
            theIntrinsic.setRadius(radius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outputBitmap);
            // Frees the context's native resources; this step is skipped when an earlier one
            // throws.
            rs.destroy();
        } catch (Exception e) {
        }
        return outputBitmap;
    }

    /**
     * Positions follow menuTitle and menuIcons from onCreate: 0 Gallery, 1 Background, 2 Fancy
     * Text, 3 Adjust Blur, 4 Sticker, 5 Rotation.
     */
    void initBottomMenu(View view) {
        RecyclerView menuRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_Bottom);
        menuRecyclerView
                .setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        menuRecyclerView.setHasFixedSize(true);
        menuRecyclerView.setAdapter(bottomMenuAdapter);
        menuRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position) {
                            case 0: // gallary
                                stickerPanel.setVisibility(View.GONE);
                                fancyTextPanel.setVisibility(View.GONE);
                                // Cleared so a picked file replaces the base in loadImage rather
                                // than going to TextImageDialog.
                                squareMode = false;
                                checkStoragePermission();
                                backgroundPanel.setVisibility(View.GONE);
                                blurPanel.setVisibility(View.GONE);
                                break;
                            case 1: // background
                                stickerPanel.setVisibility(View.GONE);
                                fancyTextPanel.setVisibility(View.GONE);
                                blurPanel.setVisibility(View.GONE);
                                // A second tap on Background closes the panel with the left-in
                                // animation; otherwise it opens with the slide-up one.
                                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                                    backgroundPanel.startAnimation(leftInAnimation);
                                    backgroundPanel.setVisibility(View.GONE);
                                } else {
                                    backgroundPanel.startAnimation(slideUpAnimation);
                                    backgroundPanel.setVisibility(View.VISIBLE);
                                }

                                break;
                            case 2: // Fancy Text
                                stickerPanel.setVisibility(View.GONE);
                                // Set so loadImage turns a picked file into a sticker through
                                // TextImageDialog.
                                squareMode = true;
                                blurPanel.setVisibility(View.GONE);
                                backgroundPanel.setVisibility(View.GONE);
                                if (fancyTextPanel.getVisibility() == View.VISIBLE) {
                                    fancyTextPanel.setVisibility(View.GONE);
                                } else {
                                    fancyTextPanel.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 3: //Adjust Blur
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
                            case 4: //Sticker
                                fancyTextPanel.setVisibility(View.GONE);
                                if (stickerPanel.getVisibility() == View.VISIBLE) {
                                    stickerPanel.setVisibility(View.GONE);
                                } else {
                                    stickerPanel.startAnimation(slideUpAnimation);
                                    stickerPanel.setVisibility(View.VISIBLE);
                                }
                                blurPanel.setVisibility(View.GONE);
                                backgroundPanel.setVisibility(View.GONE);
                                break;
                            case 5: // Rotation
                                stickerPanel.setVisibility(View.GONE);
                                try {
                                    // Rotates the sharp base 90 degrees per tap and stores it
                                    // back, so later blurs and rotations build on it, then blurs
                                    // it at the current radius; rotateBitmap recycles the old
                                    // bitmap.
                                    currentBitmap = rotateBitmap(currentBitmap, 90);
                                    photoView.setImageBitmap(blurBitmap(currentBitmap, blurRadius));
                                    blurPanel.setVisibility(View.GONE);
                                    backgroundPanel.setVisibility(View.GONE);
                                    fancyTextPanel.setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                                break;
                        }
                    }
                }));
    }

    /**
     * The toast is made up front and shown only on the failure paths: "File not found" for a
     * missing file, "Image not available" for an empty one; both success branches return before
     * it.
     */
    void loadImage(String path) {
        Toast toast = Toast.makeText(getActivity(), "File not found",
                Toast.LENGTH_SHORT);
        File f = new File(path);
        if (f.exists()) {
            if (f.length() != 0) {
                if (squareMode) {
                    // The path travels through the static ImagePathHolder rather than the dialog
                    // itself, and the dialog's callback adds the bitmap it produces as a new
                    // sticker.
                    ImagePathHolder.squareImagePath = path;
                    TextImageDialog textImageDialog = new TextImageDialog();
                    textImageDialog.resultListener = new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            addStickerView(bitmap);
                        }
                    };
                    textImageDialog.show(getFragmentManager(), "square");
                    return;
                } else {
                    // A photo replaces any bundled background, so the blur bar must go back to
                    // using currentBitmap.
                    backgroundSelected = false;
                    ImagePathHolder.imagePath = path;
                    // Same decode, scale and resize as initViews; the path is also stored in
                    // ImagePathHolder.imagePath, which initViews reads when the view is rebuilt.
                    currentBitmap = scaleToScreen(decodeImageFile(path));
                    Point reScaleSize = computeFitSize(getActivity(), currentBitmap.getWidth(),
                            currentBitmap.getHeight());

                    topSizeBase.getLayoutParams().width = reScaleSize.x;
                    topSizeBase.getLayoutParams().height = reScaleSize.y;
                    // Clearing the resource and colours removes a previous colour background
                    // before the blurred photo is shown.
                    photoView.setImageResource(0);
                    photoView.setBackgroundColor(Color.TRANSPARENT);
                    photoView.setImageBitmap(blurBitmap(currentBitmap, blurRadius));
                    topSizeBase.setBackgroundColor(Color.TRANSPARENT);
                    return;
                }
            } else {
                toast.setText("Image not available");
            }
        }
        toast.show();
    }

    /**
     * Below Android 6.0 storage permission comes with installation, so the gallery opens directly;
     * otherwise it is requested at runtime under request code 3, which onRequestPermissionsResult
     * handles.
     */
    void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openGallery();
        } else if (getActivity().checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request, so whether a rationale would be shown changes
            // nothing here.
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        3);
            } else {
                requestPermissions(
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        3);
            }
        } else {
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 3:
                // An empty result array, which the platform delivers when the request is
                // interrupted, is handled like a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    // On denial the app's details screen opens so the permission can be granted by
                    // hand, with a toast saying why.
                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Decodes the whole file at full size as ARGB_8888, then turns it upright from its EXIF
     * orientation tag. Returns null when the file can't be opened or decoded; an EXIF failure
     * keeps the unrotated bitmap.
     */
    public Bitmap decodeImageFile(String path) {
        Bitmap bitmap = null;
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream in = new FileInputStream(f)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Matrix m = new Matrix();
                Log.d("EXIF", "Exif: " + orientation);
                // Tag values 6, 3 and 8 are the EXIF orientations for 90, 180 and 270 degree
                // clockwise rotation; every other value, including undefined and the mirrored
                // ones, leaves the matrix as identity.
                if (orientation == 6) {
                    m.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                else if (orientation == 3) {
                    m.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                else if (orientation == 8) {
                    m.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // For 90 and 270 the sides swap, e.g. a 4000x3000 file tagged 6 comes out
                // 3000x4000; a null decode makes this call throw, which the catch logs and the
                // method returns null.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Precondition: context must be an AppCompatActivity, since it is cast directly;
     * computeFitSize passes getActivity().
     */
    public DisplayMetrics getScreenMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();

        AppCompatActivity activity = (AppCompatActivity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Width of the default display in pixels, used to size the sticker grid's columns.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        try {
            display.getSize(size);
        } catch (java.lang.NoSuchMethodError ignore) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }

    // fits the image to the screen width, keeping three action bar heights free; (0, 0) without an action bar size
    public Point computeFitSize(Context context, float originalWidth,
                                float originalHeight) {

        DisplayMetrics metrics = getScreenMetrics(context);

        float actionBarHeight = 0;

        TypedValue tv = new TypedValue();

        float texW = 0, texH = 0;

        if (getActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's action bar height to whole pixels at the current density.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());

            int maxWidth = metrics.widthPixels;
            int maxHeight = metrics.heightPixels;

            // Example on a 1080x1920 screen with a 168 px action bar: the height limit is 1920 -
            // 504 = 1416. A 4000x3000 image (ratio 1.333) gives 1080x810, under the limit. A
            // 3000x4000 image (ratio 0.75) would be 1080x1440, so it is capped to height 1416 and
            // width 1416 * 0.75 = 1062.
            float originalRatio = originalWidth / originalHeight;

            texW = maxWidth;
            texH = maxWidth / originalRatio;

            if (texH > maxHeight - (actionBarHeight * 3)) {
                texH = maxHeight - (actionBarHeight * 3);
                texW = texH * originalRatio;
            }
        }

        // The casts truncate, so each side rounds down by less than a pixel.
        return new Point((int) texW, (int) texH);
    }

    /**
     * Request code 6 is the one onActivityResult handles.
     */
    public void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 6);
    }

    /**
     * Opens this app's system details screen, addressed by a package: URI built from the package
     * name.
     */
    public void openAppSettings() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                // A cancelled pick or missing data ends in the "You haven't picked Image" toast.
                if (requestCode == 6 && resultCode == Activity.RESULT_OK
                        && null != data) {
                    Cursor cursor = null;
                    try {
                        // Get the Image from data

                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        // Get the cursor
                        cursor = getActivity().getContentResolver().query(
                                data.getData(), filePathColumn, null, null, null);
                        // Move to first row
                        cursor.moveToFirst();
                        // Reads a file system path from the media store's DATA column of the first
                        // row, since loadImage works on paths, not content URIs. A null cursor or
                        // failed read lands in the catch and shows the retry toast; finally closes
                        // the cursor either way.
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String imgDecodableString = cursor.getString(columnIndex);
                        loadImage(imgDecodableString);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG)
                                .show();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                } else {
                    Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG)
                            .show();
                }

                break;
        }
    }

    // scales to the screen width, or to the screen height minus 200 px when only the height is too large
    public Bitmap scaleToScreen(Bitmap bitmap) {
        // Uses the screen's pixel size; the height limit is the screen height minus 200 px.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        float height_px = bitmap.getHeight(), width_px = bitmap.getWidth();
        float screenWidth = metrics.widthPixels, aspect_ratio = 0;

        // Both ratios come from the original size before width_px and height_px are overwritten
        // with the screen limits below.
        aspect_ratio = width_px / height_px;
        float reverseAspectRatio = height_px / width_px;
        height_px = screenHeight - 200;
        width_px = screenWidth;
        // On a 1080x1920 screen (height limit 1720): 4000x3000 is wider than the screen and
        // becomes 1080x810; 800x3000 is narrower but too tall and becomes 458x1720; 800x600 fits
        // both ways, takes the first branch and is scaled up to 1080x810.
        if (bitmap.getWidth() > screenWidth || !(bitmap.getHeight() > height_px)) {
            height_px = reverseAspectRatio * width_px;
        } else {
            width_px = aspect_ratio * height_px;
        }

        // filter false samples nearest-neighbour, which is quicker but blockier than bilinear
        // filtering.
        return Bitmap.createScaledBitmap(bitmap, (int) width_px, (int) height_px, false);

    }

    /**
     * Takes the previous sticker out of edit mode before putting the new one in, so through this
     * path only one sticker shows edit state.
     */
    public void setSelectedSticker(StickerView stickerView) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);

        }
        selectedSticker = stickerView;
        selectedSticker.setInEdit(true);

    }

    /**
     * Returns the source for angle 0 or null input; otherwise builds a rotated copy and recycles
     * the source, so callers must drop the old reference and use only the return value.
     */
    public Bitmap rotateBitmap(Bitmap srcBmp, final int angle) {
        if (angle == 0 || srcBmp == null)
            return srcBmp;
        Matrix matrix = new Matrix();
        // Pivot at the centre; createBitmap shifts the transformed bounds back to start at 0,0,
        // and at 90 degrees the sides swap, e.g. 1080x810 becomes 810x1080.
        matrix.setRotate(angle, srcBmp.getWidth() / 2.0f, srcBmp.getHeight() / 2.0f);

        try {
            Bitmap dstBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(),
                    srcBmp.getHeight(), matrix, true);
            // createBitmap can hand back the source itself when nothing changes; recycling it then
            // would destroy the returned bitmap.
            if (srcBmp == dstBmp)
                return srcBmp;
            srcBmp.recycle();
            srcBmp = dstBmp;

        } catch (OutOfMemoryError exception) {
            // OutOfMemoryError is rethrown unchanged, and in that case the source is not recycled.
            throw exception;
        }
        return srcBmp;
    }

    /**
     * Puts b2 to the right of b1 on a new ARGB_8888 bitmap as wide as both together and as tall as
     * b2, so any part of b1 below b2's height is cut off; e.g. 100x80 joined with 40x60 gives
     * 140x60. If either argument is null the exception is swallowed and null is returned.
     */
    public Bitmap joinBitmapsHorizontally(final Bitmap b1, final Bitmap b2) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(b1.getWidth() + b2.getWidth(), b2.getHeight(),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(result);
            canvas.drawBitmap(b1, 0f, 0f, null);
            canvas.drawBitmap(b2, b1.getWidth(), 0f, null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Non-cancelable dialog holding one text field; Ok renders the text in the current
     * fancyTextStyle and adds it as a sticker.
     */
    public void showTextInputDialog(View myview) {
        final View mypview = myview;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        final EditText myedittext = new EditText(getActivity());
        // Limits input to 10 characters, which bounds how wide the joined glyph image can get.
        myedittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        alertDialogBuilder.setMessage("Enter Your Text");
        alertDialogBuilder.setTitle("Create Fancy Text");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(myedittext);
        // add positive and negative button
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Input is trimmed first, so text of only spaces counts as empty and the fixed
                // word "ab" is rendered instead.
                fancyText = myedittext.getText().toString().trim();
                if (fancyText != null
                        && !fancyText.equalsIgnoreCase("")) {
                    addStickerView(renderTextBitmap(fancyText));
                } else {
                    addStickerView(renderTextBitmap("ab"));
                }
                // The view passed in serves only for its window token, to hide the soft keyboard.
                if (mypview != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mypview.getWindowToken(), 0);
                }

            }
        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mypview != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mypview.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * With storage permission the selected sticker leaves edit mode and SaveImageTask renders and
     * writes the image; without it a snackbar offers a shortcut to the app's settings screen.
     */
    void saveImage(View view) {
        if (PermissionChecker.hasStoragePermission(getActivity())) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            new SaveImageTask(view).execute();
        } else {
            Snackbar snackbar = Snackbar.make(view, "External storage permission is necessary",
                    Snackbar.LENGTH_LONG);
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
            View snackBarView = snackbar.getView();
            // Finds the snackbar's own message view by the Material id so its text can be
            // recoloured.
            TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Replaces this fragment with ShareFragment for the saved bitmap and path, then clears
     * savedImagePath once it has been handed over.
     */
    void openPreview(Bitmap saveBitmap, String path) {
        Fragment f = new ShareFragment(saveBitmap, path);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.container, f, f.toString());
        transaction.commitAllowingStateLoss();
        savedImagePath = null;
    }

    /**
     * Works in three steps: onPreExecute draws topSizeBase into saveBitmap on the UI thread,
     * doInBackground writes it as PNG and sets savedImagePath, and onPostExecute opens the preview
     * or reports failure. It is an inner class because it reads selectedSticker, topSizeBase and
     * savedImagePath.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {

        Bitmap saveBitmap = null;
        File imageFile = null;
        View v;
        Calendar calendar;
        Snackbar snackbar;

        public SaveImageTask(View v) {
            this.v = v;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            snackbar = Snackbar.make(v, "Please wait....", Snackbar.LENGTH_LONG);
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            snackbar.show();
            calendar = Calendar.getInstance();
            // Views are drawn on the UI thread, so the snapshot is taken here at the container's
            // laid-out size, before the worker thread starts.
            saveBitmap = Bitmap.createBitmap(topSizeBase.getWidth(), topSizeBase.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(saveBitmap);
            topSizeBase.draw(c);

        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Saves into a "Text Fun" directory at the external storage root, which mkdirs leaves
            // alone if it exists; the name is image plus the millisecond time captured in
            // onPreExecute plus .png.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Text Fun/");
            file.mkdirs();

            try {
                String timestamp = "" + calendar.getTimeInMillis();
                imageFile = new File(file, "image" + timestamp + ".png");

            } catch (Exception e1) {
            }
            // PNG is lossless, so the quality value 100 has no effect; a write failure returns
            // null, which onPostExecute turns into "Image not saved".
            try (OutputStream fos = new FileOutputStream(imageFile)) {
                saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Asks the media scanner to index the new file so galleries can list it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(getActivity(), new String[] {
                            imageFile.getPath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            // Written on the worker thread and read in onPostExecute, which AsyncTask runs after
            // doInBackground returns.
            savedImagePath = imageFile.getPath();
            return saveBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result == null) {
                Snackbar.make(v, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            // Opens the preview first, then shows the success snackbar.
            openPreview(result, savedImagePath);
            snackbar = Snackbar.make(v, "Image Saved Successfully",
                    Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * Lays the sticker grid out as four fixed-width columns with 8 dp padding at the edges and 8
     * dp spacing between cells.
     */
    private void configureGrid() {

        try {
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics());
            // Five paddings are subtracted: two edges plus three gaps between four columns.
            // Example: a 1080 px wide screen at density 3 has 24 px padding, so each column is
            // (1080 - 120) / 4 = 240 px.
            columnWidth = (int) ((getScreenWidth() - ((5) * padding)) / 4);
            galleryGrid.setNumColumns(4);
            galleryGrid.setColumnWidth(columnWidth);
            // NO_STRETCH keeps the computed width instead of letting the grid widen the columns to
            // fill leftover space.
            galleryGrid.setStretchMode(GridView.NO_STRETCH);
            galleryGrid.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
            galleryGrid.setHorizontalSpacing((int) padding);
            galleryGrid.setVerticalSpacing((int) padding);

        } catch (Exception e) {
        }

    }

}
