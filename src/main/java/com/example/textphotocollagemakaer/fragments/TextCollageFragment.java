/*
 * Shows a blurred background photo, built-in image or plain color, and lets the user stack movable
 * bitmaps on top of it: stickers from resource grids, gallery photos, text drawn glyph by glyph,
 * and images returned from a square dialog. The bottom menu sends each tap either to one of the
 * sliding panels or into the gallery pick flow. The pick result comes back in onActivityResult,
 * which resolves a file path and passes it to loadImage, where squareMode and then sampleMode
 * decide whether the image goes to the dialog, becomes a sticker, or replaces the background.
 * photoBitmap, fromResource and backgroundIndex hold the unblurred background source so the blur
 * seek bar can blur it again, and every overlay is added through addStickerView, which keeps
 * stickerViews in stacking order and selectedSticker as the sticker in edit mode. Saving draws
 * photoContainer into a bitmap on the UI thread, writes it as a PNG in the background, and then
 * replaces this fragment with a share screen.
 */
package com.example.textphotocollagemakaer.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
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
import com.example.textphotocollagemakaer.dialogs.HomeFragment;
import com.example.textphotocollagemakaer.dialogs.ShareFragment;
import com.example.textphotocollagemakaer.dialogs.TextImageDialog;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * TextCollageFragment
 * - Background blur + sticker/text overlays
 */
public class TextCollageFragment extends Fragment {

    /**
     * Empty until onCreate fills it with 30 drawable ids; background taps index it by adapter
     * position, and the blur seek bar indexes it with backgroundIndex.
     */
    public Integer[] backgroundIds = {};
    /**
     * Filled in onCreate and handed to BottomAdapter together with the bottom menu labels.
     */
    public Integer[] menuIconIds = {};
    /**
     * Set by setCurrentSticker on every add and by onSelect, so it is non-null once any sticker
     * has been added; save and background taps use it to leave edit mode.
     */
    public StickerView selectedSticker;
    /**
     * Stacking order of the added stickers, created in onCreate; new stickers are appended, and
     * onBringToFront moves one toward the end.
     */
    public ArrayList<View> stickerViews;
    StickerResources stickerRes;
    StickerAdapter stickerCategoryAdapter;
    BottomAdapter bottomAdapter;
    ColorAdapter colorAdapter;
    FrameScaleAdapter backgroundAdapter;
    ImageGridAdapter gridAdapter;
    Animation leftInAnim;
    Animation slideUpAnim; // slide bottom to top
    ImageView photoView; // Background imageView
    RelativeLayout photoContainer; // photoView container layout
    RelativeLayout stickerPlace;
    RelativeLayout backgroundLayout; // background effects
    RelativeLayout blurSeekLayout; // blur effects
    RelativeLayout stickerLayout; // sticker
    RecyclerView backgroundRecycler;
    RecyclerView stickerTextRecycler;
    /**
     * Index 0 to 4 of the tapped sticker category; the grid click handler reads it to know which
     * resource array the tapped grid position belongs to.
     */
    int stickerCategory = 0;
    /**
     * Colors from R.array.color, loaded in onCreate; the color recycler position indexes it
     * directly.
     */
    int[] colorArray;
    RelativeLayout fancyTextLayout; // fancy text layout
    /**
     * Unblurred source of the current background, kept so the seek bar can blur it again at a new
     * radius; a color tap sets it to null.
     */
    Bitmap photoBitmap = null; // bitmap of photoview
    /**
     * True while the background comes from backgroundIds; the seek bar then decodes
     * backgroundIds[backgroundIndex] again instead of reading photoBitmap.
     */
    boolean fromResource = false;
    /**
     * Position in backgroundIds of the last tapped built-in background; it only has meaning while
     * fromResource is true.
     */
    int backgroundIndex;
    /**
     * Cleared before the picks started by bottom menu entries 2 and 3.
     */
    ArrayList<Bitmap> bitmapStack = new ArrayList<>();
    /**
     * Updated on every seek bar move, but the seek bar only caps it at 25 when the drag is
     * released.
     */
    int blurRadius = 25;  // blur radius, at most 25
    /**
     * Written by SaveImageTask after a successful write, then passed to showResultFragment, which
     * sets it back to null.
     */
    String savedPath; //saved path...
    private GridView gridView;
    /**
     * Pixel width of one sticker grid column, computed by setupGridLayout from the screen width.
     */
    private int columnWidth; // width of single column
    /**
     * Set to 0 through 4 by the five fancy buttons just before the dialog opens, and passed to
     * CharacterBitmaps for each glyph.
     */
    private int fancyStyle = 0; // fancy style index
    /**
     * loadImage checks this before sampleMode, so when it is true the picked image goes to the
     * square dialog whatever sampleMode holds.
     */
    boolean squareMode = false; // picked image opens the square dialog
    private int sampleMode = 5; // 1 adds the picked image as sticker, otherwise it becomes the background
    /**
     * Recorded on each built-in background tap.
     */
    int selectedImagePos;
    /**
     * Last trimmed dialog input, which may be empty.
     */
    String fancyText;

    /**
     * Lays out four fixed-width columns with 8dp gaps; any exception is swallowed and the grid
     * keeps its layout defaults.
     */
    private void setupGridLayout(){
        try {
            int numColumns = 4;

            Resources resources = getResources();

            // 8dp in pixels, for example 22 at a density of 2.75.
            float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    resources.getDisplayMetrics());
            int spacingInPx = (int) spacing;

            // Four columns leave five gaps, padding on both sides plus three between columns; on a
            // 1080px screen with 22px gaps this is (1080 - 110) / 4 = 242.5, cut to 242.
            columnWidth = (int) ((getScreenWidth() - (numColumns + 1) * spacing) / (float) numColumns);

            gridView.setNumColumns(numColumns);
            gridView.setColumnWidth(columnWidth);
            gridView.setStretchMode(GridView.NO_STRETCH);
            gridView.setPadding(spacingInPx, spacingInPx, spacingInPx, spacingInPx);
            gridView.setHorizontalSpacing(spacingInPx);
            gridView.setVerticalSpacing(spacingInPx);
        } catch (Exception e) {

        }
    }

    /**
     * Builds a text image left to right, starting from the ic_rename drawable and appending one
     * glyph bitmap per character with concatBitmaps; empty text returns the starting drawable
     * alone.
     */
    private Bitmap renderFancyText(String text){
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_rename);
        // the index advances when a character was appended, or skips one that fails
        for (int n = 0; n < text.length(); ) {
            try {
                Bitmap glyph;
                // Whitespace characters use the blank_image drawable as a gap, while every other
                // character asks CharacterBitmaps for a glyph in the current fancyStyle.
                if (Character.isWhitespace(text.charAt(n)))
                   glyph = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.blank_image);
                else
                    glyph = CharacterBitmaps.getCharacterBitmap(getActivity(), text.charAt(n), fancyStyle);
                // concatBitmaps takes its height from the right bitmap, so the result is as tall
                // as the glyph just added; a 100x60 image plus a 40x50 glyph gives 140x50, with
                // the left part clipped to 50 rows.
                bitmap = concatBitmaps(bitmap, glyph);
                n++;
            } catch (Exception e) {
                // A character whose glyph lookup or concatenation throws is skipped, and the text
                // built so far is kept.
                n++;

            }
        }
        return bitmap;
    }

    /**
     * Init background image and color recyclerViews with click listeners;
     * the picked image or color becomes the background
     */
    void initBackgroundRecycler(View v) {
        // Panel that holds both background recyclers; the bottom menu and the back key show and
        // hide it.
        backgroundLayout = (RelativeLayout) v.findViewById(R.id.relativeShowBackgroundRecycler); // recyclerview bg

        RecyclerView colorRecycler = (RecyclerView) v.findViewById(R.id.my_recycler_color_back); // color background recycler
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(llm);
        colorRecycler.setHasFixedSize(true);
        // colorAdapter was built in onCreate, which runs before onCreateView calls this method.
        colorRecycler.setAdapter(colorAdapter);


        backgroundRecycler = (RecyclerView) v.findViewById(R.id.my_recycler_image_back);
        LinearLayoutManager llm2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        backgroundRecycler.setLayoutManager(llm2);
        backgroundRecycler.setHasFixedSize(true);
        backgroundRecycler.setAdapter(backgroundAdapter);

        // A built-in background tap decodes the full drawable, blurs it at the current blurRadius,
        // and resizes the container to the image's aspect ratio.
        backgroundRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedImagePos = position;
                fromResource = true;
                backgroundIndex = position;
                // Clearing the image and both background colors first stops a color picked earlier
                // from the color recycler showing around or behind the new image.
                photoView.setImageBitmap(null);
                photoView.setBackgroundColor(Color.TRANSPARENT);
                photoContainer.setBackgroundColor(Color.TRANSPARENT);
                // Unlike gallery photos, built-in drawables are not passed through scaleToScreen,
                // so photoBitmap keeps the size decoded from resources.
                photoBitmap = BitmapFactory.decodeResource(getActivity().getResources(), backgroundIds[position]);
                Bitmap blurred = blurBitmap(photoBitmap, blurRadius);
                // blurBitmap returns a copy of the same size, so the fit matches photoBitmap; if
                // the actionBarSize attribute cannot be resolved the container gets 0 by 0.
                Point point = computeFitSize(getActivity(), blurred.getWidth(), blurred.getHeight());

                photoContainer.getLayoutParams().width = point.x;
                photoContainer.getLayoutParams().height = point.y;
                photoView.setImageBitmap(blurred);

            }
        }));

        // A color tap drops photoBitmap and fromResource, so a later seek bar release finds no
        // source and returns without blurring; the container size stays as it was.
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                photoBitmap = null;
                fromResource = false;
                photoView.setImageBitmap(null);
                photoView.setImageResource(0);
                // Only the container's background color changes, and the photo view was cleared
                // above so this color is what shows.
                photoContainer.setBackgroundColor(colorArray[position]);

            }
        }));

    }

    /**
     * Shows a text prompt limited to 10 characters and turns the answer into a sticker in the
     * current fancyStyle; view is the tapped button and is used only for its window token when
     * hiding the keyboard.
     */
    public void showFancyTextDialog(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        builder.setMessage("Enter Your Text");
        builder.setTitle("Create Fancy Text");
        builder.setCancelable(false);
        builder.setView(input);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                fancyText = input.getText().toString().trim();
                String text = fancyText;
                // trim never returns null, so in practice this catches empty or all-space input,
                // which is replaced with "ab" so a sticker is still made.
                if(text == null || text.equalsIgnoreCase("")) {
                    text = "ab";
                }

                // The rendered text goes through the same addStickerView path as other stickers
                // and becomes the selected one.
                Bitmap processedBitmap = renderFancyText(text);

                addStickerView(processedBitmap);
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // Both dismiss and cancel are called on the dialog after the keyboard is
                        // hidden.
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Init sticker images Category Gallary  and  Emoji
     */
    void initStickerViews(View view) {
        // setupGridLayout reads gridView, so this assignment has to come before it.
        gridView = (GridView) view.findViewById(R.id.gridViewGallary); // show only galleryImages
        setupGridLayout();

        // Panel holding the category list and the sticker grid; a grid tap hides it.
        stickerLayout = (RelativeLayout) view.findViewById(R.id.relativeImgRecyclerSticker);

        stickerTextRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_stickerText); // StickerText & Gallary
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        stickerTextRecycler.setLayoutManager(llm);
        stickerTextRecycler.setHasFixedSize(true);
        stickerTextRecycler.setAdapter(stickerCategoryAdapter);

        // A category tap stores its position in stickerCategory and swaps in a grid adapter over
        // the matching sticker array.
        stickerTextRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                stickerCategory = position;

                switch (position) {
                    case 0:
                        gridAdapter = new ImageGridAdapter(getActivity(), stickerRes.foodStickers);
                        break;
                    case 1:
                        gridAdapter = new ImageGridAdapter(getActivity(), stickerRes.loveStickers);
                        break;
                    case 2:
                        gridAdapter = new ImageGridAdapter(getActivity(), stickerRes.textStickers);
                        break;
                    case 3:
                        gridAdapter = new ImageGridAdapter(getActivity(), stickerRes.smileStickers);
                        break;
                    case 4:
                        gridAdapter = new ImageGridAdapter(getActivity(), stickerRes.funStickers);
                        break;
                    // A position above 4 shows food stickers while stickerCategory keeps the raw
                    // position, so a later grid tap falls through to the branch that adds nothing.
                    default:
                        gridAdapter = new ImageGridAdapter(getActivity(), stickerRes.foodStickers);
                        break;
                }

                gridView.setAdapter(gridAdapter);

            }
        }));


        // If setting up the first adapter or the click listener throws, the error is swallowed and
        // the grid stays without one.
        try {
            gridAdapter = new ImageGridAdapter(getActivity(), stickerRes.foodStickers);
            gridView.setAdapter(gridAdapter);

            // The panel is hidden first, then the tapped position is looked up in the array chosen
            // by stickerCategory, decoded, and added as a sticker.
            gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    stickerLayout.setVisibility(View.GONE);

                    if (stickerCategory == 0)
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(),
                                stickerRes.foodStickers[position]));
                    else if (stickerCategory == 1)
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(),
                                stickerRes.loveStickers[position]));
                    else if (stickerCategory == 2)
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(),
                                stickerRes.textStickers[position]));
                    else if (stickerCategory == 3)
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(),
                                stickerRes.smileStickers[position]));
                    else if (stickerCategory == 4)
                        addStickerView(BitmapFactory.decodeResource(getActivity().getResources(),
                                stickerRes.funStickers[position]));
                    else
                        return;

                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * add sticker view
     */
    public void addStickerView(Bitmap bitmap) {
        // Wraps a bitmap in a StickerView, places it in stickerPlace and stickerViews, and makes
        // it the sticker in edit mode.
        final StickerView stickerView = new StickerView(getActivity());
        stickerView.setBitmap(bitmap);
        // Listener calls from the view keep stickerViews, stickerPlace and selectedSticker
        // matching what the user does with this sticker.
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onBringToFront(StickerView view) {
                // move to the top of the stack

                int index = stickerViews.indexOf(view);
                if (index == stickerViews.size()) return;
                try {
                    // size() - 1 is evaluated before remove(index), so with 4 views the moved one goes
                    // back in at index 3, which is the end of the shortened list. An unknown view
                    // gives index -1, remove throws, and the catch leaves the list unchanged.
                    stickerViews.add(stickerViews.size() - 1, stickerViews.remove(index));
                } catch (Exception ex) {

                }
            }

            @Override
            public void onDelete() {
                // on delete
                stickerViews.remove(stickerView); // remove from stack
                // The view is dropped from both the order list and its parent, so it is no longer
                // drawn or captured when saving.
                stickerPlace.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView view) {
                // edit - change selection
                selectedSticker.setInEdit(false);
                // The earlier sticker leaves edit mode before the tapped one enters it, so only
                // one of them shows as being edited.
                selectedSticker = view;
                selectedSticker.setInEdit(true);

            }
        });

        // Each sticker view fills stickerPlace and is centered in it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // addView appends the view as the last child, so a new sticker draws above the earlier
        // ones, in line with its place at the end of stickerViews.
        stickerPlace.addView(stickerView, params);
        stickerViews.add(stickerView); // add to stack

        // Takes the previous sticker out of edit mode before selecting this one.
        setCurrentSticker(stickerView);  // make this selected and last in coming
        stickerPlace.invalidate();
        selectedSticker.invalidate();
    }

    /**
     * Returns a blurred copy of bitmap and leaves the input unchanged, which is how photoBitmap
     * stays sharp for later re-blurs.
     */
    @SuppressLint ("NewApi")
    public Bitmap blurBitmap(Bitmap bitmap, float radius) {
        // A null bitmap, for example after a failed decode, gives null instead of an exception
        // from copy.
        if (bitmap == null) return null;
        //Output bitmap created from the bitmap we want to blur
        Bitmap outBitmap = bitmap.copy(bitmap.getConfig(), true);

        //Instantiate a new Renderscript
        try {
            // If RenderScript throws, for example for a radius outside 0 to 25, the catch returns
            // the unblurred copy.
            RenderScript rs = RenderScript.create(getActivity());

            //Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
            // The output allocation wraps the mutable copy, so the blur writes into it while the
            // input allocation only reads the original.
            Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

            //Set the radius of the blur
            blurScript.setRadius(radius);

            //Perform the Renderscript
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);
            //Copy the final bitmap created by the out Allocation to the outBitmap
            allOut.copyTo(outBitmap);
            // RenderScript is destroyed only when every step succeeds.
            rs.destroy();
        } catch (Exception ex) {

        }
        return outBitmap;
    }

    /**
     * Menu positions follow the label order set in onCreate: 0 Gallery, 1 Background, 2 Add Photo,
     * 3 Text Collage, 4 Fancy Text, 5 Adjust Blur, 6 Sticker; each entry hides the panels it does
     * not use.
     */
    void initBottomMenu(View view) {
        RecyclerView bottomRecycler = (RecyclerView) view.findViewById(R.id.my_recycler_Bottom);
        LinearLayoutManager llm_l = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bottomRecycler.setLayoutManager(llm_l);
        bottomRecycler.setHasFixedSize(true);
        bottomRecycler.setAdapter(bottomAdapter);

        // bottom menu clicks
        bottomRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    // Picks a gallery image to become the background; squareMode must be false or
                    // loadImage would send it to the square dialog instead.
                    case 0: // pick background image
                        stickerLayout.setVisibility(View.GONE);
                        squareMode = false;
                        checkPermissionAndPick(); // image pick
                        // Setting sampleMode after the pick starts is enough, because the picked
                        // image only reaches loadImage later, through onActivityResult.
                        sampleMode = 5; // background mode
                        backgroundLayout.setVisibility(View.GONE);
                        blurSeekLayout.setVisibility(View.GONE);
                        fancyTextLayout.setVisibility(View.GONE);

                        break;

                    case 1: // change background
                        stickerLayout.setVisibility(View.GONE);
                        blurSeekLayout.setVisibility(View.GONE);
                        fancyTextLayout.setVisibility(View.GONE);

                        // Each panel toggles, with leftInAnim when it closes and slideUpAnim when
                        // it opens.
                        if (backgroundLayout.getVisibility() == View.VISIBLE) {
                            backgroundLayout.startAnimation(leftInAnim);
                            backgroundLayout.setVisibility(View.GONE);
                        } else {
                            backgroundLayout.startAnimation(slideUpAnim);
                            backgroundLayout.setVisibility(View.VISIBLE);
                        }

                        break;

                    // Picks a gallery image that loadImage adds as a sticker because sampleMode is
                    // 1 and squareMode is false.
                    case 2:
                        stickerLayout.setVisibility(View.GONE);
                        fancyTextLayout.setVisibility(View.GONE);
                        squareMode = false;
                        sampleMode = 1;
                        bitmapStack.clear();
                        checkPermissionAndPick(); // image pick
                        blurSeekLayout.setVisibility(View.GONE);
                        backgroundLayout.setVisibility(View.GONE);
                        bitmapStack.clear();

                        break;
                    // Picks a gallery image for the square dialog; sampleMode is left unchanged
                    // since squareMode is checked first in loadImage.
                    case 3:
                        stickerLayout.setVisibility(View.GONE);
                        fancyTextLayout.setVisibility(View.GONE);
                        squareMode = true;
                        bitmapStack.clear();
                        checkPermissionAndPick(); // image pick
                        blurSeekLayout.setVisibility(View.GONE);
                        backgroundLayout.setVisibility(View.GONE);
                        bitmapStack.clear();
                        break;
                    case 4: // photo fancy text style
                        stickerLayout.setVisibility(View.GONE);

                        blurSeekLayout.setVisibility(View.GONE);
                        backgroundLayout.setVisibility(View.GONE);
                        // Fancy text opens without animation when it closes; its five buttons are
                        // wired in initFancyButtons.
                        if (fancyTextLayout.getVisibility() == View.VISIBLE) {
                            fancyTextLayout.setVisibility(View.GONE);
                        } else {
                            fancyTextLayout.startAnimation(slideUpAnim);
                            fancyTextLayout.setVisibility(View.VISIBLE);
                        }

                        break;
                    // The blur panel only opens and closes here; the blur itself runs when the
                    // seek bar is released.
                    case 5: // blur seek bar
                        stickerLayout.setVisibility(View.GONE);
                        fancyTextLayout.setVisibility(View.GONE);
                        if (blurSeekLayout.getVisibility() == View.VISIBLE) {
                            blurSeekLayout.setVisibility(View.GONE);

                        } else {
                            blurSeekLayout.startAnimation(slideUpAnim);
                            blurSeekLayout.setVisibility(View.VISIBLE);
                        }
                        backgroundLayout.setVisibility(View.GONE);

                        break;

                    // The sticker panel toggles independently, and the other three panels are
                    // hidden after it.
                    case 6:  // sticker layout
                        if (stickerLayout.getVisibility() == View.VISIBLE) {
                            stickerLayout.startAnimation(leftInAnim);
                            stickerLayout.setVisibility(View.GONE);

                        } else {
                            stickerLayout.startAnimation(slideUpAnim);
                            stickerLayout.setVisibility(View.VISIBLE);
                        }
                        blurSeekLayout.setVisibility(View.GONE);
                        backgroundLayout.setVisibility(View.GONE);
                        fancyTextLayout.setVisibility(View.GONE);

                        break;

                    default: // do nothing
                        break;
                }
            }
        }));
    }

    /**
     * load the selected image with proper mode
     */
    void loadImage(String path) {
        // The toast starts with "File not found", shown when the path does not exist; its text is
        // changed when the file exists but is empty.
        File imgFile = new File(path);
        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);

        if (imgFile.exists()) {
            // A zero-length file cannot be decoded, so it stops here with a message.
            if (imgFile.length() == 0) {
                toast.setText("Image not available");
                toast.show();
                return;
            } else if (squareMode) { // for square image overlay
                ImagePathHolder.squareImagePath = path;

                TextImageDialog dialog = new TextImageDialog();
                dialog.resultListener = new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bit) {
                        addStickerView(bit);
                    }
                };
                dialog.show(getFragmentManager(), "square");

            } else if (sampleMode == 1) { // for stickerView image
                // Sticker photos are corrected for EXIF rotation and then sized by scaleForPreview
                // before being added.
                Bitmap bm = loadBitmapWithExif(path);
                addStickerView(scaleForPreview(bm));

            } else { // set photo as background.....

                // Storing the path in ImagePathHolder.imagePath means initViews loads this photo
                // again the next time the fragment's view is created.
                fromResource = false;
                ImagePathHolder.imagePath = path;
                photoBitmap = loadBitmapWithExif(path);
                // photoBitmap keeps the screen-scaled, unblurred image, and the seek bar blurs
                // this version again later.
                photoBitmap = scaleToScreen(photoBitmap);

                // The container takes the aspect ratio of the scaled photo, within the height
                // limit set by computeFitSize.
                Point point = computeFitSize(getActivity(), photoBitmap.getWidth(), photoBitmap.getHeight());

                photoContainer.getLayoutParams().width = point.x;
                photoContainer.getLayoutParams().height = point.y;
                photoView.setImageResource(0);
                photoView.setBackgroundColor(Color.TRANSPARENT);

                photoView.setImageBitmap(blurBitmap(photoBitmap, blurRadius));

                photoContainer.setBackgroundColor(Color.TRANSPARENT);
            }


        } else
            toast.show();
    }


    /**
     * check permission to pick image  for marshmallow +
     */
    void checkPermissionAndPick() {
        // Below Android M the permission is granted at install, so the picker opens at once;
        // otherwise both branches request it with code 3, which onRequestPermissionsResult
        // handles.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            pickImageFromGallery();
        else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 3);
        } else requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 3);
    }

    //load image with EXIF ORIENTATION because some images have some orientation attach to image

    public Bitmap loadBitmapWithExif(String path) {
        // Decodes the whole file as ARGB_8888, the four-byte pixel format that the blur's U8_4
        // element matches, then rotates it by its EXIF orientation; any decode failure returns
        // null.
        try {
            File imgFile = new File(path);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap out;
            try (InputStream inputStream = new FileInputStream(imgFile)) {
                out = BitmapFactory.decodeStream(inputStream, null, bmOptions);
            }

            // If EXIF reading or the rotation fails, the unrotated decode is still returned.
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(path);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                // EXIF orientation values 6, 3 and 8 map to 90, 180 and 270 degrees; any other
                // value keeps an identity matrix, so the bitmap is not rotated.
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
                // The transform is applied with filtering on, and width and height swap for 90 and
                // 270 degrees.
                out = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), matrix,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return out;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Casts the context to AppCompatActivity, so callers have to pass the hosting activity, as
     * getActivity() does here.
     */
    public DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((AppCompatActivity) context).getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Falls back to the older width and height getters if Display.getSize is not present on the
     * device.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (NoSuchMethodError err) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }

    /**
     * Calculates width and height from the image aspect ratio, the screen size and the action bar height.
     */

    public Point computeFitSize(Context context,
                                float imageWidth, float imageHeight) {
        // Fits the image to the screen width, then caps the height at the screen height minus
        // three action bar heights; on a 1080x2160 screen with a 168px bar the cap is 1656, so a
        // 1000x2000 image gives 1080x2160, then 828x1656.
        DisplayMetrics met = getDisplayMetrics(context);
        float scaledWidth = 0;
        float scaledHeight = 0;
        final float aspectRatio = imageWidth / imageHeight; // w/h
        TypedValue actionBarSizeTypedValue = new TypedValue();
        // If the theme has no actionBarSize, both sizes stay 0 and the result is 0 by 0.
        boolean found = getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarSizeTypedValue, true);
        if (found) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(actionBarSizeTypedValue.data, getResources().getDisplayMetrics());
            scaledWidth = met.widthPixels;
            scaledHeight = scaledWidth / aspectRatio;
            // When the height is capped, the width is derived again from the aspect ratio so the
            // shape is kept.
            if (scaledHeight > met.heightPixels - actionBarHeight * 3) {
                scaledHeight = met.heightPixels - actionBarHeight * 3;
                scaledWidth = scaledHeight * aspectRatio;
            }
        }

        return new Point((int) scaledWidth, (int) scaledHeight);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6: //for background image
                if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
                    // Any failure here, such as a null cursor, a missing column or a null path
                    // reaching loadImage, ends in the "Please try again" toast.
                    try {
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor c = getActivity().getContentResolver().query(data.getData(), filePath, null, null, null);
                        String imagePath;
                        try {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            imagePath = c.getString(columnIndex);
                        } finally {
                            // The cursor is closed in finally, so it is released even when the
                            // path read fails.
                            c.close();
                        }
                        loadImage(imagePath);

                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // A cancelled pick or an empty result lands here.
                    Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * fragments
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds every adapter and data array before onCreateView, since the init methods it calls
        // attach these objects to views.
        super.onCreate(savedInstanceState);
        stickerRes = new StickerResources();
        leftInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
        slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);
        stickerViews = new ArrayList<>();

        ArrayList<String> bottomMenu = new ArrayList<>();
        ArrayList<String> stickerMenu = new ArrayList<>();


        // Label order fixes the position numbers handled by the bottom menu switch.
        bottomMenu.add("Gallery");
        bottomMenu.add("Background");
        bottomMenu.add("Add Photo");
        bottomMenu.add("Text Collage");
        bottomMenu.add("Fancy Text");
        bottomMenu.add("Adjust Blur");
        bottomMenu.add("Sticker");

        // Category order matches the stickerCategory cases 0 to 4 used by the sticker grid.
        stickerMenu.add("Food");
        stickerMenu.add("Love");
        stickerMenu.add("Text");
        stickerMenu.add("Smile");
        stickerMenu.add("Fun");


        // Eight icons are listed here and passed to BottomAdapter with the seven labels above.
        menuIconIds = new Integer[]{
                R.mipmap.gallery,
                R.mipmap.changebackground,
                R.mipmap.addimage,
                R.mipmap.textcollage,
                R.mipmap.fancytext,
                R.mipmap.adjustblur,
                R.mipmap.sticker, R.mipmap.imageeffect,
        };

        bottomAdapter = new BottomAdapter(menuIconIds, bottomMenu, getActivity());
        stickerCategoryAdapter = new StickerAdapter(stickerMenu, getActivity());

        // Read once so ColorAdapter and the color tap handler index the same array.
        colorArray = getActivity().getResources().getIntArray(R.array.color);
        colorAdapter = new ColorAdapter(getActivity(), colorArray);

        backgroundIds = new Integer[]{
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
                R.drawable.big_bg30
        };
        // The thirty drawables are used both as thumbnails in the adapter and as full backgrounds
        // decoded on tap.
        backgroundAdapter = new FrameScaleAdapter(backgroundIds, getActivity(), true);

        // Default grid content is the food category, matching stickerCategory's initial 0.
        gridAdapter = new ImageGridAdapter(getActivity(), stickerRes.foodStickers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs first because it loads the starting background and assigns photoView and
        // photoContainer; the other init methods only store listeners that run after all of them
        // are done.
        View view = inflater.inflate(R.layout.free_college_fragment, container, false);
        initViews(view);
        initBottomMenu(view);
        initBackgroundRecycler(view);
        initBlurSeekBar(view);
        initStickerViews(view);
        initFancyButtons(view);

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
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The root view takes focus each time the fragment resumes, so hardware back presses reach
        // the key listener below.
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key release is handled, and the matching press returns false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // Back closes the first visible panel in the order sticker, background, blur,
                    // fancy text, one panel per press.
                    if (stickerLayout.getVisibility() == View.VISIBLE) {
                        stickerLayout.setVisibility(View.GONE);  //handle back button's click listener
                        return true;
                    } else if (backgroundLayout.getVisibility() == View.VISIBLE) {
                        backgroundLayout.setVisibility(View.GONE);  //handle back button's click listener
                        return true;
                    } else if (blurSeekLayout.getVisibility() == View.VISIBLE) {
                        blurSeekLayout.setVisibility(View.GONE);
                        return true;
                    } else if (fancyTextLayout.getVisibility() == View.VISIBLE) {
                        fancyTextLayout.setVisibility(View.GONE);
                        return true;
                    }
                    // With no panel open, back replaces this fragment with HomeFragment using a
                    // fade.
                    Fragment fragment = new HomeFragment();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    ft.replace(R.id.container, fragment, fragment.toString());
                    ft.commitAllowingStateLoss();
                    return true;

                }
                return false;
            }
        });
    }

    /**
     * Requires ImagePathHolder.imagePath to name a decodable image: a failed decode gives a null
     * photoBitmap, and reading its width below would throw.
     */
    void initViews(View view) {
        stickerPlace = (RelativeLayout) view.findViewById(R.id.stickerPlace);
        photoContainer = (RelativeLayout) view.findViewById(R.id.relativeTopSizeBase);
        photoView = (ImageView) view.findViewById(R.id.imageViewPhotoText);

        photoBitmap = scaleToScreen(loadBitmapWithExif(ImagePathHolder.imagePath)); // main image
        // The fixed 25 matches blurRadius's starting value and the seek bar's starting progress.
        Bitmap blurred = blurBitmap(photoBitmap, 25);

        Point point = computeFitSize(getActivity(), photoBitmap.getWidth(), photoBitmap.getHeight());
        photoContainer.getLayoutParams().width = point.x;
        photoContainer.getLayoutParams().height = point.y;

        photoView.setImageBitmap(blurred);

        // The tick button starts saving; saveImage checks the storage permission first.
        ImageView imageTick = (ImageView) view.findViewById(R.id.imageSaveBase); // save button
        imageTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage(view);
                // take screenshot for preview and download

            }
        });

        // Tapping the background takes the selected sticker out of edit mode.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSticker != null)
                    selectedSticker.setInEdit(false);
            }
        });

        // Same fade transition to HomeFragment as the back key's last case.
        ImageView imageBack = (ImageView) view.findViewById(R.id.imageBackBase); // back button
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new HomeFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.replace(R.id.container, fragment, fragment.toString());
                ft.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Places right immediately after left in a new ARGB_8888 bitmap; a null input or a failed
     * allocation is caught and gives null.
     */
    public Bitmap concatBitmaps(Bitmap left, Bitmap right) {

        Bitmap conBitmap = null;
        try {
            // creating a bitmap with width as the sum of the widths of both the bitmaps and the height of the right bitmap
            conBitmap = Bitmap.createBitmap(left.getWidth() + right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cc = new Canvas(conBitmap);

            // write the left bitmap, then the right bitmap offset by the width of the left one
            cc.drawBitmap(left, 0, 0f, null);
            cc.drawBitmap(right, left.getWidth(), 0f, null);

        } catch (Exception ee) {

        }
        return conBitmap;
    }

    /**
     * savedImage
     */

    void saveImage(View view) {
        // The selected sticker leaves edit mode before the capture, so it is drawn outside edit
        // mode in the saved image.
        if (PermissionChecker.hasStoragePermission(getActivity())) {

            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            new SaveImageTask(view).execute();

        } else {
            // Without storage permission a Snackbar offers a Setting action that opens this app's
            // details screen.
            Snackbar snackbar = Snackbar.make(view, "External storage permission is necessary", Snackbar.LENGTH_LONG)
                    .setAction("Setting", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            startActivity(i);
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(Color.RED);

            // Changing message text color
            View snackBarView = snackbar.getView();
            // snackbar_text is the Material Snackbar's message view, found here to recolor the
            // text.
            TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();

        }


    }

    /**
     * onPreExecute draws photoContainer into finalBitmap on the UI thread, doInBackground writes
     * that bitmap as a PNG, and onPostExecute opens the share screen or reports failure.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {
        View anchorView;
        Bitmap finalBitmap = null;
        File imageFile = null;
        Calendar cal;

        public SaveImageTask(View view) {
            this.anchorView = view;
        }

        Snackbar snackbar;

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Files go into a "Text Fun" folder at the root of external storage, created if it is
            // not there.
            File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Fun/");
            myDir.mkdirs();
            try {
                // cal is set in onPreExecute, so the file name carries the capture time in
                // milliseconds.
                imageFile = new File(myDir, "image" + cal.getTimeInMillis() + ".png"); // for transparent image
            } catch (Exception ex) {

            } // to save PNG format images with transparency.
            // PNG keeps the alpha channel; PNG compression is lossless, so the quality value of
            // 100 has no effect.
            try (OutputStream out = new FileOutputStream(imageFile)) {
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();


            } catch (Exception e) {
                e.printStackTrace();
                // null signals onPostExecute that the file could not be written.
                return null;
            }
            // Scanning the new file makes it appear in the device's media store and gallery apps.
            MediaScannerConnection.scanFile(getActivity(), new String[]{imageFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
            // The path is stored on the fragment so onPostExecute can pass it to the share screen.
            savedPath = imageFile.getPath();
            return finalBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bit) {
            super.onPostExecute(bit);
            // A null result shows a failure Snackbar and stays on this screen.
            if (bit == null) {
                Snackbar.make(anchorView, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            showResultFragment(bit, savedPath);
            snackbar = Snackbar
                    .make(anchorView, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            snackbar = Snackbar
                    .make(anchorView, "Please wait....", Snackbar.LENGTH_LONG);
            if (selectedSticker != null)
                selectedSticker.setInEdit(false);

            snackbar.show();

            // take screenshot
            cal = Calendar.getInstance();
            // The capture is exactly the container's size, so it covers the blurred background and
            // whatever is drawn inside the container.
            finalBitmap = Bitmap.createBitmap(photoContainer.getWidth(), photoContainer.getHeight(), Bitmap.Config.ARGB_8888);

            // Drawing the container on the UI thread before the background step means the PNG
            // holds what was shown when saving started.
            photoContainer.draw(new Canvas(finalBitmap));
        }
    }

    /**
     * picked image from gallery
     * result
     */

    public void pickImageFromGallery() {
        // ACTION_PICK on the external images URI returns a content URI that onActivityResult
        // resolves to a file path.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 6); //  request for background image
    }

    public void openAppSettings() {
        // Opens this app's system details page, where the user can grant the storage permission by
        // hand.
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(settingsIntent);
    }

    // Fits the bitmap to the screen width, or to the screen height when only the height exceeds the screen
    public Bitmap scaleToScreen(Bitmap origBit) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        int h = origBit.getHeight();
        int w = origBit.getWidth();
        float or_aspect = ((float) w) / h;
        float inv_aspect = ((float) h) / w;
        float new_h = height, new_w = width; // width and height of scaledImage...
        // The width branch also covers images smaller than the screen in both directions, which
        // are scaled up.
        if (w > width || !(h > height)) {
            new_w = width;
            new_h = new_w * inv_aspect;
        } else {
            new_h = height;
            new_w = new_h * or_aspect;
        }

        // Filtering is off, so scaling uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(origBit, (int) new_w, (int) new_h, false);
    }

    // Like scaleToScreen, but the size is first divided by 4 (height >= 800) or 3
    public Bitmap scaleForPreview(Bitmap origBit) { // for load image
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        int h = origBit.getHeight();
        int w = origBit.getWidth();
        // Integer division can shift the aspect ratio a little; 1001x801 divided by 4 gives
        // 250x200.
        if (h >= 800) {
            h = h / 4;
            w = w / 4;
        } else {
            h = h / 3;
            w = w / 3;
        }

        float or_aspect = (float) w / (float) h;
        float inv_aspect = (float) h / (float) w;
        float new_h = height, new_w = width; // width and height of scaledImage...
        if (w > width || !(h > height)) {
            new_w = width;
            new_h = new_w * inv_aspect;
        } else {
            new_h = height;
            new_w = new_h * or_aspect;
        }

        return Bitmap.createScaledBitmap(origBit, (int) new_w, (int) new_h, false);
    }


    /**
     * Leaves only the given sticker in edit mode; the previous one, if any, is switched off first.
     */
    public void setCurrentSticker(StickerView stickerView) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }

        selectedSticker = stickerView;
        selectedSticker.setInEdit(true);
    }

    /**
     * The five buttons differ only in the fancyStyle they set, 0 to 4, before opening the text
     * dialog.
     */
    void initFancyButtons(View view) {
        fancyTextLayout = (RelativeLayout) view.findViewById(R.id.showFancyTextRelative);

        ImageView fancyButton1 = (ImageView) view.findViewById(R.id.imageFancyButton1);
        ImageView fancyButton2 = (ImageView) view.findViewById(R.id.imageFancyButton2);
        ImageView fancyButton3 = (ImageView) view.findViewById(R.id.imageFancyButton3);
        ImageView fancyButton4 = (ImageView) view.findViewById(R.id.imageFancyButton4);
        ImageView fancyButton5 = (ImageView) view.findViewById(R.id.imageFancyButton5);

        fancyButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyle = 0;
                showFancyTextDialog(v);
            }
        });

        fancyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyle = 1;
                showFancyTextDialog(v);
            }
        });

        fancyButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyle = 2;
                showFancyTextDialog(v);
            }
        });

        fancyButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyle = 3;
                showFancyTextDialog(v);
            }
        });

        fancyButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fancyStyle = 4;
                showFancyTextDialog(v);

            }
        });

    }

    /**
     * Replaces this fragment with a ShareFragment showing the saved bitmap and its path, then
     * clears savedPath so a later save starts from null.
     */
    void showResultFragment(Bitmap bitmap, String savedPath) {

        Fragment fragment = new ShareFragment(bitmap, savedPath);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        ft.replace(R.id.container, fragment, fragment.toString());
        ft.commitAllowingStateLoss();
        this.savedPath = null;
    }

    /**
     * Init blurSeekBar
     */
    void initBlurSeekBar(View view) {
        // Panel holding the seek bar, toggled by bottom menu entry 5 and closed by the back key.
        blurSeekLayout = (RelativeLayout) view.findViewById(R.id.relativeShowBlurSeekRecycler);

        SeekBar blurSeek = (SeekBar) view.findViewById(R.id.seekbarBlur); // blur seek bar
        // Starts at 25, the radius already applied in initViews.
        blurSeek.setProgress(25);

        blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is only stored while dragging; the blur runs once, on release.
                blurRadius = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Bitmap source = photoBitmap;

                // For built-in backgrounds the drawable is decoded again from backgroundIds at
                // backgroundIndex.
                if (fromResource) {
                    source = BitmapFactory.decodeResource(getActivity().getResources(), backgroundIds[backgroundIndex]);
                }

                // After a color tap photoBitmap is null and fromResource false, so there is
                // nothing to blur.
                if (source == null) return;

                // A radius of 2 or less shows the unblurred source directly.
                if (blurRadius <= 2) { // no blur effect
                    photoView.setImageBitmap(source);
                    return;
                }
                // Values above 25 are capped before the blur, and blurRadius keeps the capped
                // value for later picks.
                if (blurRadius > 25) { // max radius 25
                    blurRadius = 25;
                } // photoView blur efects
                photoView.setImageBitmap(blurBitmap(source, blurRadius));
            }
        });


    }


}
