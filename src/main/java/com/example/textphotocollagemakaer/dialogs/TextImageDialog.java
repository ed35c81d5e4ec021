/*
 * Builds an image of a word by using each letter's bitmap as a mask over a photo, one letter at a
 * time, and hands the finished strip to resultListener. onCreateView loads a starting photo and
 * shows a text panel, and setupTextInput turns the confirmed text into letterBitmaps through
 * buildLetterBitmaps. Each tap on doneLayout captures saveLayout with the letter overlay removed,
 * masks the capture with the current letter via cutOutBitmap, and joins it onto resultBitmap with
 * appendBitmap, adding blank tiles where spaceIndexes records spaces. letterIndex, spaceCursor,
 * frameBitmap and resultBitmap are shared state that those taps advance, and the tap on the last
 * letter caps the width and dismisses. Photos come from the gallery through a permission flow, and
 * a banner ad loads with one fallback between two ad networks.
 */
package com.example.textphotocollagemakaer.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.textphotocollagemakaer.AdIds;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.utils.BitmapCallback;
import com.example.textphotocollagemakaer.utils.CharacterBitmaps;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;
import com.example.textphotocollagemakaer.utils.ImageTouchListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Full-screen DialogFragment (see onStart) whose state lives in fields so that click handlers and
 * lifecycle callbacks can share it; it must be attached to an AppCompatActivity, because
 * getDisplayMetrics casts to one.
 */
public class TextImageDialog extends DialogFragment {

    ImageView previewView;
    /**
     * Overlay that shows the current letter above the photo; it is cleared before each capture so
     * the snapshot holds only the photo.
     */
    ImageView transparentView;
    /**
     * Container whose pixels captureLayout records; its layout params are set to the current
     * letter's bitmap size so the capture and the mask line up.
     */
    RelativeLayout saveLayout;
    /**
     * Bitmap the photo is scaled against in setPhotoFromPath; it starts as the a_pink drawable and
     * becomes the current letter once Done taps begin.
     */
    Bitmap frameBitmap;
    /**
     * Photo already scaled by scaleToFit; it is put back into previewView for each following
     * letter, so later letters mask the same photo unless a new one is picked.
     */
    Bitmap photoBitmap;

    RelativeLayout doneLayout;
    /**
     * Strip built so far; it is null until the first Done tap and is reset to null in bindViews.
     */
    Bitmap resultBitmap;


    /**
     * Positions in the typed text where whitespace was found, in increasing order; they are
     * consumed in that order through spaceCursor.
     */
    ArrayList<Integer> spaceIndexes= new ArrayList<>();

    /**
     * Receives the finished strip; it must be set by the caller before the last letter, or the
     * finish step lands in its catch and shows the retry toast.
     */
    public BitmapCallback resultListener = null;


    String inputText=null;
    /**
     * Number of non-whitespace characters, that is, letter tiles to produce; the Done tap that
     * makes letterIndex reach it is the finishing one.
     */
    int letterCount=0;
    /**
     * Index of the next spaceIndexes entry still to be turned into a blank tile.
     */
    int spaceCursor=0;
    ArrayList<Bitmap> letterBitmaps =new ArrayList<>();
    /**
     * Index into letterBitmaps of the letter currently shown; it counts letters only, not spaces.
     */
    int letterIndex=0;

    /**
     * Display width in pixels, set at the end of onCreateView; the finish step doubles this field
     * in place to get its width cap.
     */
    int screenWidth;


    LinearLayout editTextLayout;
    TextView textPreview;

    LinearLayout bottomLayout;



    /**
     * Returns a new mask-sized bitmap holding source with the mask's opaque areas removed. DST_OUT
     * keeps destination pixels scaled by one minus the mask's alpha, so opaque mask pixels turn
     * transparent and transparent ones keep the source. Both bitmaps are drawn at the top-left
     * corner, so any part of source beyond the mask's size is cropped away.
     */
    private Bitmap cutOutBitmap(Bitmap source, Bitmap mask) {
        Bitmap output = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); // Punch the mask out of the source

        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);

        paint.setXfermode(null); // Reset XferMode
        return output;
    }


    /**
     * Splits text into one CharacterBitmaps bitmap per non-whitespace character and records
     * whitespace positions in spaceIndexes; for "ab cd" it yields four bitmaps and adds 2 to
     * spaceIndexes. Only letterBitmaps is cleared here, so spaceIndexes, letterIndex and
     * spaceCursor keep earlier values. Any exception, such as get(0) on text with no letters, is
     * swallowed, and fields already assigned stay as set.
     */
    private void buildLetterBitmaps(String text) {
        try {
            letterBitmaps.clear();
            for (int i = 0; i < text.length(); i++) {
                if (Character.isWhitespace(text.charAt(i))) {
                    spaceIndexes.add(i);
                } else {
                    letterBitmaps.add(CharacterBitmaps.getCharacterBitmap(getActivity(), text.charAt(i)));
                }
            }

            // letterCount is set before the view updates, so it holds even when they throw, as on
            // the call from onCreateView, which runs before transparentView and saveLayout are
            // looked up.
            letterCount = letterBitmaps.size();
            transparentView.setImageBitmap(letterBitmaps.get(0));
            // The capture area takes the first letter's pixel size, so captureLayout yields a
            // bitmap matching the mask later used in cutOutBitmap.
            saveLayout.getLayoutParams().width = letterBitmaps.get(0).getWidth();
            saveLayout.getLayoutParams().height = letterBitmaps.get(0).getHeight();

        } catch (Exception e) {

        }
    }

    /**
     * Renders the layout at its current size into a new ARGB bitmap; the layout must already be
     * laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    public static Bitmap captureLayout(RelativeLayout layout) {
        Bitmap bitmap = Bitmap.createBitmap(
                layout.getWidth(),
                layout.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);

        // Draw any background first
        Drawable bgDrawable = layout.getBackground();
        // A layout without a background gets a white fill, so its transparent areas come out white
        // in the capture.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        // Then draw all views
        layout.draw(canvas);

        return bitmap;
    }


    /**
     * Reads the full display metrics from the activity's default display; a context that is not an
     * AppCompatActivity makes the cast throw ClassCastException.
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        AppCompatActivity activity = (AppCompatActivity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Asks for both storage permissions under request code 10, which onRequestPermissionsResult
     * handles.
     */
    private void requestStoragePermission() {
        requestPermissions(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                10
        );
    }


    // A failed banner falls back to the other network once, so offline the requests stop there.
    boolean adFallbackTried;

    /**
     * Adds a smart banner for adMobId to adHolder and starts loading it; the holder becomes
     * visible only when an ad loads. Each call adds a new view to adHolder and removes no earlier
     * banner.
     */
    public void loadAdMobBanner(final RelativeLayout adHolder, final Context context, final String adMobId) {


        com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(context);
        mAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        mAdView.setAdUnitId(adMobId);
        final com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adHolder.addView(mAdView);

        // The onAdFailedToLoad override switches to the Facebook banner unless that was the
        // fallback already, and the onAdLoaded override shows the holder.
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {

                if (!adFallbackTried) {
                    adFallbackTried = true;
                    loadFacebookBanner(adHolder, context);
                }

            }

            @Override
            public void onAdLoaded() {

                adHolder.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }


    /**
     * Loads the photo at path with EXIF rotation, scales it against frameBitmap (a_pink or the
     * letter currently shown), and shows it in previewView. A path that yields no bitmap makes
     * scaleToFit throw, which onActivityResult turns into the retry toast.
     */
    void setPhotoFromPath(String path) {
        photoBitmap = loadOrientedBitmap(path);
        if (frameBitmap == null) {
            frameBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.a_pink);
        }

        photoBitmap = scaleToFit(photoBitmap, frameBitmap);
        previewView.setImageBitmap(photoBitmap);


        Point sizeInPixel = computePreviewSize(getActivity(), frameBitmap.getWidth(), frameBitmap.getHeight());

        saveLayout.getLayoutParams().width = sizeInPixel.x;
        saveLayout.getLayoutParams().height = sizeInPixel.y;
        // These last two assignments replace the computed preview size, so saveLayout ends at
        // exactly the frame bitmap's pixel size, matching the mask the next capture uses.
        saveLayout.getLayoutParams().height = frameBitmap.getHeight();
        saveLayout.getLayoutParams().width = frameBitmap.getWidth();
    }


    /**
     * True only when both read and write storage are granted; onCreateView uses it to decide
     * whether to ask.
     */
    public boolean hasStoragePermission() {
        int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return readPermission == PackageManager.PERMISSION_GRANTED
                && writePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds a Facebook banner of height 90 to adHolder and loads it; the holder is shown on load,
     * and on error AdMob is tried once through the shared adFallbackTried flag. Exceptions during
     * setup are swallowed, leaving no banner.
     */
    public void loadFacebookBanner(final RelativeLayout adHolder, final Context context) {

        try {


            AdView adView = new AdView(context, AdIds.facebookBannerId.toString().trim(), AdSize.BANNER_HEIGHT_90);
            adHolder.addView(adView);

            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                    if (!adFallbackTried) {
                        adFallbackTried = true;
                        loadAdMobBanner(adHolder, context, AdIds.adMobBannerId);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {


                    adHolder.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

            };
            adView.setAdListener(adListener);

            adView.loadAd();

        } catch (Exception e) {

        }
    }

    /**
     * Decodes the file as ARGB_8888 and rotates it by its EXIF orientation. It returns null when
     * the file is missing, empty (with an "Image not found" toast) or undecodable, or when an
     * outer step throws. A 4000x3000 photo tagged ROTATE_90 comes back as 3000x4000.
     */
    public Bitmap loadOrientedBitmap(String selectedImagePath) {
        Bitmap selectedBitmap = null;

        try {
            File currentImageFile = new File(selectedImagePath);
            if (currentImageFile.exists()) {
                if (currentImageFile.length() == 0) {
                    Toast.makeText(getActivity(), "Image not found", Toast.LENGTH_SHORT).show();
                } else {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try (FileInputStream in = new FileInputStream(currentImageFile)) {
                        selectedBitmap = BitmapFactory.decodeStream(in, null, bitmapOptions);
                    }
                    try {
                        ExifInterface exif = new ExifInterface(selectedImagePath);
                        int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        Log.d("EXIF", "Exif: " + orient);
                        // Only the three pure rotations change the matrix; other orientation
                        // values, mirrored ones included, leave it as identity.
                        Matrix matrix = new Matrix();
                        if (orient == ExifInterface.ORIENTATION_ROTATE_90) {
                            matrix.postRotate(90);
                            Log.d("EXIF", "Exif: " + orient);
                        } else if (orient == ExifInterface.ORIENTATION_ROTATE_180) {
                            matrix.postRotate(180);
                            Log.d("EXIF", "Exif: " + orient);
                        } else if (orient == ExifInterface.ORIENTATION_ROTATE_270) {
                            matrix.postRotate(270);
                            Log.d("EXIF", "Exif: " + orient);
                        }
                        // If decoding returned null, this line throws inside the inner try, the
                        // stack trace is printed, and null is returned.
                        selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }
            return selectedBitmap;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

    }


    /**
     * Fits a box of the given aspect ratio to the screen. It takes the full screen width first,
     * then, if that is taller than the screen height minus three action-bar heights, shrinks to
     * that height at the same ratio. A 500x1000 frame on a 1080x1920 screen with a 168 px bar
     * needs 2160 > 1416, giving 708x1416, while a 500x500 frame gives 1080x1080. If the theme
     * lacks actionBarSize, the result is 0x0.
     */
    public Point computePreviewSize(Context context, float photoWidth, float photoHeight) {

        float aspectRatio = photoWidth / photoHeight;
        DisplayMetrics metrics = getDisplayMetrics(context);
        // This local is separate from the screenWidth field used by the finish step.
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        TypedValue tv = new TypedValue();
        float calculatedWidth = 0;
        float calculatedHeight = 0;

        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            calculatedWidth = screenWidth;
            calculatedHeight = calculatedWidth / aspectRatio;

            float maxHeight = screenHeight - (actionBarHeight * 3.0f);

            if (calculatedHeight > maxHeight) {

                calculatedHeight = maxHeight;
                calculatedWidth = calculatedHeight * aspectRatio;
            }
        }

        return new Point((int) calculatedWidth, (int) calculatedHeight);
    }

    /**
     * Looks up the preview views, resets resultBitmap and wires the Done and close buttons; it
     * must run before anything uses previewView or doneLayout.
     */
    void bindViews(View view) {

        textPreview = view.findViewById(R.id.textShowSetImage);

        resultBitmap = null;

        previewView = view.findViewById(R.id.imageView1SetImage);
        doneLayout = view.findViewById(R.id.imageDoneSetImageText);
        previewView.setOnTouchListener(new ImageTouchListener());


        // Cuts the current letter out of the photo, appends it to the result and moves on to the next letter
        doneLayout.setOnClickListener(new View.OnClickListener()

                                      {
                                          @Override
                                          public void onClick(View view) {

                                              // The letter overlay is removed before capturing so
                                              // the snapshot holds only the photo as currently
                                              // shown; the letter is applied afterwards as a mask.
                                              transparentView.setBackgroundResource(0);
                                              transparentView.setImageBitmap(null);
                                              Bitmap saveBitmap = captureLayout(saveLayout);
                                              // frameBitmap becomes the letter just captured;
                                              // cutOutBitmap sizes its output to it, which matches
                                              // the capture because saveLayout was sized to this
                                              // letter.
                                              frameBitmap = letterBitmaps.get(letterIndex);
                                              saveBitmap = cutOutBitmap(saveBitmap, frameBitmap);


                                              transparentView.setBackgroundResource(0);
                                              transparentView.setImageBitmap(null);
                                              previewView.setImageBitmap(null);
                                              // Each processed letter is joined to the right of
                                              // everything built so far. The result starts empty,
                                              // so the first letter is the leftmost tile.
                                              resultBitmap = resultBitmap == null ? saveBitmap : appendBitmap(resultBitmap, saveBitmap);


                                              // letterIndex now names the next letter; the branch
                                              // below runs while it is below letterCount,
                                              // otherwise this tap finished the last letter.
                                              letterIndex = letterIndex + 1;
                                              if (letterBitmaps != null && letterBitmaps.size() >= 0 && letterCount > letterIndex) {

                                                  frameBitmap = letterBitmaps.get(letterIndex);
                                                  Point sizeInPixel = computePreviewSize(getActivity(), letterBitmaps.get(letterIndex).getWidth(), letterBitmaps.get(letterIndex).getHeight());

                                                  saveLayout.getLayoutParams().width = sizeInPixel.x;
                                                  saveLayout.getLayoutParams().height = sizeInPixel.y;
                                                  // As in setPhotoFromPath, the last two assignments
                                                  // leave saveLayout at the next letter's exact pixel
                                                  // size, so the next capture matches its mask.
                                                  saveLayout.getLayoutParams().height = letterBitmaps.get(letterIndex).getHeight();
                                                  saveLayout.getLayoutParams().width = letterBitmaps.get(letterIndex).getWidth();

                                                  transparentView.setImageBitmap(letterBitmaps.get(letterIndex));
                                                  // The photo already scaled earlier is shown again;
                                                  // it is not rescaled to the new letter's size.
                                                  previewView.setImageBitmap(photoBitmap);

                                                  // spaceIndexes holds positions in the typed text,
                                                  // and letterIndex counts letters only, so a space's
                                                  // position is letterIndex plus the spaces already
                                                  // placed. For "ab cd ef", spaceIndexes is [2, 5]:
                                                  // blanks go before "c" and before "e". Spaces in a
                                                  // row each add a blank before the same letter.
                                                  int spaceCount = spaceIndexes.size();
                                                  while (spaceCount > spaceCursor) {
                                                      int spacePosition = spaceIndexes.get(spaceCursor);
                                                      if (spacePosition == letterIndex + spaceCursor) {
                                                          spaceCursor = spaceCursor + 1;
                                                          // appendBitmap takes the blank tile's height as the
                                                          // new strip height.
                                                          resultBitmap = appendBitmap(resultBitmap,
                                                                  BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.blank_image));
                                                      } else {
                                                          break;
                                                      }

                                                  }

                                              } else {
                                                  try {

                                                      Toast.makeText(getActivity(), "Finish", Toast.LENGTH_SHORT).show();
                                                      int width = resultBitmap.getWidth();
                                                      // The field itself is doubled, so the cap is twice
                                                      // the display width: on a 1080 px screen a 3000x400
                                                      // strip becomes 2160x400. Only the width is scaled,
                                                      // so wider strips are squeezed horizontally, and
                                                      // each later pass through this branch doubles the
                                                      // field again.
                                                      screenWidth = screenWidth * 2;
                                                      if (width > screenWidth) {


                                                          resultBitmap = Bitmap.createScaledBitmap(resultBitmap, screenWidth, resultBitmap.getHeight(), true);
                                                      }
                                                      // Any exception here, a null resultListener
                                                      // included, shows the retry toast and leaves the
                                                      // dialog open.
                                                      resultListener.onBitmapReady(resultBitmap);
                                                      dismiss();
                                                  } catch (Exception e) {
                                                      Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_SHORT).show();
                                                  }


                                              }

                                          }
                                      }

        );


        // Closes the dialog without delivering a result.
        ImageView closeButton = view.findViewById(R.id.imageBackSetImageText);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Opens the gallery from bottomLayout, asking for read storage first on API 23 and later. Both
     * permission branches use request code 30, whose result handler opens the gallery when the
     * permission is granted.
     */
    void setupPickButton(View view) {

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below API 23 permissions are granted at install time, and
                // Activity.checkSelfPermission exists only from 23.
                if (Build.VERSION.SDK_INT < 23) {
                    openGallery();
                    return;
                }

                if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 30);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 30);

                    }
                }
            }
        });

    }


    /**
     * Returns a new bitmap with bitmap2 placed right of bitmap1: the width is their sum and the
     * height is bitmap2's alone. 300x400 plus 200x500 gives 500x500 with transparent space under
     * the first part, while a shorter bitmap2 crops bitmap1 at the bottom. It returns null if
     * anything throws, such as a null argument.
     */
    public Bitmap appendBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap bitmap = null;
        try {

            bitmap = Bitmap.createBitmap(bitmap1.getWidth() + bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap1, 0f, 0f, null);
            canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0f, null);

        } catch (Exception e1) {

        }
        return bitmap;
    }

    /**
     * Handles the gallery pick from openGallery (request code 20) by resolving the returned URI to
     * a file path through the MediaStore DATA column and passing it to setPhotoFromPath. A missing
     * cursor or column, or a failed load, ends in the retry toast; a cancelled pick shows "You
     * haven't picked Image".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 20) {
            if (requestCode == 20 && resultCode == AppCompatActivity.RESULT_OK && data != null) {
                try {
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getActivity().getContentResolver().query(data.getData(), filePath,
                            null, null, null);
                    String picturePath;
                    try {
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        picturePath = c.getString(columnIndex);
                    } finally {
                        // Closed in finally so the cursor is released even when reading the column
                        // throws.
                        c.close();
                    }
                    Log.d("PickedImage", "Path  " + picturePath);
                    setPhotoFromPath(picturePath);

                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must run before the dialog is created, which happens after onCreate; LOMO is
        // the dialog theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LOMO);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: bindViews must precede the previewView use below, and screenWidth is
        // read last for the finish step. The default text "ab" is split before transparentView and
        // saveLayout are found, so only its letter list and count take effect now; the text
        // panel's Done or Cancel builds the list again.
        View settingsView = inflater.inflate(R.layout.text_image_set, container, false);
        loadFacebookBanner((RelativeLayout) settingsView.findViewById(R.id.adView), getActivity());
        editTextLayout = settingsView.findViewById(R.id.relativeShowEditText);
        inputText = "ab";
        buildLetterBitmaps(inputText);

        if (!hasStoragePermission()) {
            requestStoragePermission();
        }

        bindViews(settingsView);

        saveLayout = settingsView.findViewById(R.id.saveLayoutSetImage);
        transparentView = settingsView.findViewById(R.id.relativeShowTransprentImage);
        bottomLayout = settingsView.findViewById(R.id.botom);

        // The starting photo comes from the path stored in ImagePathHolder. It is scaled to the
        // default a_pink frame below. A path that gives no photo leaves the preview empty until
        // one is picked.
        photoBitmap = loadOrientedBitmap(ImagePathHolder.squareImagePath);


        // The overlay shows a_pink until text is confirmed, when buildLetterBitmaps replaces it
        // with the first letter.
        frameBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.a_pink);
        transparentView.setImageBitmap(frameBitmap);
        photoBitmap = photoBitmap == null ? null : scaleToFit(photoBitmap, frameBitmap);
        previewView.setImageBitmap(photoBitmap);

        Point sizeInPixel = computePreviewSize(getActivity(), frameBitmap.getWidth(), frameBitmap.getHeight());


        saveLayout.getLayoutParams().width = sizeInPixel.x;
        saveLayout.getLayoutParams().height = sizeInPixel.y;
        // As in setPhotoFromPath, saveLayout ends at the frame's exact pixel size.
        saveLayout.getLayoutParams().height = frameBitmap.getHeight();
        saveLayout.getLayoutParams().width = frameBitmap.getWidth();
        setupPickButton(settingsView);
        setupTextInput(settingsView);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        return settingsView;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismiss();
        dismissAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 10:
                if (grantResults.length > 0) {

                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readPermission && writePermission) {
                    } else openAppSettings();
                }
                break;

            case 30:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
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
        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isBack = false;
                // Only the release of the back key is consumed; other keys return false and pass
                // on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    editTextLayout.setVisibility(View.GONE);
                    dismiss();
                    dismissAllowingStateLoss();
                    isBack = true;

                }
                return isBack;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to full screen; this is done in onStart because the
            // window exists only once the dialog has been created.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }


    public void openGallery() {
        // Request code 20 is matched in onActivityResult.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, 20);
    }

    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's details page in system settings, where denied permissions can be
        // granted.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Scales sourceImage at its own aspect ratio against newImage's size: a source no wider but
     * taller than the target is fit to the target height, and anything else to the target width.
     * On a 500x500 frame, 400x1200 becomes 166x500, 4000x3000 becomes 500x375, and 600x1200 takes
     * the width branch and becomes 500x1000, taller than the frame. Sizes are truncated to int and
     * filtering is off.
     */
    public Bitmap scaleToFit(Bitmap sourceImage, Bitmap newImage) {
        float fullImageWidth = (float) sourceImage.getWidth();
        float fullImageHeight = (float) sourceImage.getHeight();
        float partialImageWidth = (float) newImage.getWidth();
        float partialImageHeight = (float) newImage.getHeight();

        float fullImageRatio = fullImageWidth / fullImageHeight;
        float fullImageInvertRatio = fullImageHeight / fullImageWidth;

        float newWidth = 0;
        float newHeight = 0;

        if (fullImageWidth <= partialImageWidth && fullImageHeight > partialImageHeight) {
            newHeight = partialImageHeight;
            newWidth = partialImageHeight * fullImageRatio;
        } else {
            newWidth = partialImageWidth;
            newHeight = partialImageWidth * fullImageInvertRatio;
        }

        return Bitmap.createScaledBitmap(sourceImage, (int) newWidth, (int) newHeight, false);
    }


    /**
     * Shows the text panel and wires its buttons. Done trims the input and, if it is not empty,
     * builds letter tiles from it, while Cancel falls back to "ab". Both hide the keyboard using
     * the clicked button's window token.
     */
    public void setupTextInput(View view) {
        editTextLayout.setVisibility(View.VISIBLE);
        final EditText editText = (EditText) view.findViewById(R.id.editText);

        final Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
        Button buttonDone = (Button) view.findViewById(R.id.buttonDone);


        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leading and trailing spaces are trimmed first, so they produce no blank tiles.
                inputText = editText.getText().toString().trim();
                if (inputText != null && !inputText.equalsIgnoreCase("")) {

                    doneLayout.setVisibility(View.VISIBLE);
                    editTextLayout.setVisibility(View.GONE);
                    buildLetterBitmaps(inputText);
                    textPreview.setText("Your Text : "+inputText);
                } else {
                    editText.setError("Field is blank");
                    Toast.makeText(getActivity(), "field is blank", Toast.LENGTH_SHORT).show();
                    // INVISIBLE hides the Done control but keeps its space in the layout until
                    // valid text is entered.
                    doneLayout.setVisibility(View.INVISIBLE);
                }

                if (view != null) {
                    InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Cancel uses the same default text as onCreateView, and now that the views are
                // bound it also shows the first letter and sizes saveLayout.
                buildLetterBitmaps("ab");
                doneLayout.setVisibility(View.VISIBLE);
                textPreview.setText("Your Text : ab");
                editTextLayout.setVisibility(View.GONE);
                if (view != null) {
                    InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }


            }
        });


    }


}
