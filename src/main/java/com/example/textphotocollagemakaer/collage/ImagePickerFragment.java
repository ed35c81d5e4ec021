/*
 * Lets the user pick a gallery image and routes it to an editing screen or a collage screen. Each
 * of the two tappable layouts records a target in pickTarget, shows the loading indicator and
 * starts the permission check. Once read access is granted, either at once or through the request
 * code 3 callback, the system picker opens under request code 6. onActivityResult turns the
 * returned content URI into a file path through MediaStore, hides the indicator and passes the
 * path to showImage, which checks the file and replaces the container fragment. Storage
 * permissions are also requested on view creation under code 500, and releasing the back key,
 * handled from onResume, swaps in HomeFragment.
 */
package com.example.textphotocollagemakaer.collage;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.dialogs.HomeFragment;
import com.example.textphotocollagemakaer.dialogs.ImageEditFragment;
import com.example.textphotocollagemakaer.utils.ImagePathHolder;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class ImagePickerFragment extends Fragment {

    /**
     * Shown when a pick starts and hidden on the result, failure and denial paths; it is assigned
     * in onCreateView, so the click handlers depend on the view having been created.
     */
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Set by a click listener before the picker launches and read later by showImage: 1 opens
     * ImageEditFragment, while 2 or any other value opens CollageFragment.
     */
    int pickTarget = 1;

    // stores the picked path and opens the editor or the collage screen
    private void showImage(String imageName) {

        File file = new File(imageName);
        Fragment fragment;
        // The toast is built up front with the missing-file message; only the zero-length branch
        // rewrites its text, and the success branch returns before the toast is shown.
        Toast toast = Toast.makeText(getActivity(), "File not found", Toast.LENGTH_SHORT);
        if (file.exists()) {

            long length = file.length();

            // A file that exists but has length 0 is rejected with "Image not available" instead
            // of being passed on.
            if (length != 0) {
                // The path is handed on through static ImagePathHolder fields rather than fragment
                // arguments, and both fields get the same value.
                ImagePathHolder.imagePath = imageName;
                ImagePathHolder.selectedPath = imageName;
                if (pickTarget == 1) {
                    fragment = new ImageEditFragment();
                } else if (pickTarget == 2) {
                    fragment = new CollageFragment();
                } else {
                    fragment = new CollageFragment();
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                transaction.replace(R.id.container, fragment, fragment.toString());
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state, where a plain commit would throw; this can happen because the
                // method runs from onActivityResult.
                transaction.commitAllowingStateLoss();
                return;
            } else {
                toast.setText("Image not available");
            }
        }
        toast.show();
    }

    private void requestStoragePermission() {

        // Read and write are asked for together under code 500, and onRequestPermissionsResult
        // reads the two answers in this same order.
        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
    }

    public boolean hasStoragePermissions() {

        // True only when both permissions are granted; if either is missing, onCreateView asks for
        // both.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    void setupClickListeners(View view) {

        RelativeLayout relativeCollegeFrame=view.findViewById(R.id.relativeCollegeFrame);
         RelativeLayout relativeCollegeSingle=view.findViewById(R.id.relativeCollegeCollegePic1);
        // This layout sets target 1, so a successful pick opens the editor; the other layout sets
        // 2 for the collage screen.
        relativeCollegeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadingIndicator.show();
                pickTarget = 1;
                pickImageWithPermission();
            }
        });
        relativeCollegeSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pickTarget = 2;
                loadingIndicator.show();
                pickImageWithPermission();
            }
        });
    }

    public void pickImage() {
        // Request code 6 ties the picker's result to the case 6 branch of onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 6);
    }

    public void openAppSettings() {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package-scheme URI points the settings screen at this app's own details page.
        final Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    void pickImageWithPermission() {

        // Below API 23, permissions are granted at install time, so the picker opens at once;
        // otherwise only read access is checked, and the request goes out under code 3 whether or
        // not a rationale should be shown.
        if (Build.VERSION.SDK_INT < 23) {
            pickImage();
        } else if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6: {
                // A cancelled pick or missing data falls to the else branch, which hides the
                // indicator and tells the user nothing was picked.
                if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        // The DATA column holds the file path that showImage checks on disk.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(data.getData(), proj, null, null, null);
                        String string;
                        try {
                            // Only the first row is read; any exception from the query or the read
                            // is caught below, which hides the indicator and asks the user to try
                            // again.
                            cursor.moveToFirst();
                            string = cursor.getString(cursor.getColumnIndex(proj[0]));
                        } finally {
                            cursor.close();
                        }
                        // The indicator is hidden before showImage, so it stops whether or not the
                        // file check succeeds.
                        loadingIndicator.hide();
                        showImage(string);
                    } catch (Exception ex) {
                        loadingIndicator.hide();
                        Log.d("DEBUG", "Ex  " + ex.toString());
                        Toast.makeText(getActivity(), "Please try again....", Toast.LENGTH_LONG).show();

                    }
                    break;
                } else {
                    loadingIndicator.hide();
                    Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frame_home_fragment, container, false);
        if (!hasStoragePermissions()) {
            requestStoragePermission();
        }
        loadingIndicator = view.findViewById(R.id.avi);
        loadingIndicator.hide();
        setupClickListeners(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // Code 3 comes from pickImageWithPermission: a grant continues straight to the
                // picker, while an empty or denied result opens app settings so the user can grant
                // access there.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    loadingIndicator.hide();
                    openAppSettings();
                    Toast.makeText(getActivity(), "Permission is required for app", Toast.LENGTH_LONG).show();


                }


                return;
            }case 500: {
                boolean readAccess = false;
                boolean writeAccess = false;
                // Code 500 comes from onCreateView: index 0 is read and index 1 is write, matching
                // the request order, and a denial of either opens app settings; an empty result
                // does nothing.
                if (grantResults.length > 0) {
                    readAccess = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    writeAccess = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (!readAccess || !writeAccess) {
                        loadingIndicator.hide();
                        openAppSettings();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused for its key listener to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of the back key is consumed, replacing this fragment with
                // HomeFragment; other keys and the press itself return false so normal handling
                // continues.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Fragment fragment = new HomeFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        transaction.replace(R.id.container, fragment, fragment.toString());
                        transaction.commitAllowingStateLoss();
                        return true;
                    }

                    return false;
                }
                return false;
            }
        });
    }
}
