/*
 * Home screen that hosts a banner ad, a looping slideshow, an exit panel and a set of tool
 * buttons. Each tool button stores a mode number in targetMode, shows the loading spinner and asks
 * for read permission before it opens the system image picker. The picked image comes back through
 * onActivityResult, which turns the content Uri into a file path. openEditor then uses targetMode
 * to choose which editor fragment replaces the shared container. The permission callbacks either
 * resume the pick or open My Creations, or they send the user to the app settings page when access
 * is denied.
 */
package com.example.textphotocollagemakaer.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.AdIds;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.filter.CascadeFragment;
import com.example.textphotocollagemakaer.collage.ImagePickerFragment;
import com.example.textphotocollagemakaer.fragments.TextCollageFragment;
import com.example.textphotocollagemakaer.pip.PipFragment;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class HomeFragment extends Fragment {

    View rootView;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Built in onCreateView. The lifecycle methods check it for null because they can run when no
     * view has been created.
     */
    AnimationDrawable slideAnimation;
    /**
     * Shared between a button click and the later picker result. 0 is photo text, 1 is PiP, 2 is
     * text collage, 3 is cascade, 4 is fancy text and 5 is image edit. Any other value makes
     * openEditor return without navigating. It must be set before checkAndPickImage is called.
     */
    int targetMode = 0;
    /**
     * Null until setupExitDialog runs in onCreateView, so toggleExitAd can only be used after the
     * view exists.
     */
    RelativeLayout exitAdLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.home_fragment_class, container, false);
        // Starts hidden. Tool buttons show it, and the picker and permission callbacks hide it
        // again.
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        loadingIndicator.hide();
        final RelativeLayout banner = (RelativeLayout) rootView.findViewById(R.id.banner);
        // The ad view is created in code and added to the banner container. The banner is made
        // visible only in onAdLoaded, so a failed load leaves the container's visibility
        // unchanged.
        final AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AdIds.adMobBannerId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        banner.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                banner.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        setupRecyclerView();
        // Asks for read and write together with code 500. The answer is handled in the case 500
        // branch of onRequestPermissionsResult.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }
        // Each setup method looks up its view in rootView, and the click handlers use
        // loadingIndicator, so both must be assigned before these calls.
        setupCollageTextButton(rootView);
        setupFancyTextButton(rootView);
        setupPipButton(rootView);
        setupMyCreationButton(rootView);
        setupEffectButton(rootView);
        setupCascadeButton(rootView);
        setupFreeCollageButton(rootView);
        setupCollageButton(rootView);
        setupExitDialog();

        // Looping slideshow, started and stopped with the fragment
        slideAnimation = new AnimationDrawable();
        // Four frames at 2000 ms each give one full cycle of 8 seconds. setOneShot(false) restarts
        // the cycle from the first frame.
        slideAnimation.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.slide5), 2000);
        slideAnimation.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.slide3), 2000);
        slideAnimation.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.slide4), 2000);
        slideAnimation.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.slide1), 2000);
        slideAnimation.setOneShot(false);
        // Only attached here. It begins to play when onStart calls start().
        rootView.findViewById(R.id.slideshow).setBackground(slideAnimation);

        return rootView;
    }

    void setupCollageTextButton(View rootView) {
        RelativeLayout buttonPhotoText = (RelativeLayout) rootView.findViewById(R.id.buttonCollageText);
        buttonPhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingIndicator.show();
                // Mode 0 makes openEditor open PhotoTextFragment.
                targetMode = 0;
                checkAndPickImage();
            }
        });
    }

    void setupFancyTextButton(View rootView) {
        RelativeLayout buttonFancyText = (RelativeLayout) rootView.findViewById(R.id.buttonFancyText);
        buttonFancyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingIndicator.show();
                // Mode 4 makes openEditor open FancyTextFragment.
                targetMode = 4;
                checkAndPickImage();
            }
        });
    }

    void setupPipButton(View rootView) {
        RelativeLayout buttonPip = (RelativeLayout) rootView.findViewById(R.id.buttonPIP);
        buttonPip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingIndicator.show();
                // Mode 1 makes openEditor open PipFragment.
                targetMode = 1;
                checkAndPickImage();
            }
        });
    }

    void setupFreeCollageButton(View rootView) {
        RelativeLayout buttonFreeCollage = (RelativeLayout) rootView.findViewById(R.id.buttonFreeCollage);
        buttonFreeCollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingIndicator.show();
                // Mode 2 makes openEditor open TextCollageFragment.
                targetMode = 2;
                checkAndPickImage();
            }
        });
    }

    void setupCascadeButton(View rootView) {
        RelativeLayout buttonCascade = (RelativeLayout) rootView.findViewById(R.id.buttonCascade);
        buttonCascade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingIndicator.show();
                // Mode 3 makes openEditor open CascadeFragment.
                targetMode = 3;
                checkAndPickImage();
            }
        });
    }

    void setupExitDialog(){
        exitAdLayout = (RelativeLayout)rootView.findViewById(R.id.exitadlayout);
        RecyclerView listRecycler =(RecyclerView)rootView.findViewById(R.id.recyclerView);
        // The exit panel's list uses a three-column grid.
        listRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        Button cancelButton =(Button)rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only hides the panel and leaves the fragment as it is.
                exitAdLayout.setVisibility(View.GONE);
            }
        });
        Button exitButton =(Button)rootView.findViewById(R.id.exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launching the home screen as a new task sends the app to the background; the
                // activity is not finished.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    public void toggleExitAd(){
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the toggle then
        // shows the panel.
        exitAdLayout.setVisibility(exitAdLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void setupRecyclerView(){
        // The main list also uses a three-column grid.
        RecyclerView listRecycler =(RecyclerView)rootView.findViewById(R.id.recyclerView1);
        listRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    }


    public void pickImage(){
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 6 is the only code that onActivityResult handles.
        startActivityForResult(pickPhoto, 6);

    }


    public boolean hasStoragePermission() {
        // Returns true only if both are granted; if either is denied it returns false.
        int readResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }


    private void requestStoragePermission() {

        // onRequestPermissionsResult reads grantResults[0] as read and grantResults[1] as write,
        // so this array order must be kept.
        requestPermissions(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);

    }

    void setupMyCreationButton(View rootView){
        RelativeLayout buttonMyCreation = (RelativeLayout)rootView.findViewById(R.id.buttonMyCreation);
        buttonMyCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23, permissions are granted at install time, so the runtime check is
                // skipped. This uses request code 4, so a grant here opens the saved creations in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < 23 || getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The clicked view is passed in as the anchor for the Snackbar.
                    openMyCreations(v);
                }
                else {
                    if(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},4);
                    }else{
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},4);
                    }
                }
            }
        });
    }

    public void openAppSettings(){
        Intent intent = new Intent();
        // Opens the system details page for this app's own package, where the user can grant
        // permissions by hand.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public void openMyCreations(View v){

        try{
            // Saved creations are looked for in the "Text Fun" folder under the external storage
            // root.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File sdCard = new File(path + "/Text Fun/");
            // Short-circuit order matters here. A missing folder stops at isDirectory before
            // listFiles is called. A null from listFiles for other reasons throws, and the catch
            // below shows the same Snackbar.
            if (!sdCard.isDirectory() || !sdCard.exists()||sdCard.listFiles().length == 0) {
                Snackbar.make(v, "No Image Found", Snackbar.LENGTH_LONG).show();
            } else {
                FullScreenImageFragment fullScreenFragment = new FullScreenImageFragment();
                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                // The viewer replaces everything in the container. commitAllowingStateLoss lets
                // the commit happen even after the activity has saved its state.
                ft.replace(R.id.container, fullScreenFragment, fullScreenFragment.toString());
                ft.commitAllowingStateLoss();
            }
        }catch (Exception ex){
            Snackbar.make(v, "No Image Found", Snackbar.LENGTH_LONG).show();
        }

    }


    void checkAndPickImage() {

        // Below API 23 this goes straight to the picker, because runtime permission checks do not
        // exist there.
        if (Build.VERSION.SDK_INT < 23
                || getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        }
        else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Code 3 sends a grant back to pickImage, and targetMode keeps the mode the button
                // chose.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            }
        }
    }


    void setupEffectButton(View rootView){
        RelativeLayout buttonEffect = (RelativeLayout)rootView.findViewById(R.id.buttoneffect);
        buttonEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingIndicator.show();
                targetMode = 5;
                checkAndPickImage();
            }
        });
    }


    void setupCollageButton(View rootView){
        RelativeLayout buttonCollage = (RelativeLayout)rootView.findViewById(R.id.buttonCollage);
        buttonCollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collage skips the permission check and the system picker. It does not touch
                // targetMode or the spinner, and opens its own picker fragment instead.
                ImagePickerFragment pickerFragment = new ImagePickerFragment();
                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.replace(R.id.container, pickerFragment, pickerFragment.toString());
                ft.commitAllowingStateLoss();
            }
        });
    }


    /**
     * Rejects a path that does not exist ("File not found") or points to a zero-length file
     * ("Image not available"). One Toast is reused, with its text changed for the second case.
     * Both ImagePathHolder paths are set to the chosen file before the target fragment is created.
     */
    private void openEditor(String filePath) {
        // Sanity checkers and path setter
        File file = new File(filePath);
        // Made once with the not-found text. The zero-length case changes that text before it
        // shows the toast.
        Toast notFound = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);

        if (!file.exists()) {
            notFound.show();
            return;
        } else if (file.length() == 0) {
            notFound.setText("Image not available");
            notFound.show();
            return;
        }
        // Set before the mode is checked, so an unknown mode still leaves both holder paths
        // pointing at this file.
        ImagePathHolder.imagePath = filePath;
        ImagePathHolder.lastImagePath = filePath;


        Fragment editorFragment = null;
        // For example, the cascade button sets 3, so after a valid pick this chain reaches the
        // CascadeFragment branch.
        if (targetMode == 0)
        {
            editorFragment = new PhotoTextFragment();
        }
        else if (targetMode == 1)
        {
            editorFragment = new PipFragment();
        }
        else if(targetMode == 4){
            editorFragment = new FancyTextFragment();
        }
        else if(targetMode == 2){
            editorFragment = new TextCollageFragment();
        }
        else if(targetMode == 3){
            editorFragment = new CascadeFragment();
        }
        else if(targetMode == 5){
            editorFragment = new ImageEditFragment();
        }
        else {
            // Returning here leaves the current screen in place and shows no message.
            return;
        }



        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // The new fragment's toString() is used as its tag, so the tag differs for every instance.
        ft.replace(R.id.container, editorFragment, editorFragment.toString());
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's code 6 is handled; other codes are passed to super and nothing else
        // happens.
        switch (requestCode) {
            case 6:
                // A cancelled pick or a null Intent goes to the else branch.
                if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
                    try{
                        // The DATA column holds a file path, which openEditor needs in order to
                        // check and store the image.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        Cursor cursor = getActivity().getContentResolver().query(data.getData(),
                                filePathColumn, null, null, null);
                        String picturePath;
                        try {
                            // The return value of moveToFirst is ignored. An empty cursor makes
                            // getString throw, which the outer catch turns into the "Please try
                            // again" toast, and the finally block still closes the cursor.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        openEditor(picturePath);
                        // Every way out of this result calls loadingIndicator.hide(), to pair with
                        // the show() call each tool button made before the pick.
                        loadingIndicator.hide();
                    }
                    catch(Exception ex){
                        loadingIndicator.hide();
                        Log.d("DEBUG", "Ex  "+ex.toString());
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();


                    }
                }
                else {
                    loadingIndicator.hide();
                    Toast.makeText(getActivity(), "You haven't picked Image",Toast.LENGTH_LONG).show();
                }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Codes 3 (a tool button) and 4 (My Creation) are the single read permission request.
            // A grant continues straight to pickImage, or for code 4 to openMyCreations. A denial,
            // or an empty result, opens the app settings page.
            case 3:
            case 4:
                // grantResults can be empty when the request is interrupted, and that case falls
                // into the denial branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 4) openMyCreations(rootView); else pickImage();
                }
                else {
                    loadingIndicator.hide();
                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();
                    return;
                }
                        // A grant ends here. A denial has already returned above.
                        break;
            case 500:
                if (grantResults.length > 0) {
                    boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // The indices follow the order of the array in requestStoragePermission: 0 is
                    // read and 1 is write. A denial of either one opens the settings page.
                    boolean writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (!readGranted || !writeGranted) {
                        loadingIndicator.hide();
                       openAppSettings();
                    }
                }
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Plays the slideshow only while the fragment is visible.
        if(slideAnimation != null)
            slideAnimation.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the frames when the fragment is hidden, so the slideshow does not run in the
        // background.
        if(slideAnimation != null)
            slideAnimation.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops the slideshow again on destroy, in case it was started without a matching onStop.
        if(slideAnimation != null)
            slideAnimation.stop();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

}
