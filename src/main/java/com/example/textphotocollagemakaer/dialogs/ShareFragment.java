/*
 * Final screen of the save flow, built from the saved bitmap and its file path as passed to the
 * constructor. onCreateView shows the bitmap and wires the share and home buttons. onResume makes
 * the root view focusable and listens there for the back key. Both ways home go through goHome,
 * which replaces whatever is in R.id.container with a new HomeFragment.
 */
package com.example.textphotocollagemakaer.dialogs;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.textphotocollagemakaer.R;

/**
 * Shown after an editor saved its image: the saved bitmap, a button that shares the file, and a
 * button (and the back key) that goes back to HomeFragment.
 */
public class ShareFragment extends Fragment {
    Bitmap savedBitmap;
    String savedPath;

    public ShareFragment(Bitmap bitmap, String path) {
        savedBitmap = bitmap;
        savedPath = path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.share_fragment, container, false);
        ((ImageView) rootView.findViewById(R.id.imageShowSaved)).setImageBitmap(savedBitmap);
        rootView.findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same FileProvider share as My Creations.
                new FullScreenImageFragment().shareImage(getActivity(), savedPath, null);
            }
        });
        rootView.findViewById(R.id.buttonHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        return rootView;
    }

    /**
     * Builds a fresh HomeFragment each time and replaces the current screen without adding to the
     * back stack.
     */
    void goHome() {
        HomeFragment home = new HomeFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // Tagged with the new fragment's own toString().
        ft.replace(R.id.container, home, home.toString());
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, though that saved state will not include it.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused for its key listener to receive keys; this
        // is redone on every resume because focus may have moved while paused.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the release of Back and consumes it; every other key and action
                // returns false and goes on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    goHome();
                    return true;
                }
                return false;
            }
        });
    }
}
