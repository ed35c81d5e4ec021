/*
 * Builds a photo-editing screen: the image at ImagePathHolder.imagePath is decoded, rotated by its
 * EXIF orientation, scaled to the screen and shown inside sizeBaseLayout, with stickers stacked
 * over it in stickerCanvas. The five items of the bottom menu pick a new photo, open a filter
 * dialog on the unfiltered photo, show the fancy-text buttons, pick a photo to crop into a
 * sticker, or toggle the sticker panel. The squareCrop flag, set by the menu before the gallery
 * picker opens, decides whether a picked image replaces the photo or becomes a sticker. onCreate
 * must build the adapters before onCreateView runs the setup methods that attach them. Saving
 * draws sizeBaseLayout into a bitmap on the UI thread, writes it as a PNG in the background, then
 * swaps this screen for ShareFragment.
 */
package com.example.textphotocollagemakaer.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.BottomAdapter;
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
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment that owns the photo, the sticker overlay, the menus and the save flow; its views are
 * bound in onCreateView, so the view fields are null until then.
 */
public class ImageEditFragment extends Fragment
{
    private GridView galleryGrid;
    ImageGridAdapter galleryAdapter;
    RecyclerView stickerTextRecycler;
    BottomAdapter iconAdapter;
    RelativeLayout sizeBaseLayout;
    StickerAdapter stickerTextAdapter;
    RelativeLayout stickerCanvas;
    Bitmap originalBitmap;
    /**
     * Sticker views in the order they were added; addSticker appends to it and a sticker's delete
     * callback removes from both this list and stickerCanvas.
     */
    public ArrayList<View> stickers;
    /**
     * The one sticker currently in edit mode; setActiveSticker keeps at most one sticker with
     * setInEdit(true), and saving clears its edit state before drawing.
     */
    public StickerView activeSticker;
    /**
     * Displays currentBitmap; tapping it takes the active sticker out of edit mode.
     */
    ImageView photoView;
    Animation leftInAnimation;
    Animation sliderUpAnimation;
    RelativeLayout stickerLayout;
    RelativeLayout fancyTextLayout;


    /**
     * The photo as shown now, possibly filtered; its size drives the size of sizeBaseLayout.
     */
    Bitmap currentBitmap = null;
    /**
     * Path of the last saved PNG, written by SaveImageTask on the background thread and cleared by
     * showPreview once handed to ShareFragment.
     */
    String savedPath;

    /**
     * Bottom-menu icons, replaced in onCreate with five icons in the same order as the menu
     * labels.
     */
    public Integer[] menuIcons = new Integer[]{};
    private int columnWidth;
    /**
     * Style index 0 to 4 chosen by the five fancy buttons and passed to CharacterBitmaps for every
     * character of the text.
     */
    private int fancyStyle = 0;
    /**
     * When true, the next picked gallery image goes to the square-crop dialog and comes back as a
     * sticker; when false it replaces the main photo.
     */
    boolean squareCrop = false;
    String fancyText = null;

    /**
     * Index of the chosen sticker category, shared by the category bar and the grid click handler
     * so both use the same resource array.
     */
    int stickerCategory = 0;
    StickerResources imageResources;




    /**
     * Wires the five fancy-text buttons; each stores its style index in fancyStyle before opening
     * the text dialog, so the dialog's OK handler renders with that style.
     */
    void setupFancyButtons(View view)
    {
        final ImageView image1,image2,image3,image4,image5;
        fancyTextLayout = view.findViewById(R.id.showFancyTextRelative);
        image1 = view.findViewById(R.id.imageFancyButton1);
        image2 = view.findViewById(R.id.imageFancyButton2);
        image3 = view.findViewById(R.id.imageFancyButton3);
        image4 = view.findViewById(R.id.imageFancyButton4);
        image5 = view.findViewById(R.id.imageFancyButton5);

        image1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fancyStyle = 0;
                showFancyTextDialog(v);
            }
        });

        image2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fancyStyle = 1;
                showFancyTextDialog(v);
            }
        });
        image3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fancyStyle = 2;
                showFancyTextDialog(v);
            }
        });
        image4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fancyStyle = 3;
                showFancyTextDialog(v);
            }
        });
        image5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fancyStyle = 4;
                showFancyTextDialog(v);
            }
        });
    }
    /**
     * Builds one wide bitmap by starting from the ic_rename drawable and appending, left to right,
     * a glyph per character from CharacterBitmaps in the current fancyStyle, or the blank_image
     * drawable for whitespace. A character whose lookup throws is skipped by the catch, which
     * still advances i so the loop always ends. For "hi" the result is ic_rename, then the h
     * glyph, then the i glyph, its height taken from the last appended image.
     */
    private Bitmap renderFancyText(String fancyText)
    {

        Bitmap combined = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.ic_rename);
        for(int i=0;i<fancyText.length();)
        {
            try
            {
                if(Character.isWhitespace(fancyText.charAt(i)))
                {
                    combined = appendBitmap(combined, BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.blank_image));
                }
                else {
                    combined = appendBitmap(combined, CharacterBitmaps.getCharacterBitmap(this.getActivity(), fancyText.charAt(i), fancyStyle));
                }
                i++;
            }catch(Exception e)
            {
                i++;
            }

        }
        return combined;
    }
    /**
     * Wraps the bitmap in a new StickerView, adds it on top of stickerCanvas and to stickers, and
     * makes it the active sticker; the listener keeps activeSticker and the stickers list in step
     * with user actions on the sticker.
     */
    public void addSticker(final Bitmap bitmap)
    {

        final StickerView sticker = new StickerView(getActivity());

        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new StickerView.OperationListener() {
            // Moves edit mode from the previous active sticker to the tapped one.
            @Override
            public void onSelect(StickerView stickerView)
            {
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                stickerView.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView)
            {
                int index = stickers.indexOf(stickerView);
                if(index==stickers.size())
                    return;
                try
                {
                    stickers.add(stickers.size()-1,(StickerView)stickers.remove(index));
                }
                catch (Exception e)
                {

                }
            }

            // Removes the sticker from both the tracking list and the canvas so a later save no
            // longer draws it.
            @Override
            public void onDelete()
            {
                stickers.remove(sticker);
                stickerCanvas.removeView(sticker);
            }
        });

        // Each sticker view spans the whole canvas.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stickerCanvas.addView(sticker, params);
        stickers.add(sticker);
        // Called after addView so the new sticker is the one in edit mode and the previous one
        // leaves it.
        setActiveSticker(sticker);
        stickerCanvas.invalidate();
        activeSticker.invalidate();
    }
    /**
     * Shows a modal dialog for up to 10 characters of text; OK renders the trimmed text as a fancy
     * sticker, using "ab" when the text is empty, and both buttons hide the soft keyboard through
     * the window token of the tapped view v.
     */
    public void showFancyTextDialog(final View v)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        final EditText input = new EditText(getActivity());
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        alert.setMessage("Enter Your Text");

        alert.setTitle("Create Fancy Text");
        // Not cancelable, so the dialog closes only through one of its two buttons and the
        // keyboard is always hidden by their handlers.
        alert.setCancelable(false);
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

                fancyText= input.getText().toString().trim();


                if(fancyText!=null && !fancyText.equalsIgnoreCase(""))
                    addSticker(renderFancyText(fancyText));
                else
                    addSticker(renderFancyText("ab"));

                if(v!=null)
                {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int whichButton)
            {
                if(v!=null)
                {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                dialog.dismiss();
                dialog.cancel();
            }
        });
        alert.show();

    }
    /**
     * Lays the sticker grid out as four fixed-width columns with 8dp padding around and between
     * them. Five gaps of padding are taken from the screen width: at 1080px wide and density 2.75,
     * padding is 22px, so columnWidth is (1080 - 110) / 4 = 242px.
     */
    void setupGalleryGrid()
    {
        try
        {
            Resources r = getResources();
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
            columnWidth = (int) ((getScreenWidth() - ((5 * padding))) / 4);
            galleryGrid.setNumColumns(4);
            galleryGrid.setColumnWidth(columnWidth);
            galleryGrid.setStretchMode(GridView.NO_STRETCH);
            galleryGrid.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
            galleryGrid.setHorizontalSpacing((int) padding);
            galleryGrid.setVerticalSpacing((int) padding);
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Places b to the right of a on a new ARGB_8888 bitmap as wide as both; the height comes from
     * b alone, so any part of a taller than b is cut off. Returns null if any step throws, for
     * example when either argument is null.
     */
    public Bitmap appendBitmap(Bitmap a, Bitmap b)
    {
        Bitmap c = null;
        try
        {
            c = Bitmap.createBitmap(a.getWidth() + b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(c);
            canvas.drawBitmap(a, 0, 0, null);
            canvas.drawBitmap(b, a.getWidth(),0, null);
            return c;
        }
        catch (Exception e)
        {

        }
        return c;
    }

    /**
     * Saves the composed image in three phases: onPreExecute draws the layout on the UI thread,
     * doInBackground writes the file, and onPostExecute reports the result and opens the preview.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        Bitmap bitmap = null;
        File imageFile=null;
        Snackbar progressSnackbar;
        View view;
        /**
         * Captured in onPreExecute so the file name uses the time the save started.
         */
        Calendar today;

        public SaveImageTask(View v)
        {
            view = v;
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            File external_dir = Environment.getExternalStorageDirectory();
            File myDir = new File(external_dir.getAbsolutePath() + "/Text Fun/");
            myDir.mkdirs();
            try
            {
                imageFile = new File(myDir, "image" + today.getTimeInMillis() + ".png");
            }
            catch(Exception e)
            {

            }
            try (FileOutputStream out = new FileOutputStream(imageFile))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            MediaScannerConnection.scanFile(getActivity(), new String[]{imageFile.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            // Written here and read in onPostExecute on the UI thread, which runs only after this
            // method returns.
            savedPath = imageFile.getPath();
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);
            // A null result means the write failed, so no preview is opened.
            if(result==null)
            {
                Snackbar.make(view, "Image not saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            showPreview(result,savedPath);
            progressSnackbar = Snackbar.make(view, "Image Saved Successfully", Snackbar.LENGTH_LONG);
            progressSnackbar.show();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressSnackbar = Snackbar.make(view, "Please wait....", Snackbar.LENGTH_LONG);
            if(activeSticker!=null)
                activeSticker.setInEdit(false);
            progressSnackbar.show();
            today = Calendar.getInstance();
            bitmap = Bitmap.createBitmap(sizeBaseLayout.getWidth(), sizeBaseLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            sizeBaseLayout.draw(c);
        }
    }
    /**
     * Starts a save only when PermissionChecker reports storage access; otherwise shows a long
     * snackbar whose "Setting" action opens this app's system details page so the permission can
     * be granted there.
     */
    void saveImage(final View view)
    {

        if(PermissionChecker.hasStoragePermission(getActivity()))
        {
            if(activeSticker!=null)
                activeSticker.setInEdit(false);
            new SaveImageTask(view).execute();
        }
        else
        {
            Snackbar snackbar =  Snackbar.make(view, "External storage permission is necessary", Snackbar.LENGTH_LONG).setAction("Setting", new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            // Changing action button text color
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
        }

    }
    /**
     * Replaces this fragment in R.id.container with ShareFragment for the saved bitmap and path,
     * then clears savedPath so a later failed save cannot reuse an old path.
     */
    void showPreview(final Bitmap bitmap, String savedPath)
    {
        Fragment fragment = new ShareFragment(bitmap,savedPath);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        ft.replace(R.id.container, fragment, fragment.toString());
        // commitAllowingStateLoss lets the swap go through even if the activity state has already
        // been saved, at the cost of the transaction not being restored.
        ft.commitAllowingStateLoss();
        this.savedPath=null;

    }
    /**
     * Attaches the bottom menu and maps each tapped position to an action; positions follow the
     * label order set in onCreate: 0 Gallery, 1 Effect, 2 Fancy Text, 3 Text Collage, 4 Sticker.
     * Every branch hides whichever of the two panels it does not show.
     */
    void setupBottomMenu(View view)
    {
        RecyclerView bottomRecycler = view.findViewById(R.id.my_recycler_Bottom);
        bottomRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        bottomRecycler.setHasFixedSize(true);
        bottomRecycler.setAdapter(iconAdapter);

        bottomRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        switch (position)
                        {
                            case 1:
                                // The filter dialog always starts from originalBitmap, so repeated
                                // effects replace each other instead of stacking; its result
                                // becomes currentBitmap and resizes sizeBaseLayout to fit.
                                FilterDialogFragment filterDialogFragment = new FilterDialogFragment(originalBitmap);

                                filterDialogFragment.listener = new BitmapCallback() {
                                    @Override
                                    public void onBitmapReady(Bitmap result) {
                                        currentBitmap = result;
                                        Point point = computeFitSize(getActivity(),currentBitmap.getWidth(),currentBitmap.getHeight());
                                        sizeBaseLayout.getLayoutParams().width=point.x;
                                        sizeBaseLayout.getLayoutParams().height=point.y;
                                        photoView.setImageBitmap(result);
                                    }
                                };
                                filterDialogFragment.show(getFragmentManager(),"square");

                                stickerLayout.setVisibility(View.GONE);
                                fancyTextLayout.setVisibility(View.GONE);

                                break;
                            case 0:
                                stickerLayout.setVisibility(View.GONE);
                                fancyTextLayout.setVisibility(View.GONE);
                                // Cleared before picking so the chosen image replaces the main
                                // photo in loadImageFromPath.
                                squareCrop = false;
                                pickImageWithPermission();
                                break;

                            case 4:
                                if (stickerLayout.getVisibility() == View.VISIBLE)
                                {
                                    // Hiding uses the left_in animation and showing uses
                                    // slider_up.
                                    stickerLayout.startAnimation(leftInAnimation);
                                    stickerLayout.setVisibility(View.GONE);

                                } else
                                {
                                    stickerLayout.startAnimation(sliderUpAnimation);
                                    stickerLayout.setVisibility(View.VISIBLE);

                                }
                                fancyTextLayout.setVisibility(View.GONE);

                                break;
                            case 2:

                                stickerLayout.setVisibility(View.GONE);
                                // Sets squareCrop even though no picker opens here; the flag only
                                // matters when a gallery pick later reaches loadImageFromPath.
                                squareCrop = true;
                                if(fancyTextLayout.getVisibility() == View.VISIBLE)
                                {
                                    fancyTextLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    fancyTextLayout.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 3:

                                stickerLayout.setVisibility(View.GONE);
                                fancyTextLayout.setVisibility(View.GONE);
                                // Set before picking so the chosen image is sent to the
                                // square-crop dialog and added back as a sticker.
                                squareCrop = true;
                                pickImageWithPermission();
                                break;
                        }
                    }
                })
        );
    }

    /**
     * Sets up the sticker category bar and the sticker grid below it. A category tap stores its
     * position in stickerCategory and loads the matching array into the grid; a grid tap hides the
     * panel and adds the sticker at that position from the array named by stickerCategory.
     * Category positions follow stickerSubMenus: 0 Food, 1 Love, 2 Text, 3 Smile, 4 Fun, and any
     * other position falls back to food.
     */
    void setupStickerPanel(View view)
    {
        galleryGrid = view.findViewById(R.id.gridViewGallary);
        setupGalleryGrid();
        stickerLayout = view.findViewById(R.id.relativeImgRecyclerSticker);
        stickerTextRecycler = view.findViewById(R.id.my_recycler_stickerText);
        stickerTextRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        stickerTextRecycler.setHasFixedSize(true);
        stickerTextRecycler.setAdapter(stickerTextAdapter);
        stickerTextRecycler.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        stickerCategory = position;

                        switch (position)
                        {
                            case 4:
                                galleryAdapter = new ImageGridAdapter(getActivity(),imageResources.funStickers);
                                break;
                            case 3:
                                galleryAdapter = new ImageGridAdapter(getActivity(),imageResources.smileStickers);
                                break;
                            case 2:
                                galleryAdapter = new ImageGridAdapter(getActivity(),imageResources.textStickers);
                                break;
                            case 1:
                                galleryAdapter = new ImageGridAdapter(getActivity(),imageResources.loveStickers);
                                break;
                            case 0:
                                galleryAdapter = new ImageGridAdapter(getActivity(),imageResources.foodStickers);
                                break;

                            default:

                                galleryAdapter = new ImageGridAdapter(getActivity(),imageResources.foodStickers);
                                break;

                        }
                       galleryGrid.setAdapter(galleryAdapter);
                    }
                })
                );
        try
        {
            // The grid starts on food stickers, matching the initial stickerCategory of 0.
            galleryAdapter = new ImageGridAdapter(getActivity(),imageResources.foodStickers);
            galleryGrid.setAdapter(galleryAdapter);
            galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
                {
                    stickerLayout.setVisibility(View.GONE);
                    switch (stickerCategory)
                    {
                        case 0:
                            addSticker(BitmapFactory.decodeResource(getActivity().getResources(), imageResources.foodStickers[position]));
                            break;
                        case 4:
                            addSticker(BitmapFactory.decodeResource(getActivity().getResources(), imageResources.funStickers[position]));
                            break;
                        case 3:
                            addSticker(BitmapFactory.decodeResource(getActivity().getResources(), imageResources.smileStickers[position]));
                            break;
                        case 2:
                            addSticker(BitmapFactory.decodeResource(getActivity().getResources(), imageResources.textStickers[position]));
                            break;
                        case 1:
                            addSticker(BitmapFactory.decodeResource(getActivity().getResources(), imageResources.loveStickers[position]));
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Finds the canvas, size container and photo view, shows the starting photo sized by
     * computeFitSize, and wires the save, photo-tap and back buttons; the back button replaces
     * this fragment with HomeFragment.
     */
    void bindViews(View view)
    {
        stickerCanvas = view.findViewById(R.id.stickerPlace);
        sizeBaseLayout = view.findViewById(R.id.relativeTopSizeBase);
        photoView = view.findViewById(R.id.imageViewPhotoText);
        // ImagePathHolder.imagePath must hold a readable image before the view is created.
        // originalBitmap keeps the scaled photo, before any effect, as the base for filters.
        currentBitmap = scaleToScreen(decodeRotatedBitmap(ImagePathHolder.imagePath));
        originalBitmap = currentBitmap;
        Point point = computeFitSize(getActivity(),currentBitmap.getWidth(),currentBitmap.getHeight());
        sizeBaseLayout.getLayoutParams().width=point.x;
        sizeBaseLayout.getLayoutParams().height=point.y;
        photoView.setImageBitmap(currentBitmap);
        ImageView saveImageButton = view.findViewById(R.id.imageSaveBase);
        saveImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveImage(v);
            }
        });
        photoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(activeSticker!=null)
                    activeSticker.setInEdit(false);
            }
        });
        ImageView backButton = view.findViewById(R.id.imageBackBase);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new HomeFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.replace(R.id.container, fragment, fragment.toString());
                ft.commitAllowingStateLoss();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 6:
                // Cancelling the picker or getting no data falls through
                // to the "haven't picked" toast.
                if(requestCode == 6 && resultCode == Activity.RESULT_OK && data != null)
                {
                    Cursor cursor = null;
                    try
                    {
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        cursor = getActivity().getContentResolver().query(data.getData(),filePathColumn, null, null, null);
                        // Moves to the single row returned for the picked item; a null cursor or
                        // missing column throws and lands in the catch.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        loadImageFromPath(picturePath);

                        return;
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                        return;
                    }
                    finally
                    {
                        if(cursor!=null)
                            cursor.close();
                    }
                }
                Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
    /**
     * Returns a size with the image's aspect ratio that fills the screen width, limited in height
     * to the screen height minus three action-bar heights. On a 1080x2220 screen with a 154px
     * action bar the limit is 1758; a 1080x1920 image (ratio 0.5625) would be 1920 tall, so it
     * becomes 1758 tall and 1758 * 0.5625 = 988 wide. If the theme has no action-bar size the
     * result is (0, 0).
     */
    public Point computeFitSize(Context context, float width, float height)
    {
        float newWidth=0;
        float newHeight=0;
        DisplayMetrics metrics = getScreenMetrics(context);
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,true))
        {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            float ratio = width / height;
            newWidth =  metrics.widthPixels;
            newHeight = newWidth/ratio;
            float fitWidth = metrics.widthPixels;
            float fitHeight = newHeight;

            if(fitHeight>metrics.heightPixels-3*actionBarHeight)
            {
                fitHeight = metrics.heightPixels-3*actionBarHeight;
                fitWidth = fitHeight*ratio;
            }

            newWidth = fitWidth;
            newHeight = fitHeight;
        }
        return new Point((int)newWidth,(int)newHeight);
    }
    /**
     * Returns the display width in pixels, falling back to the older Display.getWidth call when
     * getSize is not available at runtime.
     */
    public int getScreenWidth()
    {
       WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);

         Display display = wm.getDefaultDisplay();

         Point size = new Point();

         try
         {
             display.getSize(size);
         }
         catch (NoSuchMethodError ignore)
         {
             size.x = display.getWidth();

             size.y = display.getHeight();
         }
         return(size.x);
   }
    /**
     * The context must be an AppCompatActivity, since it is cast to one to reach its window
     * manager.
     */
    public DisplayMetrics getScreenMetrics(Context context)
     {
         DisplayMetrics metrics = new DisplayMetrics();
         ((AppCompatActivity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
         return metrics;
     }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        imageResources = new StickerResources();

        final ArrayList<String> subMenus = new ArrayList<>();
        final ArrayList<String> stickerSubMenus = new ArrayList<>();
        leftInAnimation= AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
        sliderUpAnimation= AnimationUtils.loadAnimation(getActivity(), R.anim.slider_up);
        stickers = new ArrayList<>();
        subMenus.add("Gallery");
        subMenus.add("Effect");
        subMenus.add("Fancy Text");
        subMenus.add("Text Collage");
        subMenus.add("Sticker");
        stickerSubMenus.add("Food");
        stickerSubMenus.add("Love");
        stickerSubMenus.add("Text");
        stickerSubMenus.add("Smile");
        stickerSubMenus.add("Fun");
        menuIcons = new Integer[]{R.mipmap.gallery,R.mipmap.imageeffect,R.mipmap.fancytext,R.mipmap.textcollage,R.mipmap.sticker};
        iconAdapter = new BottomAdapter(menuIcons,subMenus,getActivity());
        stickerTextAdapter = new StickerAdapter(stickerSubMenus,getActivity());

    }
    /**
     * Inflates the layout and calls the setup methods; bindViews comes first because it loads the
     * photo and sizes the layout the others sit beside.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.image_edit, container, false);
        bindViews(view);
        setupBottomMenu(view);
        setupStickerPanel(view);
        setupFancyButtons(view);
        return view;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        switch (requestCode)
        {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    openGalleryPicker();
                    return;
                }
                openAppSettings();
                Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }
    /**
     * Opens the gallery picker directly when storage read access is already available, which below
     * Android M means granted at install time; otherwise requests it with code 3, so the picker
     * opens from onRequestPermissionsResult. Both request branches ask in the same way.
     */
    void pickImageWithPermission()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            openGalleryPicker();
        } else if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            openGalleryPicker();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
        else
        {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }
    public void openGalleryPicker()
    {
        // Request code 6 is what onActivityResult checks to recognise the picked image.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 6);
    }
    public void openAppSettings()
    {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode ==KeyEvent.KEYCODE_BACK )
                {
                    if(stickerLayout.getVisibility()==View.VISIBLE)
                    {
                        stickerLayout.setVisibility(View.GONE);
                        return true;
                    }
                    if(fancyTextLayout.getVisibility()==View.VISIBLE)
                    {
                        fancyTextLayout.setVisibility(View.GONE);
                        return true;
                    }
                    Fragment fragment = new HomeFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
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
     * Takes the previous sticker out of edit mode before switching, so only the given sticker
     * shows as being edited.
     */
    public void setActiveSticker(StickerView stickerView)
    {
        if (activeSticker != null)
        {
            activeSticker.setInEdit(false);
        }
        activeSticker = stickerView;
        activeSticker.setInEdit(true);
    }

    /**
     * Scales the bitmap so it fills the screen width at its own aspect ratio, except when it is no
     * wider than the screen but taller than the screen height minus a fixed 200px reserve, where
     * it is fit to that height instead. On a 1080x2220 screen an 800x3000 image becomes 2020 tall
     * and 538 wide, while a 4000x3000 image becomes 1080x810. Scaling uses no filtering.
     */
    public Bitmap scaleToScreen(Bitmap bitmap)
    {
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int statusBarHeight = 200;


        float currentBitmapWidth = bitmap.getWidth();
        float currentBitmapHeight = bitmap.getHeight();
        float newWidth,newHeight;
        float ratio = currentBitmapWidth/currentBitmapHeight;
        float ratio1 = currentBitmapHeight/currentBitmapWidth;
        // fit to the screen width unless only the height exceeds the available space
        if(currentBitmapWidth<=display.widthPixels && currentBitmapHeight>display.heightPixels-statusBarHeight)
        {
            newHeight = display.heightPixels-statusBarHeight;
            newWidth = newHeight*ratio;
        }
        else
        {
            newWidth = display.widthPixels;
            newHeight = newWidth*ratio1;
        }

        return Bitmap.createScaledBitmap(bitmap, (int)newWidth, (int)newHeight, false);
    }

    /**
     * Decodes the file as ARGB_8888 and rotates it by its EXIF orientation: 6 turns it 90 degrees,
     * 3 turns it 180 and 8 turns it 270, while other values leave it upright. If reading EXIF
     * fails the unrotated bitmap is returned; if the file cannot be opened or decoded the result
     * is null.
     */
    public Bitmap decodeRotatedBitmap(String path)
    {
        try
        {
            File file = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap theBitmap;
            try (FileInputStream in = new FileInputStream(file))
            {
                theBitmap = BitmapFactory.decodeStream(in, null, options);
            }
            try
            {

                ExifInterface  exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();

                if (orientation == 6) {

                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);

                }
                else if (orientation == 3)
                {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);

                }
                else if (orientation == 8)
                {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);

                }
                // The last argument turns on filtering so the rotated pixels are smoothed.
                theBitmap = Bitmap.createBitmap(theBitmap, 0, 0, theBitmap.getWidth(), theBitmap.getHeight(), matrix, true); // rotating bitmap

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return theBitmap;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Loads a picked file according to squareCrop. In crop mode the path goes to
     * ImagePathHolder.squareImagePath and TextImageDialog opens, its result arriving later as a
     * new sticker; otherwise the file becomes the new main photo, replacing
     * ImagePathHolder.imagePath, currentBitmap and originalBitmap so later filters start from it,
     * and resizing sizeBaseLayout to fit. A missing file shows "File not found" and an empty one
     * "Image not available".
     */
    void loadImageFromPath(String imagePath)
    {
        File imgFile = new  File(imagePath);
        // The text stays "File not found" unless the file exists but is empty.
        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);
        if(imgFile.exists())
        {
            if(imgFile.length()!=0)
            {
                if(squareCrop)
                {
                    ImagePathHolder.squareImagePath = imagePath;

                    TextImageDialog squareCropFragment = new TextImageDialog();
                    squareCropFragment.resultListener = new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap result) {
                            addSticker(result);
                        }
                    };
                    squareCropFragment.show(getFragmentManager(),"square");

                }
                else
                {
                    ImagePathHolder.imagePath= imagePath;
                    currentBitmap = scaleToScreen(decodeRotatedBitmap(imagePath));
                    originalBitmap = currentBitmap;
                    Point point = computeFitSize(getActivity(),currentBitmap.getWidth(),currentBitmap.getHeight());
                    sizeBaseLayout.getLayoutParams().width=point.x;
                    sizeBaseLayout.getLayoutParams().height=point.y;
                    // Clears any earlier resource and background on the photo before showing the
                    // new bitmap.
                    photoView.setImageResource(0);
                    photoView.setBackgroundColor(Color.TRANSPARENT);
                    photoView.setImageBitmap(currentBitmap);
                    sizeBaseLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                return;
            }
            toast.setText("Image not available");
        }
        toast.show();
    }

}
