/*
 * Shows the app's saved images one per page in a ViewPager and lets the user swipe or use arrows,
 * share or delete the current image, or go back to the home screen. onCreateView loads the image
 * paths, builds the adapter and wires every button. The page listener and the arrow and delete
 * handlers all update the shared pageNumber, position and imagePaths fields and the "n / total"
 * counter. A banner ad is requested when the view is built, and if it fails the other ad network
 * is tried once.
 */
package com.example.textphotocollagemakaer.dialogs;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.example.textphotocollagemakaer.AdIds;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.adapter.FullscreenPagerAdapter;
import com.example.textphotocollagemakaer.utils.ImageFileLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own page transformer, so transformPage fades and shrinks pages as they slide, if the
 * pager has it registered.
 */
public class FullScreenImageFragment extends Fragment implements ViewPager.PageTransformer {
    private ViewPager viewPager;

    private FullscreenPagerAdapter pagerAdapter;


    /**
     * The adapter is built on this same list; it is replaced by the loader's list in onCreateView
     * and again after each successful delete.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * pageNumber and position are zero-based; position is what share and delete use.
     */
    int pageNumber, imageCount,position;
    TextView pageCounter;
    ImageView nextButton, previousButton,shareButton;
    ImageFileLoader fileLoader;
    /**
     * The page opened first; at 0 with three images the counter reads "1 / 3", previous is hidden
     * and next is shown.
     */
    int startIndex = 0;
    PageChangeListener pageListener;
    /**
     * Kept as a field so the delete handler can leave it null when it navigates home and show it
     * only otherwise.
     */
    Snackbar snackbar = null;




    /**
     * pageOffset is the page offset from the centre: 0 is centred, and -1 or 1 is one full page
     * off to either side.
     */
    @Override
    public void transformPage(View page, float pageOffset) {
        // Size is read per call because the translation is computed from the page's own
        // dimensions.
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        // Any page beyond one full width off centre is hidden; a NaN offset also lands here, since
        // !(NaN <= 1) is true.
        if (pageOffset < -1 || !(pageOffset <= 1)) {
            page.setAlpha(0);

        } else {
            final float MIN_SCALE = 0.85f;
            final float MIN_ALPHA = 0.5f;

            // Scale drops linearly with distance but never below 0.85, so offset 0.1 gives 0.9 and
            // offset 0.5 already gives 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(pageOffset));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (pageOffset < 0) {
                // Pulls the shrunken page back toward the centre; for a 1080x1920 page at scale
                // 0.9, horzMargin is 54 and vertMargin is 96, so the shift is 54 - 48 = 6 pixels.
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Maps scale 0.85..1 onto alpha 0.5..1; at scale 0.9 it gives 0.5 + (0.05 / 0.15) *
            // 0.5, about 0.67.
            float alphaFactor = MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA);
            page.setAlpha(alphaFactor);
        }
    }


    // A failed banner falls back to the other network once, so offline the requests stop there.
    boolean adFallbackTried;

    /**
     * Adds the AdMob banner to the container before it loads. A failure falls back to the Facebook
     * banner, unless AdMob was the fallback already.
     */
    public void loadAdMobBanner(final RelativeLayout container, final Context context, String adMobKey) {
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(adMobKey);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The container is made visible only in onAdLoaded, so a banner that fails never shows.
        container.addView(adView);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // The flag is shared with the Facebook path, so after one fallback neither network
                // requests again.
                if (!adFallbackTried) {
                    adFallbackTried = true;
                    loadFacebookBanner(container, context);
                }
            }

            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Returns true only if the file was removed. A null path throws from the File constructor and
     * is caught, so it also yields false.
     */
    public Boolean deleteFile(String strImgPath) {
        boolean deleted = false;
        try {
            File fileToDelete = new File(strImgPath);
            deleted = fileToDelete.delete();
        } catch (Exception ex) {
            deleted = false;
        }
        return deleted;
    }

    /**
     * Loads the Facebook banner into the container and shows the container once the ad arrives. An
     * error falls back to AdMob once.
     */
    public void loadFacebookBanner(final RelativeLayout container, final Context context) {
        try {
            // An exception while building or loading is swallowed below, so in that case no banner
            // appears and no fallback is tried.
            AdView adView = new AdView(context, AdIds.facebookBannerId.toString().trim(), AdSize.BANNER_HEIGHT_90);
            container.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if (!adFallbackTried) {
                        adFallbackTried = true;
                        loadAdMobBanner(container, context, AdIds.adMobBannerId);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            adView.loadAd();

        } catch (Exception excep) {

        }
    }


    /**
     * These calls only request finalization and collection; the runtime may ignore them.
     */
    public void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Returns the entry at the current position when position lies within 0..size-1 and null
     * otherwise, for example null for an empty list. Share and delete both resolve the current
     * image through it.
     */
    public String getCurrentImagePath(ArrayList<String> imageList) {
        for (int i = 0; i <= imageList.size() - 1; i++) {
            try {
                if (position == i) {
                    return imageList.get(position);
                }
            } catch (Exception ex) {
                break;
            }
        }
        return null;
    }

  /**
   * Sends the image through ACTION_SEND: straight to packageName when it is given, otherwise
   * through a chooser.
   */
  public    void shareImage(Context context, String imagePath, String packageName) {
        try {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/jpeg");
            // FileProvider needs an authority declared for this app; here it is the package name
            // plus ".provider", and the file must lie under that provider's configured paths.
            Uri imageUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider",
                    new File(imagePath));

            // Lets the receiving app read the content URI, which it could not open otherwise.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
            if (packageName != null) {
                share.setPackage(packageName);
                context.startActivity(share);

            } else {
                context.startActivity(
                        Intent.createChooser(share,
                                context.getString(R.string.share_using)));
            }

        } catch (ActivityNotFoundException e) {
            // Only a missing handler activity is caught; it is logged and the share is dropped.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.full_screen_image,
                container, false);
        // The banner is requested before any views are bound, using the layout's adView container.
        loadFacebookBanner((RelativeLayout) rootView.findViewById(R.id.adView), getActivity());
        pageCounter = (TextView) rootView.findViewById(R.id.textViewPagerCount);
        nextButton = (ImageView) rootView.findViewById(R.id.next_navigation);
        previousButton = (ImageView) rootView.findViewById(R.id.previous_nevigation);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        fileLoader = new ImageFileLoader(getActivity());

        pageListener = new PageChangeListener();
        // The listener is added before the adapter is set, so later page selections update the
        // counter and position.
        viewPager.addOnPageChangeListener(pageListener);
        imagePaths = fileLoader.getImagePaths();
        pagerAdapter = new FullscreenPagerAdapter(getActivity(), imagePaths);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startIndex);
        // imageCount records the count at load time; the delete handler reads it to tell whether
        // the removed image was the last one.
        imageCount = imagePaths.size();
        pageNumber = viewPager.getCurrentItem();
        pageCounter.setText(String.valueOf(pageNumber + 1)
                + " / " + String.valueOf(imageCount));
        // Arrows hide at the ends, so with one image both previous and next are hidden.
        if (pageNumber == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        if (pageNumber == imageCount - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        System.gc();


        ImageView backButton = (ImageView) rootView.findViewById(R.id.imgPagerBack);
        shareButton = (ImageView) rootView.findViewById(R.id.imgPagerShare);
        ImageView btnDelete = (ImageView) rootView.findViewById(R.id.imgPagerDelete);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment home = new HomeFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.replace(R.id.container, home, home.toString());
                // commitAllowingStateLoss lets the switch go through even if the activity has
                // already saved its state.
                ft.commitAllowingStateLoss();
            }
        });



        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null for the package opens the chooser rather than a fixed app.
                shareImage(getActivity(),getCurrentImagePath(imagePaths),null);
             }});



        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.MY_DIALOG);
                alert.setTitle("Alert");
                alert.setMessage("Are you sure want to delete Image");
                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A null path or a failed delete both fall through to the "not delete"
                        // snackbar.
                        if (deleteFile(getCurrentImagePath(imagePaths))) {
                            try {
                                if (pagerAdapter != null) {
                                    // The list is reloaded from disk and a fresh adapter is set
                                    // rather than removing one entry from the old list.
                                    imagePaths = fileLoader.getImagePaths();

                                    pagerAdapter = new FullscreenPagerAdapter(getActivity(), imagePaths);
                                    viewPager.setAdapter(pagerAdapter);
                                    // This still compares against the count from before the
                                    // delete, since imageCount is refreshed only below. With 4
                                    // images, deleting index 1 stays at index 1, which now shows
                                    // the former third image ("2 / 3"), while deleting index 3
                                    // steps back to index 2 ("3 / 3").
                                    if (position != (imageCount - 1)) {
                                        viewPager.setCurrentItem(position, true);
                                    } else {
                                        viewPager.setCurrentItem(--position, true);
                                    }

                                }
                            } catch (Exception e) {

                            }
                            pageNumber = viewPager.getCurrentItem();
                            imageCount = imagePaths.size();
                            pageCounter.setText(String.valueOf(pageNumber + 1)
                                    + " / " + String.valueOf(imagePaths.size()));
                            try {
                                // After the last image is deleted the viewer has nothing to show,
                                // so it returns home and leaves the snackbar null.
                                if (imagePaths.size() == 0) {
                                    snackbar = null;
                                    Fragment home = new HomeFragment();
                                    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                                    ft.replace(R.id.container, home, home.toString());
                                    ft.commitAllowingStateLoss();

                                } else {
                                    // v is the delete button from the outer click, so the snackbar
                                    // attaches to that view.
                                    snackbar = Snackbar.make(v,
                                            "Image Delete Successfully ",
                                            Snackbar.LENGTH_LONG);
                                }
                            } catch (Exception e) {


                            }
                        } else {
                            snackbar = Snackbar.make(v,
                                    "Image not delete ",
                                    Snackbar.LENGTH_LONG);

                        }
                        // The snackbar is null when the last image is gone and Home opens, so it
                        // is checked here rather than assumed to be set.
                        if (snackbar != null) {
                            snackbar.show();
                        }
                    }
                });
                alert.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            }
        });
        forceGarbageCollection();



        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves back only when not on the first page; the counter and arrows are then
                // refreshed from the pager's actual item.
                if ((pageNumber + 1) != 1)
                    viewPager.setCurrentItem(
                            viewPager.getCurrentItem() - 1, true);
                pageNumber = viewPager.getCurrentItem();
                pageCounter.setText(String.valueOf(pageNumber + 1) + " / "
                        + String.valueOf(imagePaths.size()));
                if ((pageNumber + 1) == 1) {
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (pageNumber == imagePaths.size() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves forward only when not on the last page; with 3 images, a click on page
                // index 2 does nothing but refresh.
                if (pageNumber != imagePaths.size() - 1)
                    viewPager.setCurrentItem(
                            viewPager.getCurrentItem() + 1, true);
                pageNumber = viewPager.getCurrentItem();
                pageCounter.setText(String.valueOf(pageNumber + 1) + " / "
                        + String.valueOf(imagePaths.size()));
                if ((pageNumber + 1) == 1)
                    previousButton.setVisibility(View.INVISIBLE);
                else
                    previousButton.setVisibility(View.VISIBLE);

                if (pageNumber == imagePaths.size() - 1)
                    nextButton.setVisibility(View.INVISIBLE);
                else
                    nextButton.setVisibility(View.VISIBLE);
            }
        });



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or the key listener never
        // receives the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP makes one Back press replace the fragment once;
                // returning true consumes the key so the activity does not also handle it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment home = new HomeFragment();
                    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    ft.replace(R.id.container, home, home.toString());
                    ft.commitAllowingStateLoss();
                    return true;
                } else {
                    return false;
                }

            }
        });

    }

    // Change Page
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int page) {
            // Runs on swipes and on setCurrentItem calls that change the page, so the arrow
            // handlers' own refresh repeats this work.
            pageNumber = page;
            pageCounter.setText(String.valueOf(pageNumber + 1) + " / "
                    + String.valueOf(imagePaths.size()));
            // Here position follows the selected page; share and delete resolve the current image
            // from it.
            position = pageNumber;
            if ((pageNumber + 1) == 1) {
                previousButton.setVisibility(View.INVISIBLE);
            } else {
                previousButton.setVisibility(View.VISIBLE);
            }
            if (pageNumber == imagePaths.size() - 1) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }

    }

}
