/*
 * Builds a photo-collage editing screen. The picked photo sits in a touch-driven ImageView over a
 * preview made by multiplying a frame drawable with a background, which can be a texture, a solid
 * color or a gallery photo. Stickers and fancy-text strips are layered on top. The bottom toolbar
 * shows one of four panels at a time or opens the filter and text-collage dialogs. Frame and
 * background changes go through ApplyFrameTask, which composites off the main thread and then
 * blurs by blurRadius. Saving renders saveFrameLayout to a PNG in SaveCollageTask and opens a
 * share screen; the shared fields selectedFrameIndex, baseBitmap, overlayBitmap and
 * useColorBackground decide which background each recomposite uses.
 */
package com.example.textphotocollagemakaer.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.Manifest;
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
import android.graphics.drawable.Drawable;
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
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
import com.example.textphotocollagemakaer.adapter.ColorAdapter;
import com.example.textphotocollagemakaer.adapter.FrameScaleAdapter;
import com.example.textphotocollagemakaer.adapter.ImageGridAdapter;
import com.example.textphotocollagemakaer.adapter.StickerAdapter;
import com.example.textphotocollagemakaer.dialogs.FilterDialogFragment;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class CollageFragment
extends Fragment {
    /**
     * Container that is drawn into the saved PNG; initViews and ApplyFrameTask size it with
     * computeFrameSize.
     */
    RelativeLayout saveFrameLayout;
    RelativeLayout colorLayout;
    RelativeLayout frameLayout;
    RelativeLayout backgroundLayout;
    /**
     * Last unblurred composite delivered by ApplyFrameTask. When it is set, the blur seek bar
     * blurs this bitmap instead of rebuilding the composite.
     */
    Bitmap blurredBitmap;
    RelativeLayout fancyTextLayout;
    RelativeLayout frameCollegeLayout;
    RelativeLayout stickerLayout;
    Animation slideInAnimation;
    FrameScaleAdapter frameAdapter;
    StickerResources stickerResources;
    RelativeLayout stickerPlaceLayout;
    StickerAdapter stickerTextAdapter;
    BottomAdapter toolAdapter;
    /**
     * Most recent compositing task. Each picker cancels it before starting a new one, so an older
     * result cannot replace a newer one in the preview; a cancelled AsyncTask skips onPostExecute.
     */
    ApplyFrameTask blurTask;
    /**
     * Gallery photo used as the background, already stretched to the frame that was current when
     * it was loaded. It is null while a texture or a color is the background.
     */
    Bitmap baseBitmap;
    /**
     * Main photo shown in frameImageView. The Effect filter replaces it with its result, so later
     * filters start from the filtered photo.
     */
    Bitmap sourceBitmap;
    /**
     * Main photo size, clamped on each axis to frame 1's pixel size in initViews.
     */
    private int scaledHeight;
    private int scaledWidth;
    /**
     * Colors from the color array resource; position n in the color list selects colorValues[n].
     */
    private int[] colorValues;
    ColorAdapter colorAdapter;
    /**
     * Solid-color background captured from colorLayout and stretched to the frame; the frame
     * picker uses it while useColorBackground is true.
     */
    Bitmap overlayBitmap;
    private int columnWidth;
    ImageView previewImage;
    RecyclerView recyclerFrameShow;
    private GridView gridViewGallery;
    ImageGridAdapter stickerGridAdapter;
    RecyclerView recyclerImageBack;
    ImageView frameImageView;
    /**
     * The sticker in edit mode. setCurrentSticker and onSelect switch the previous one off, so at
     * most one sticker is in edit mode through these paths.
     */
    public StickerView currentSticker;
    /**
     * Stickers in the order they were added. onDelete removes entries and onBringToFront moves an
     * entry to the end.
     */
    public ArrayList<View> stickerViews;
    /**
     * Texture drawables; the array is empty until onCreate fills in 30 ids.
     */
    public Integer[] backgroundIds = new Integer[0];
    int selectedBackgroundIndex = 0;
    public Integer[] toolIcons = new Integer[0];
    /**
     * True after a color is picked and false after a texture or photo is picked. It makes the blur
     * seek bar do nothing and makes the frame picker use overlayBitmap.
     */
    boolean useColorBackground = false;
    /**
     * Style index 0 to 4 passed to CharacterBitmaps. One of the five fancy buttons sets it just
     * before the text dialog opens.
     */
    int fancyMode = 0;
    /**
     * Frame drawables. Each frame's pixel size becomes the size of every composite built with it.
     */
    public Integer[] frameIds = new Integer[0];
    int selectedFrameIndex = 0;
    String fancyText = null;
    /**
     * Seek bar progress. Values up to 2 show the composite unblurred, and onStopTrackingTouch caps
     * higher values at 25.
     */
    int blurRadius = 0;
    /**
     * Path of the last saved PNG, set by SaveCollageTask and cleared once the share screen opens.
     */
    private String savedImagePath = null;
    /**
     * Sticker tab index. The grid click handler reads it to pick which array the clicked position
     * indexes.
     */
    int selectedStickerCategory = 0;

    /**
     * Four fixed columns use the 8dp gap as padding on both sides and between columns, so five
     * gaps come out of the width. At 1080px and density 3 the gap is 24px and each column is (1080
     * - 5*24)/4 = 240px. NO_STRETCH keeps the columns at that width.
     */
    private void setupGrid() {
        // Any exception here leaves the grid with whatever settings were applied before it.
        try {
            float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, this.getResources().getDisplayMetrics());
            this.columnWidth = (int)(((float)this.getScreenWidth() - 5.0f * spacing) / 4.0f);
            this.gridViewGallery.setNumColumns(4);
            this.gridViewGallery.setColumnWidth(this.columnWidth);
            this.gridViewGallery.setStretchMode(GridView.NO_STRETCH);
            int i = (int)spacing;
            this.gridViewGallery.setPadding(i, i, i, i);
            this.gridViewGallery.setHorizontalSpacing(i);
            this.gridViewGallery.setVerticalSpacing(i);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Draws text as a strip of bitmaps. It starts from the ic_rename drawable and appends one
     * bitmap per character on the right. Whitespace uses blank_image, and other characters come
     * from CharacterBitmaps in the style fancyMode. For "ab" the strip is ic_rename, a, b side by
     * side. Each append takes the height of the new glyph, so the finished strip has the last
     * glyph's height.
     */
    private Bitmap buildTextBitmap(String text) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.ic_rename);
        int i = 0;
        while (i < text.length()) {
            try {
                Bitmap glyph = Character.isWhitespace(text.charAt(i)) ? BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.blank_image) : CharacterBitmaps.getCharacterBitmap(this.getActivity(), text.charAt(i), this.fancyMode);
                bitmap = this.concatHorizontal(bitmap, glyph);
                // the index advances once the character has been appended, or skips one that fails
                ++i;
            }
            catch (Exception exception) {
                // Advancing here as well keeps the loop moving. Without it, a character whose
                // bitmap throws would be retried forever.
                i++;
            }
        }
        return bitmap;
    }

    /**
     * Renders a layout into a new ARGB_8888 bitmap of the layout's current size. It draws the
     * background drawable first, or white when there is none, and then the view itself. The layout
     * must already be laid out, because a zero width or height makes createBitmap throw.
     */
    public static Bitmap captureLayout(RelativeLayout relativeLayout) {
        Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = relativeLayout.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        relativeLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Uses the gallery photo at the given path as the background. It checks that the file exists
     * and is non-empty, records the path in ImagePathHolder and clears the color overlay. It then
     * loads the photo with EXIF rotation, fits it to the screen, stretches it to the current frame
     * and composites it. A missing file shows "File not found"; an empty file changes the same
     * toast to "Image not available".
     */
    private void loadSelectedImage(String string) {
        File file = new File(string);
        // A single toast serves both failure branches; only its text differs.
        Toast toast = Toast.makeText(this.getActivity(), "File not found", Toast.LENGTH_SHORT);
        if (file.exists()) {
            if (file.length() != 0) {
                ImagePathHolder.selectedPath = string;
                ImagePathHolder.lastImagePath = string;
                this.useColorBackground = false;
                this.overlayBitmap = null;
                this.baseBitmap = this.loadOrientedBitmap(string);
                this.baseBitmap = this.scaleToScreen(this.baseBitmap);
                Bitmap bitmap = BitmapFactory.decodeResource(this.getActivity().getResources(), this.frameIds[this.selectedFrameIndex]);
                // Stretched to the frame's exact pixels because multiplyBitmaps draws both bitmaps
                // at the origin and the result takes the frame's size.
                this.baseBitmap = Bitmap.createScaledBitmap(this.baseBitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                this.blurTask = new ApplyFrameTask(bitmap, this.baseBitmap);
                this.blurTask.execute(new Void[0]);
                return;
            }
            toast.setText("Image not available");
        }
        toast.show();
    }

    /**
     * Composites background over frame with PorterDuff MULTIPLY, which multiplies each color
     * channel and alpha. White parts of the frame show the background unchanged, black parts stay
     * black and transparent parts stay transparent. For example, a half-gray frame pixel over pure
     * red gives half-bright red. The result has the frame's size and both bitmaps start at the
     * origin, so callers first scale the background to the frame.
     */
    private Bitmap multiplyBitmaps(Bitmap frame, Bitmap background) {
        Bitmap result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(frame, 0.0f, 0.0f, null);
        canvas.drawBitmap(background, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        return result;
    }

    /**
     * Asks for read and write storage together under code 500. onRequestPermissionsResult reads
     * their results as grantResults[0] and [1], in this order.
     */
    private void requestStoragePermission() {
        this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
    }

    /**
     * Puts stickerView into edit mode after taking the previous current sticker out of it. A null
     * current sticker is allowed, but stickerView itself must be non-null.
     */
    public void setCurrentSticker(StickerView stickerView) {
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }
        this.currentSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Wires five buttons. Each one sets fancyMode to its index 0 to 4 before opening the text
     * dialog, so buildTextBitmap reads the chosen style when Ok is pressed.
     */
    void initFancyButtons(View view) {
        this.fancyTextLayout = (RelativeLayout)view.findViewById(R.id.showFancyTextRelative);
        ImageView fancyButton2 = (ImageView)view.findViewById(R.id.imageFancyButton2);
        ImageView fancyButton3 = (ImageView)view.findViewById(R.id.imageFancyButton3);
        ImageView fancyButton4 = (ImageView)view.findViewById(R.id.imageFancyButton4);
        ImageView fancyButton5 = (ImageView)view.findViewById(R.id.imageFancyButton5);
        ((ImageView)view.findViewById(R.id.imageFancyButton1)).setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                CollageFragment.this.fancyMode = 0;
                CollageFragment.this.showFancyTextDialog(view);
            }
        });
        fancyButton2.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                CollageFragment.this.fancyMode = 1;
                CollageFragment.this.showFancyTextDialog(view);
            }
        });
        fancyButton3.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                CollageFragment.this.fancyMode = 2;
                CollageFragment.this.showFancyTextDialog(view);
            }
        });
        fancyButton4.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                CollageFragment.this.fancyMode = 3;
                CollageFragment.this.showFancyTextDialog(view);
            }
        });
        fancyButton5.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                CollageFragment.this.fancyMode = 4;
                CollageFragment.this.showFancyTextDialog(view);
            }
        });
    }

    /**
     * Replaces the container with a ShareFragment for the saved bitmap and its path, then clears
     * savedImagePath. commitAllowingStateLoss lets the switch go through even after the activity
     * has saved its state, though such a switch is not restored later.
     */
    void openResultFragment(Bitmap bitmap, String string) {
        Fragment fragment = new ShareFragment(bitmap, string);
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.container, fragment, fragment.toString());
        fragmentTransaction.commitAllowingStateLoss();
        this.savedImagePath = null;
    }

    /**
     * Sets up the background panel: a color list, a texture list, a toggle for topLayout, a button
     * that picks a gallery photo, and the blur seek bar. colorAdapter and frameAdapter come from
     * onCreate. The texture list starts with frameAdapter, which holds frame thumbnails until
     * toolbar item 1 swaps in a background adapter.
     */
    void initBackgroundViews(View view) {
        final RelativeLayout topLayout = (RelativeLayout)view.findViewById(R.id.topLayout);
        this.backgroundLayout = (RelativeLayout)view.findViewById(R.id.relativeShowBackgroundRecycler);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.my_recycler_color_back);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.colorAdapter);
        this.recyclerImageBack = (RecyclerView)view.findViewById(R.id.my_recycler_image_back);
        layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        this.recyclerImageBack.setLayoutManager(layoutManager);
        this.recyclerImageBack.setHasFixedSize(true);
        this.recyclerImageBack.setAdapter(this.frameAdapter);
        this.recyclerImageBack.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener(){

            @Override
            public void onItemClick(View view, int n) {
                // Choosing a texture clears the photo and color backgrounds. Later frame changes
                // and blurs then fall back to backgroundIds[selectedBackgroundIndex].
                CollageFragment.this.useColorBackground = false;
                CollageFragment.this.baseBitmap = null;
                CollageFragment.this.overlayBitmap = null;
                try {
                    CollageFragment.this.selectedBackgroundIndex = n;
                    if (CollageFragment.this.blurTask != null) {
                        CollageFragment.this.blurTask.cancel(true);
                    }
                    Bitmap frame = BitmapFactory.decodeResource(CollageFragment.this.getActivity().getResources(), (int)CollageFragment.this.frameIds[CollageFragment.this.selectedFrameIndex]);
                    // The texture is stretched to the frame's pixel size, as multiplyBitmaps
                    // needs.
                    Bitmap background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(CollageFragment.this.getActivity().getResources(), CollageFragment.this.backgroundIds[n]), frame.getWidth(), frame.getHeight(), false);
                    CollageFragment.this.blurTask = new ApplyFrameTask(frame, background);
                    CollageFragment.this.blurTask.execute(new Void[0]);
                }
                catch (Exception exception) {
                    return;
                }
            }
        }));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener(){

            @Override
            public void onItemClick(View view, int n) {
                // The color path runs synchronously. It paints colorLayout with the color,
                // captures it, stretches the capture to the frame and resets colorLayout to
                // transparent once the capture is taken.
                CollageFragment.this.useColorBackground = true;
                CollageFragment.this.baseBitmap = null;
                try {
                    if (CollageFragment.this.blurTask != null) {
                        // Cancelled for the same reason as in the frame picker: a stale composite
                        // must not replace the color.
                        CollageFragment.this.blurTask.cancel(true);
                    }
                    Bitmap frame = BitmapFactory.decodeResource(CollageFragment.this.getActivity().getResources(), (int)CollageFragment.this.frameIds[CollageFragment.this.selectedFrameIndex]);
                    CollageFragment.this.colorLayout.setBackgroundColor(CollageFragment.this.colorValues[n]);
                    CollageFragment.this.overlayBitmap = CollageFragment.captureLayout(CollageFragment.this.colorLayout);
                    CollageFragment.this.overlayBitmap = Bitmap.createScaledBitmap(CollageFragment.this.overlayBitmap, frame.getWidth(), frame.getHeight(), true);
                    CollageFragment.this.colorLayout.setBackgroundColor(Color.TRANSPARENT);
                    // The color preview is shown unblurred and does not update blurredBitmap; the
                    // seek bar skips color backgrounds through useColorBackground.
                    CollageFragment.this.previewImage.setImageBitmap(CollageFragment.this.multiplyBitmaps(frame, CollageFragment.this.overlayBitmap));
                }
                catch (Exception exception) {
                    return;
                }
            }
        }));
        ((ImageView)view.findViewById(R.id.imageShowColorCollage1)).setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // Toggles topLayout between VISIBLE and GONE.
                int visibility = topLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                topLayout.setVisibility(visibility);
            }
        });
        ((ImageView)view.findViewById(R.id.imageShowBackCollage1)).setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                CollageFragment.this.checkPermissionThenPick();
            }
        });
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBaarBlurCollage1);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            public void onProgressChanged(SeekBar seekBar, int n, boolean bl) {
                // Only records the value. The blur is computed in onStopTrackingTouch, once per
                // drag.
                CollageFragment.this.blurRadius = n;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (CollageFragment.this.useColorBackground) {
                        return;
                    }
                    Bitmap bitmap;
                    // With no stored composite, it rebuilds one from the current frame and either
                    // the gallery photo or the selected texture.
                    if (CollageFragment.this.blurredBitmap == null) {
                        Log.d("Seekbar", "seek  null  " + CollageFragment.this.blurredBitmap);
                        Bitmap background = CollageFragment.this.baseBitmap == null ? BitmapFactory.decodeResource(CollageFragment.this.getActivity().getResources(), (int)CollageFragment.this.backgroundIds[CollageFragment.this.selectedBackgroundIndex]) : CollageFragment.this.baseBitmap;
                        Bitmap frame = BitmapFactory.decodeResource(CollageFragment.this.getActivity().getResources(), (int)CollageFragment.this.frameIds[CollageFragment.this.selectedFrameIndex]);
                        bitmap = CollageFragment.this.multiplyBitmaps(frame, Bitmap.createScaledBitmap(background, frame.getWidth(), frame.getHeight(), false));
                    } else {
                        Log.d("Seekbar", "seek  " + CollageFragment.this.blurredBitmap);
                        bitmap = CollageFragment.this.blurredBitmap;
                    }
                    if (bitmap == null) {
                        return;
                    }
                    // Progress 0 to 2 shows the composite as it is. A value such as 40 is capped
                    // to 25, the largest radius ScriptIntrinsicBlur accepts.
                    if (CollageFragment.this.blurRadius <= 2) {
                        CollageFragment.this.previewImage.setImageBitmap(bitmap);
                        return;
                    }
                    if (CollageFragment.this.blurRadius > 25) {
                        CollageFragment.this.blurRadius = 25;
                    }
                    CollageFragment.this.previewImage.setImageBitmap(CollageFragment.this.blurBitmap(bitmap, CollageFragment.this.blurRadius));
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }

        });
    }

    /**
     * Asks for up to 10 characters and, on Ok, adds the text as a sticker drawn by buildTextBitmap
     * in the current fancyMode. Both buttons hide the keyboard using the window token of view, the
     * button that opened the dialog. Because of setCancelable(false), the back key and outside
     * taps do not close the dialog.
     */
    public void showFancyTextDialog(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        final EditText editText = new EditText(this.getActivity());
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        builder.setMessage("Enter Your Text");
        builder.setTitle("Create Fancy Text");
        builder.setCancelable(false);
        builder.setView(editText);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int n) {
                CollageFragment.this.fancyText = editText.getText().toString().trim();
                // Empty input, including input that was only spaces before trim, falls back to the
                // two letters "ab".
                String text = CollageFragment.this.fancyText == null || CollageFragment.this.fancyText.equalsIgnoreCase("") ? "ab" : CollageFragment.this.fancyText;
                CollageFragment.this.addStickerView(CollageFragment.this.buildTextBitmap(text));
                if (view != null) {
                    ((InputMethodManager)CollageFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int n) {
                if (view != null) {
                    ((InputMethodManager)CollageFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                dialogInterface.dismiss();
                dialogInterface.cancel();
            }

        });
        builder.show();
    }

    /**
     * Frame picker. On a selection it cancels the running composite, stores selectedFrameIndex and
     * recomposites with the current background, chosen in this order: gallery photo, then color
     * overlay, then texture.
     */
    void initFrameShow(View view) {
        this.frameCollegeLayout = (RelativeLayout)view.findViewById(R.id.relativeShowFrameCollege);
        this.recyclerFrameShow = (RecyclerView)view.findViewById(R.id.my_recycler_Frame_Show);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        this.recyclerFrameShow.setLayoutManager(layoutManager);
        this.recyclerFrameShow.setHasFixedSize(true);
        this.recyclerFrameShow.setAdapter(this.frameAdapter);
        this.recyclerFrameShow.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener(){

            public void onItemClick(View view, int n) {
                try {
                    if (CollageFragment.this.blurTask != null) {
                        CollageFragment.this.blurTask.cancel(true);
                    }
                    CollageFragment.this.selectedFrameIndex = n;
                    Bitmap frame = BitmapFactory.decodeResource(CollageFragment.this.getActivity().getResources(), (int)CollageFragment.this.frameIds[n]);
                    // Each background candidate is stretched to the new frame's size because the
                    // composite takes the frame's dimensions.
                    Bitmap bitmap = CollageFragment.this.baseBitmap != null ? Bitmap.createScaledBitmap(CollageFragment.this.baseBitmap, frame.getWidth(), frame.getHeight(), false) : (CollageFragment.this.useColorBackground ? Bitmap.createScaledBitmap(CollageFragment.this.overlayBitmap, frame.getWidth(), frame.getHeight(), false) : Bitmap.createScaledBitmap(BitmapFactory.decodeResource(CollageFragment.this.getActivity().getResources(), CollageFragment.this.backgroundIds[CollageFragment.this.selectedBackgroundIndex]), frame.getWidth(), frame.getHeight(), false));
                    CollageFragment.this.blurTask = new ApplyFrameTask(frame, bitmap);
                    CollageFragment.this.blurTask.execute(new Void[0]);
                }
                catch (Exception exception) {
                    return;
                }
            }
        }));
    }

    /**
     * Opens the gallery when read access is granted or the platform is below API 23, where
     * permissions are granted at install. Otherwise it requests read access with code 3, and
     * onRequestPermissionsResult opens the picker if it is granted.
     */
    void checkPermissionThenPick() {
        if (Build.VERSION.SDK_INT >= 23 && this.getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return;
            }
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            return;
        }
        this.pickImage();
    }

    /**
     * Sets up the sticker panel. A tab list of five categories swaps the grid's adapter, and a
     * grid click hides the panel and adds the chosen sticker. The grid opens on the food set,
     * matching the initial selectedStickerCategory of 0.
     */
    void initStickerViews(View view) {
        this.gridViewGallery = (GridView)view.findViewById(R.id.gridViewGallary);
        this.setupGrid();
        this.stickerLayout = (RelativeLayout)view.findViewById(R.id.relativeImgRecyclerSticker);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.my_recycler_stickerText);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.stickerTextAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener(){

            public void onItemClick(View view, int n) {
                CollageFragment.this.selectedStickerCategory = n;
                // Tabs 0 Food, 1 Love, 2 Text, 3 Smile and 4 Fun follow the names added in
                // onCreate; any other index shows the food set.
                if (n != 0) {
                    if (n != 1) {
                        if (n != 2) {
                            if (n != 3) {
                                if (n != 4) {
                                    CollageFragment.this.stickerGridAdapter = new ImageGridAdapter(CollageFragment.this.getActivity(), CollageFragment.this.stickerResources.foodStickers);
                                } else {
                                    CollageFragment.this.stickerGridAdapter = new ImageGridAdapter(CollageFragment.this.getActivity(), CollageFragment.this.stickerResources.funStickers);
                                }
                            } else {
                                CollageFragment.this.stickerGridAdapter = new ImageGridAdapter(CollageFragment.this.getActivity(), CollageFragment.this.stickerResources.smileStickers);
                            }
                        } else {
                            CollageFragment.this.stickerGridAdapter = new ImageGridAdapter(CollageFragment.this.getActivity(), CollageFragment.this.stickerResources.textStickers);
                        }
                    } else {
                        CollageFragment.this.stickerGridAdapter = new ImageGridAdapter(CollageFragment.this.getActivity(), CollageFragment.this.stickerResources.loveStickers);
                    }
                } else {
                    CollageFragment.this.stickerGridAdapter = new ImageGridAdapter(CollageFragment.this.getActivity(), CollageFragment.this.stickerResources.foodStickers);
                }
                CollageFragment.this.gridViewGallery.setAdapter(CollageFragment.this.stickerGridAdapter);
            }
        }));
        try {
            this.stickerGridAdapter = new ImageGridAdapter(this.getActivity(), this.stickerResources.foodStickers);
            this.gridViewGallery.setAdapter(this.stickerGridAdapter);
            this.gridViewGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                public void onItemClick(AdapterView<?> adapterView, View view, int n, long l) {
                    CollageFragment.this.stickerLayout.setVisibility(View.GONE);
                    int category = CollageFragment.this.selectedStickerCategory;
                    Integer resourceId;
                    // Looks the clicked position up in the array that belongs to the stored tab
                    // index, so it matches what the grid shows for tabs 0 to 4; a tab index above
                    // 4 adds nothing.
                    if (category == 0) {
                        resourceId = CollageFragment.this.stickerResources.foodStickers[n];
                    } else if (category == 1) {
                        resourceId = CollageFragment.this.stickerResources.loveStickers[n];
                    } else if (category == 2) {
                        resourceId = CollageFragment.this.stickerResources.textStickers[n];
                    } else if (category == 3) {
                        resourceId = CollageFragment.this.stickerResources.smileStickers[n];
                    } else {
                        if (category != 4) {
                            return;
                        }
                        resourceId = CollageFragment.this.stickerResources.funStickers[n];
                    }
                    CollageFragment.this.addStickerView(BitmapFactory.decodeResource(CollageFragment.this.getActivity().getResources(), resourceId.intValue()));
                }

            });
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Wraps bitmap in a new StickerView that fills stickerPlaceLayout, appends it to stickerViews
     * and puts it in edit mode. Its listener keeps stickerViews in step with the layout: delete
     * removes the sticker from both, and select moves edit mode to the chosen sticker.
     */
    public void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this.getActivity());
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener(){

            @Override
            public void onBringToFront(StickerView sticker) {
                // Moves the sticker to the end of stickerViews. The argument size()-1 is evaluated
                // before remove shrinks the list, so with three stickers and n = 0 the call
                // becomes add(2, x) on a list of two, which appends. Only the list order changes
                // here.
                int n = CollageFragment.this.stickerViews.indexOf(sticker);
                if (n != CollageFragment.this.stickerViews.size()) {
                    try {
                        CollageFragment.this.stickerViews.add(CollageFragment.this.stickerViews.size() - 1, (StickerView)CollageFragment.this.stickerViews.remove(n));
                    }
                    catch (Exception exception) {
                    }
                }
            }

            @Override
            public void onDelete() {
                CollageFragment.this.stickerViews.remove(stickerView);
                CollageFragment.this.stickerPlaceLayout.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView sticker) {
                // This needs currentSticker to be set, which is the case once any sticker has been
                // added through addStickerView.
                CollageFragment.this.currentSticker.setInEdit(false);
                CollageFragment.this.currentSticker = sticker;
                sticker.setInEdit(true);
            }

        });
        // Each sticker matches the parent's size and is centered in the placement layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.stickerPlaceLayout.invalidate();
        this.stickerPlaceLayout.addView(stickerView, layoutParams);
        this.stickerViews.add(stickerView);
        this.setCurrentSticker(stickerView);
        stickerView.invalidate();
        this.stickerPlaceLayout.invalidate();
        this.currentSticker.invalidate();
    }

    /**
     * Returns a blurred, mutable copy of bitmap using RenderScript's intrinsic Gaussian blur, or
     * null for a null input; the input is left unchanged. Any failure is swallowed and the
     * unblurred copy is returned. That includes a radius outside the range ScriptIntrinsicBlur
     * accepts, which is above 0 and at most 25, so a radius of 0 yields the plain copy.
     */
    @SuppressLint(value={"NewApi"})
    public Bitmap blurBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        // The copy backs the output allocation, so the blur writes into the copy and not into the
        // input.
        Bitmap output = bitmap.copy(bitmap.getConfig(), true);
        try {
            RenderScript renderScript = RenderScript.create(this.getActivity());
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
            Allocation allocation = Allocation.createFromBitmap(renderScript, output);
            // U8_4 matches the four bytes per pixel of ARGB_8888 bitmaps.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setRadius(radius);
            scriptIntrinsicBlur.setInput(input);
            scriptIntrinsicBlur.forEach(allocation);
            allocation.copyTo(output);
            renderScript.destroy();
        }
        catch (Exception exception) {
        }
        return output;
    }

    /**
     * Bottom toolbar with six items whose positions match the names and icons in onCreate: 0
     * shape, 1 texture, 2 text collage, 3 fancy text, 4 sticker, 5 effect. Every click first takes
     * the current sticker out of edit mode. Panel items toggle their own panel and hide the rest,
     * so at most one panel shows; dialog items hide all panels.
     */
    void initToolbar(View view) {
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.my_recycler_Frame_College);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.toolAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener(){

            @Override
            public void onItemClick(View view, int n) {
                if (CollageFragment.this.currentSticker != null) {
                    CollageFragment.this.currentSticker.setInEdit(false);
                }
                switch (n) {
                    case 5: {
                        CollageFragment.this.frameCollegeLayout.setVisibility(View.GONE);
                        CollageFragment.this.stickerLayout.setVisibility(View.GONE);
                        CollageFragment.this.fancyTextLayout.setVisibility(View.GONE);
                        CollageFragment.this.backgroundLayout.setVisibility(View.GONE);
                        // The filter dialog works on the main photo. Its result replaces
                        // sourceBitmap and the shown image.
                        FilterDialogFragment filterDialog = new FilterDialogFragment(CollageFragment.this.sourceBitmap);
                        filterDialog.listener = new BitmapCallback(){

                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                CollageFragment.this.sourceBitmap = bitmap;
                                CollageFragment.this.frameImageView.setImageBitmap(bitmap);
                            }
                        };
                        filterDialog.show(CollageFragment.this.getFragmentManager(), "square");
                        break;
                    }
                    case 4: {
                        CollageFragment.this.fancyTextLayout.setVisibility(View.GONE);
                        CollageFragment.this.frameCollegeLayout.setVisibility(View.GONE);
                        CollageFragment.this.backgroundLayout.setVisibility(View.GONE);
                        // The slide-in animation runs only when the panel is being shown.
                        if (CollageFragment.this.stickerLayout.getVisibility() == View.GONE) {
                            CollageFragment.this.stickerLayout.startAnimation(CollageFragment.this.slideInAnimation);
                            CollageFragment.this.stickerLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                        CollageFragment.this.stickerLayout.setVisibility(View.GONE);
                        break;
                    }
                    case 3: {
                        CollageFragment.this.frameCollegeLayout.setVisibility(View.GONE);
                        CollageFragment.this.stickerLayout.setVisibility(View.GONE);
                        CollageFragment.this.backgroundLayout.setVisibility(View.GONE);
                        if (CollageFragment.this.fancyTextLayout.getVisibility() == View.VISIBLE) {
                            CollageFragment.this.fancyTextLayout.setVisibility(View.GONE);
                            break;
                        }
                        CollageFragment.this.fancyTextLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        CollageFragment.this.frameCollegeLayout.setVisibility(View.GONE);
                        CollageFragment.this.stickerLayout.setVisibility(View.GONE);
                        CollageFragment.this.fancyTextLayout.setVisibility(View.GONE);
                        CollageFragment.this.backgroundLayout.setVisibility(View.GONE);
                        // The current photo path reaches the dialog through
                        // ImagePathHolder.squareImagePath. The dialog's bitmap comes back as a new
                        // sticker.
                        ImagePathHolder.squareImagePath = ImagePathHolder.selectedPath;
                        TextImageDialog textImageDialog = new TextImageDialog();
                        textImageDialog.resultListener = new BitmapCallback(){

                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                CollageFragment.this.addStickerView(bitmap);
                            }
                        };
                        textImageDialog.show(CollageFragment.this.getFragmentManager(), "square");
                        break;
                    }
                    case 1: {
                        // frameAdapter is reassigned to background thumbnails here and back to
                        // frames by item 0. Each list keeps the adapter instance it was last
                        // given.
                        CollageFragment.this.frameAdapter = new FrameScaleAdapter(CollageFragment.this.backgroundIds, CollageFragment.this.getActivity(), true);
                        CollageFragment.this.recyclerImageBack.setAdapter(CollageFragment.this.frameAdapter);
                        CollageFragment.this.frameCollegeLayout.setVisibility(View.GONE);
                        CollageFragment.this.stickerLayout.setVisibility(View.GONE);
                        CollageFragment.this.fancyTextLayout.setVisibility(View.GONE);
                        if (CollageFragment.this.backgroundLayout.getVisibility() == View.VISIBLE) {
                            CollageFragment.this.backgroundLayout.setVisibility(View.GONE);
                            break;
                        }
                        CollageFragment.this.backgroundLayout.startAnimation(CollageFragment.this.slideInAnimation);
                        CollageFragment.this.backgroundLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 0: {
                        CollageFragment.this.frameAdapter = new FrameScaleAdapter(CollageFragment.this.frameIds, CollageFragment.this.getActivity(), true);
                        CollageFragment.this.recyclerFrameShow.setAdapter(CollageFragment.this.frameAdapter);
                        if (CollageFragment.this.frameCollegeLayout.getVisibility() == View.VISIBLE) {
                            CollageFragment.this.frameCollegeLayout.setVisibility(View.GONE);
                        } else {
                            CollageFragment.this.frameCollegeLayout.startAnimation(CollageFragment.this.slideInAnimation);
                            CollageFragment.this.frameCollegeLayout.setVisibility(View.VISIBLE);
                        }
                        CollageFragment.this.stickerLayout.setVisibility(View.GONE);
                        CollageFragment.this.fancyTextLayout.setVisibility(View.GONE);
                        CollageFragment.this.backgroundLayout.setVisibility(View.GONE);
                    }
                }
            }
        }));
    }

    public boolean hasStoragePermissions() {
        // True only when both read and write storage are granted.
        return ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Decodes the file at path at full size as ARGB_8888 and turns it upright from its EXIF
     * orientation tag. Rotations of 90, 180 and 270 are applied; any other tag value leaves an
     * identity matrix. If reading EXIF or rotating fails, the decoded bitmap is kept. If opening
     * the file fails, or the decode yields null, the method returns null.
     */
    public Bitmap loadOrientedBitmap(String path) {
        try {
            File file = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap;
            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90.0f);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180.0f);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270.0f);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // For a 4000x3000 photo tagged 90, the rotated result is 3000x4000.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return bitmap;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public DisplayMetrics getDisplayMetrics3(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AppCompatActivity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Only request code 6, the one pickImage uses, is handled. The DATA column gives a
     * filesystem path for loadSelectedImage. Any failure of the lookup, including a null cursor,
     * ends in the "Please try again" toast.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 6) {
            return;
        }
        // A cancelled pick or a result without data falls through to the "You haven't picked
        // Image" toast.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK && intent != null) {
            try {
                String[] projection = new String[]{MediaStore.Images.Media.DATA};
                Cursor cursor = this.getActivity().getContentResolver().query(intent.getData(), projection, null, null, null);
                String string;
                try {
                    cursor.moveToFirst();
                    string = cursor.getString(cursor.getColumnIndex(projection[0]));
                }
                finally {
                    // The cursor is closed even when reading the row fails; that exception then
                    // reaches the outer catch.
                    cursor.close();
                }
                this.loadSelectedImage(string);
                return;
            }
            catch (Exception exception) {
                Log.d("DEBUG", "Ex  " + exception.toString());
                Toast.makeText(this.getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                return;
            }
        }
        Toast.makeText(this.getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the fixed data the views need before onCreateView runs: tool and sticker-tab names,
     * 30 frame and 30 background drawables, the adapters, the slide-in animation and the color
     * list. The order of toolNames must match the switch in initToolbar, and the order of the tab
     * names must match the branches in initStickerViews.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.stickerViews = new ArrayList<View>();
        this.stickerResources = new StickerResources();
        ArrayList<String> toolNames = new ArrayList<String>();
        ArrayList<String> arrayList = new ArrayList<String>();
        toolNames.add("Change Shape");
        toolNames.add("Set Texture");
        toolNames.add("Text Collage");
        toolNames.add("Fancy Text");
        toolNames.add("Sticker");
        toolNames.add("Effect");
        arrayList.add("Food");
        arrayList.add("Love");
        arrayList.add("Text");
        arrayList.add("Smile");
        arrayList.add("Fun");
        this.toolIcons = new Integer[]{R.mipmap.changeshape, R.mipmap.changebackground, R.mipmap.textcollage, R.mipmap.fancytext, R.mipmap.sticker, R.mipmap.imageeffect};
        this.toolAdapter = new BottomAdapter(this.toolIcons, toolNames, this.getActivity());
        this.stickerTextAdapter = new StickerAdapter(arrayList, this.getActivity());
        this.frameIds = new Integer[]{R.drawable.overlay_frame1, R.drawable.overlay_frame2, R.drawable.overlay_frame3, R.drawable.overlay_frame4, R.drawable.overlay_frame5, R.drawable.overlay_frame6, R.drawable.overlay_frame7, R.drawable.overlay_frame8, R.drawable.overlay_frame9, R.drawable.overlay_frame10, R.drawable.overlay_frame11, R.drawable.overlay_frame12, R.drawable.overlay_frame13, R.drawable.overlay_frame14, R.drawable.overlay_frame15, R.drawable.overlay_frame16, R.drawable.overlay_frame17, R.drawable.overlay_frame18, R.drawable.overlay_frame19, R.drawable.overlay_frame20, R.drawable.overlay_frame21, R.drawable.overlay_frame22, R.drawable.overlay_frame23, R.drawable.overlay_frame24, R.drawable.overlay_frame25, R.drawable.overlay_frame26, R.drawable.overlay_frame27, R.drawable.overlay_frame28, R.drawable.overlay_frame29, R.drawable.overlay_frame30};
        this.backgroundIds = new Integer[]{R.drawable.big_bg1, R.drawable.big_bg2, R.drawable.big_bg3, R.drawable.big_bg4, R.drawable.big_bg5, R.drawable.big_bg6, R.drawable.big_bg7, R.drawable.big_bg8, R.drawable.big_bg9, R.drawable.big_bg10, R.drawable.big_bg11, R.drawable.big_bg12, R.drawable.big_bg13, R.drawable.big_bg14, R.drawable.big_bg15, R.drawable.big_bg16, R.drawable.big_bg17, R.drawable.big_bg18, R.drawable.big_bg19, R.drawable.big_bg20, R.drawable.big_bg21, R.drawable.big_bg22, R.drawable.big_bg23, R.drawable.big_bg24, R.drawable.big_bg25, R.drawable.big_bg26, R.drawable.big_bg27, R.drawable.big_bg28, R.drawable.big_bg29, R.drawable.big_bg30};
        this.frameAdapter = new FrameScaleAdapter(this.frameIds, this.getActivity(), true);
        this.slideInAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slider_up);
        this.colorValues = this.getActivity().getResources().getIntArray(R.array.color);
        this.colorAdapter = new ColorAdapter(this.getActivity(), this.colorValues);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Asks for storage access if it is missing without waiting for the answer, then wires the
        // panels. initViews runs first because it assigns the views that the other setups use.
        // Handlers in initToolbar refer to panels assigned by later init methods, which works
        // because handlers run only after all of them have returned.
        View view = layoutInflater.inflate(R.layout.collage_pic1, viewGroup, false);
        if (!this.hasStoragePermissions()) {
            this.requestStoragePermission();
        }
        this.initViews(view);
        this.initToolbar(view);
        this.initFancyButtons(view);
        this.initFrameShow(view);
        this.initStickerViews(view);
        this.initBackgroundViews(view);
        return view;
    }

    /**
     * Code 500 is the startup read and write request, and the settings page opens if either is
     * refused. Code 3 is the gallery request: a grant opens the picker, while a refusal or an
     * empty result opens settings and shows a toast. Other codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 3) {
            if (requestCode != 500) {
                return;
            }
            if (grantResults.length > 0) {
                boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (readGranted && writeGranted) {
                    return;
                }
                this.openAppSettings();
            }
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.pickImage();
            return;
        }
        this.openAppSettings();
        Toast.makeText(this.getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
    }

    public void onResume() {
        super.onResume();
        // Takes focus on the root view so it receives the back key. On key release, back closes
        // the first open panel in the order frame, sticker, fancy text, background. With none
        // open, it returns to ImagePickerFragment. Returning true consumes the key so the activity
        // does not handle it as well.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener(){

            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (CollageFragment.this.frameCollegeLayout.getVisibility() == View.VISIBLE) {
                        CollageFragment.this.frameCollegeLayout.setVisibility(View.GONE);
                        return true;
                    }
                    if (CollageFragment.this.stickerLayout.getVisibility() == View.VISIBLE) {
                        CollageFragment.this.stickerLayout.setVisibility(View.GONE);
                        return true;
                    }
                    if (CollageFragment.this.fancyTextLayout.getVisibility() == View.VISIBLE) {
                        CollageFragment.this.fancyTextLayout.setVisibility(View.GONE);
                        return true;
                    }
                    if (CollageFragment.this.backgroundLayout.getVisibility() == View.VISIBLE) {
                        CollageFragment.this.backgroundLayout.setVisibility(View.GONE);
                        return true;
                    }
                    Fragment fragment = new ImagePickerFragment();
                    FragmentTransaction fragmentTransaction = CollageFragment.this.getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    fragmentTransaction.replace(R.id.container, fragment, fragment.toString());
                    fragmentTransaction.commitAllowingStateLoss();
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Width of the default display in pixels. The NoSuchMethodError branch covers platforms
     * without getSize by using getWidth and getHeight.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager)this.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        try {
            display.getSize(point);
        }
        catch (NoSuchMethodError noSuchMethodError) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point.x;
    }

    /**
     * Fits a box with the aspect ratio width:height onto the screen and returns its pixel size. It
     * starts at the full screen width and, if that is too tall, shrinks to the screen height minus
     * three action bar heights. A 1000x1500 frame on a 1080x1920 screen with a 168px action bar
     * has ratio 0.667 and height 1620, which is above 1920 - 504 = 1416, so the result is
     * 944x1416. Without an action bar size in the theme the result is 0x0.
     */
    public Point computeFrameSize(Context context, float width, float height) {
        DisplayMetrics displayMetrics = this.getDisplayMetrics3(context);
        TypedValue typedValue = new TypedValue();
        boolean resolved = this.getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        float frameWidth = 0.0f;
        float frameHeight;
        if (resolved) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, this.getResources().getDisplayMetrics());
            float ratio = width / height;
            int widthPixels = displayMetrics.widthPixels;
            frameHeight = widthPixels / ratio;
            frameWidth = widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            float reserved = actionBarHeight * 3.0f;
            // keep room for three action bar heights below the frame
            if (frameHeight > heightPixels - reserved) {
                frameHeight = heightPixels - reserved;
                frameWidth = frameHeight * ratio;
            }
        } else {
            frameHeight = 0.0f;
        }
        return new Point((int)frameWidth, (int)frameHeight);
    }

    /**
     * Binds the canvas views, loads the photo at ImagePathHolder.selectedPath, starts the first
     * composite with frame 1 and texture 1, and sizes the layouts from frame 1's aspect ratio. The
     * photo is fitted to the screen and then clamped on each axis separately to frame 1's size,
     * which can change its shape. For example, a fitted 1080x810 photo with a 900x1200 frame
     * becomes 900x810.
     */
    void initViews(View view) {
        this.colorLayout = (RelativeLayout)view.findViewById(R.id.relativeColor);
        this.frameLayout = (RelativeLayout)view.findViewById(R.id.relativeFrame);
        this.previewImage = (ImageView)view.findViewById(R.id.imageViewDFrameFrame);
        this.stickerPlaceLayout = (RelativeLayout)view.findViewById(R.id.stickerPlaceFrame);
        this.saveFrameLayout = (RelativeLayout)view.findViewById(R.id.relativeSaveFrame);
        this.frameImageView = (ImageView)view.findViewById(R.id.imageViewFrame);
        this.frameImageView.setOnTouchListener(new ImageTouchListener());
        // selectedPath must name a decodable image at this point, because a null bitmap would fail
        // in scaleToScreen.
        this.sourceBitmap = this.loadOrientedBitmap(ImagePathHolder.selectedPath);
        this.sourceBitmap = this.scaleToScreen(this.sourceBitmap);
        Bitmap frame = BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.overlay_frame1);
        Bitmap background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.big_bg1), frame.getWidth(), frame.getHeight(), false);
        this.blurTask = new ApplyFrameTask(frame, background);
        this.blurTask.execute(new Void[0]);
        this.scaledWidth = this.sourceBitmap.getWidth();
        this.scaledHeight = this.sourceBitmap.getHeight();
        if (this.scaledWidth > frame.getWidth()) {
            this.scaledWidth = frame.getWidth();
        }
        if (this.scaledHeight > frame.getHeight()) {
            this.scaledHeight = frame.getHeight();
        }
        this.sourceBitmap = Bitmap.createScaledBitmap(this.sourceBitmap, this.scaledWidth, this.scaledHeight, false);
        Point point = this.computeFrameSize(this.getActivity(), frame.getWidth(), frame.getHeight());
        this.saveFrameLayout.getLayoutParams().width = point.x;
        this.saveFrameLayout.getLayoutParams().height = point.y;
        this.frameLayout.getLayoutParams().width = point.x;
        this.frameLayout.getLayoutParams().height = point.y;
        // The photo view uses frame 1's raw bitmap pixels minus 100 on each axis, not the
        // on-screen size from computeFrameSize.
        this.frameImageView.getLayoutParams().height = frame.getHeight() - 100;
        this.frameImageView.getLayoutParams().width = frame.getWidth() - 100;
        this.frameImageView.setImageBitmap(this.sourceBitmap);
        ((ImageView)view.findViewById(R.id.imageSaveCollegeFrame)).setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                CollageFragment.this.saveCollage(view);
            }

        });
        this.frameImageView.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                if (CollageFragment.this.currentSticker != null) {
                    CollageFragment.this.currentSticker.setInEdit(false);
                }
            }

        });
        this.previewImage.setOnTouchListener(new View.OnTouchListener(){

            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (CollageFragment.this.currentSticker != null) {
                    CollageFragment.this.currentSticker.setInEdit(false);
                }
                // Returning false leaves the touch unconsumed after the sticker leaves edit mode.
                return false;
            }

        });
        ((ImageView)view.findViewById(R.id.imageBackCollegeFrame)).setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // Same navigation as the back key when no panel is open.
                Fragment fragment = new ImagePickerFragment();
                FragmentTransaction fragmentTransaction = CollageFragment.this.getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                fragmentTransaction.replace(R.id.container, fragment, fragment.toString());
                fragmentTransaction.commitAllowingStateLoss();
            }

        });
    }

    /**
     * Places right after left on a new bitmap whose width is the sum of the two and whose height
     * is right's. For example, 50x40 and 30x60 give 80x60, with left at the top. A left bitmap
     * taller than right is cut off at the bottom. Returns null when left or right is null or when
     * the bitmap cannot be created.
     */
    public Bitmap concatHorizontal(Bitmap left, Bitmap right) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(left.getWidth() + right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(left, 0.0f, 0.0f, null);
            canvas.drawBitmap(right, (float)left.getWidth(), 0.0f, null);
            return result;
        }
        catch (Exception exception) {
            return result;
        }
    }

    void saveCollage(View view) {
        // With permission it leaves sticker edit mode and starts the save. Without it, a snackbar
        // offers a Setting action that opens this app's details page in system settings.
        if (PermissionChecker.hasStoragePermission(this.getActivity())) {
            if (this.currentSticker != null) {
                this.currentSticker.setInEdit(false);
            }
            new SaveCollageTask(view).execute(new Void[0]);
            return;
        }
        Snackbar snackbar = Snackbar.make(view, "External storage permission is necessary", Snackbar.LENGTH_LONG);
        snackbar.setAction("Setting", new View.OnClickListener(){

            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", CollageFragment.this.getActivity().getPackageName(), null));
                CollageFragment.this.startActivity(intent);
            }

        });
        snackbar.setActionTextColor(Color.RED);
        ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
        snackbar.show();
    }

    public void pickImage() {
        // Request code 6 routes the picked image to onActivityResult.
        this.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 6);
    }

    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.getActivity().getPackageName(), null));
        this.startActivity(intent);
    }

    /**
     * Keeps the aspect ratio and scales up as well as down. It fits the bitmap to the screen
     * width, or to the screen height minus 200px when the bitmap is taller than that and no wider
     * than the screen. On a 1080x1920 screen, a 3000x4000 photo is wider than the screen and
     * becomes 1080x1440. An 800x2400 photo is taller than 1720 and becomes 573x1720.
     */
    public Bitmap scaleToScreen(Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int n = displayMetrics.heightPixels;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float targetWidth = displayMetrics.widthPixels;
        float targetHeight = n - 200;
        float widthRatio = width / height;
        float heightRatio = height / width;
        if (width > targetWidth || !(height > targetHeight)) {
            targetHeight = targetWidth * heightRatio;
        } else {
            targetWidth = targetHeight * widthRatio;
        }
        return Bitmap.createScaledBitmap(bitmap, (int)targetWidth, (int)targetHeight, false);
    }

    /**
     * Multiplies a frame with a background on a worker thread. Back on the main thread it stores
     * the unblurred result in blurredBitmap, shows it blurred by the current blurRadius and
     * resizes saveFrameLayout from frame 1's aspect ratio. The two bitmaps should share a size.
     * Its fields sourceBitmap and overlayBitmap hide the fragment's fields of the same names and
     * hold the frame and the background.
     */
    public class ApplyFrameTask
    extends AsyncTask<Void, Void, Bitmap> {
        Bitmap resultBitmap;
        Bitmap sourceBitmap;
        Bitmap overlayBitmap;

        public ApplyFrameTask(Bitmap frame, Bitmap background) {
            this.sourceBitmap = frame;
            this.overlayBitmap = background;
        }

        protected Bitmap doInBackground(Void ... arrvoid) {
            this.resultBitmap = CollageFragment.this.multiplyBitmaps(this.sourceBitmap, this.overlayBitmap);
            return this.resultBitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            CollageFragment.this.blurredBitmap = bitmap;
            // Uses blurRadius as it is stored, so a recomposite made after a blur keeps the same
            // blur level.
            Bitmap blurred = CollageFragment.this.blurBitmap(bitmap, CollageFragment.this.blurRadius);
            // Frame 1's ratio, not the selected frame's, sizes saveFrameLayout here, as in
            // initViews.
            Bitmap firstFrame = BitmapFactory.decodeResource(CollageFragment.this.getActivity().getResources(), R.drawable.overlay_frame1);
            Point point = CollageFragment.this.computeFrameSize(CollageFragment.this.getActivity(), firstFrame.getWidth(), firstFrame.getHeight());
            CollageFragment.this.saveFrameLayout.getLayoutParams().width = point.x;
            CollageFragment.this.saveFrameLayout.getLayoutParams().height = point.y;
            CollageFragment.this.previewImage.setImageBitmap(blurred);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.resultBitmap = null;
        }

    }

    /**
     * Saves in three steps across threads. onPreExecute, on the main thread, draws saveFrameLayout
     * into collageBitmap and takes the timestamp. doInBackground writes the PNG under Text Fun in
     * external storage, asks the media scanner to index it and records savedImagePath.
     * onPostExecute opens the share screen or reports the failure. doInBackground depends on the
     * bitmap and timestamp that onPreExecute sets.
     */
    public class SaveCollageTask
    extends AsyncTask<Void, Void, Bitmap> {
        Calendar timestamp;
        Snackbar snackbar;
        Bitmap collageBitmap = null;
        File outFile = null;
        View anchorView;

        public SaveCollageTask(View view) {
            this.anchorView = view;
        }

        protected Bitmap doInBackground(Void ... arrvoid) {
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Fun/");
            // A directory that cannot be created shows up as a failed write below, which returns
            // null.
            directory.mkdirs();
            try {
                // The name is "image" followed by the epoch milliseconds, so saves made at
                // different milliseconds get different files.
                this.outFile = new File(directory, "image" + this.timestamp.getTimeInMillis() + ".png");
            }
            catch (Exception exception) {
            }
            try (OutputStream outputStream = new FileOutputStream(this.outFile)) {
                // PNG is lossless, and the quality value 100 is ignored for this format.
                this.collageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }
            catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
            // Scanning makes the file visible to gallery apps; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(CollageFragment.this.getActivity(), new String[]{this.outFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener(){

                public void onScanCompleted(String string, Uri uri) {
                }
            });
            // Read back in onPostExecute, which AsyncTask runs after this method returns.
            CollageFragment.this.savedImagePath = this.outFile.getPath();
            return this.collageBitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // null comes from a failed write; in that case no share screen opens.
            if (bitmap == null) {
                Snackbar.make(this.anchorView, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            CollageFragment.this.openResultFragment(bitmap, CollageFragment.this.savedImagePath);
            this.snackbar = Snackbar.make(this.anchorView, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            this.snackbar.show();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.snackbar = Snackbar.make(this.anchorView, "Please wait....", Snackbar.LENGTH_LONG);
            if (CollageFragment.this.currentSticker != null) {
                CollageFragment.this.currentSticker.setInEdit(false);
            }
            this.snackbar.show();
            this.timestamp = Calendar.getInstance();
            // The bitmap takes saveFrameLayout's on-screen size, so the PNG has the layout's pixel
            // size, such as 944x1416 in the computeFrameSize example.
            this.collageBitmap = Bitmap.createBitmap(CollageFragment.this.saveFrameLayout.getWidth(), CollageFragment.this.saveFrameLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.collageBitmap);
            CollageFragment.this.saveFrameLayout.draw(canvas);
        }
    }

}
