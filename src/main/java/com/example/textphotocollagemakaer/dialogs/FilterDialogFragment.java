/*
 * Lets the user pick one of fifteen image effects for a bitmap passed to the constructor.
 * onCreateView scales that bitmap down once, asks ServiceFactory for each effect type in turn and
 * adds one square preview per effect to the layoutFilters row. Each preview's click handler runs
 * its own effect on the full-size bitmap and then closes the dialog.
 */
package com.example.textphotocollagemakaer.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.filter.ServiceFactory;
import com.example.textphotocollagemakaer.utils.BitmapCallback;

import editor.photo.com.imagefilter.ImageFilter;

/**
 * Shows the effects of ServiceFactory, types 0 to 14, each previewed on a small copy of the
 * bitmap. A tap hands that effect on the whole bitmap to listener and closes the dialog.
 */
public class FilterDialogFragment extends DialogFragment {
    /**
     * Number of effect types asked of ServiceFactory; the loop covers types 0 to FILTER_COUNT - 1.
     */
    static final int FILTER_COUNT = 15;

    /**
     * Set by the opener; when it is null, a tap still closes the dialog but the filtered bitmap
     * goes nowhere.
     */
    public BitmapCallback listener;
    Bitmap sourceBitmap;

    public FilterDialogFragment(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.filter_dialog, container, false);
        LinearLayout filterRow = (LinearLayout) rootView.findViewById(R.id.layoutFilters);
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        // The thumbnail side is 96 dp in pixels, so 192 at density 2.0, and the longer side is
        // scaled to it but never enlarged: a 1920x1080 bitmap gets scale 0.1 and a 192x108
        // thumbnail, while a 100x50 one keeps scale 1. Math.max(1, ...) keeps a very thin bitmap
        // from rounding to a zero-pixel side.
        float scale = Math.min(1f, (float) size / Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(sourceBitmap, Math.max(1, (int) (sourceBitmap.getWidth() * scale)),
                Math.max(1, (int) (sourceBitmap.getHeight() * scale)), true);
        for (int type = 0; type < FILTER_COUNT; type++) {
            // Final so that the click handler keeps this iteration's effect; every preview uses
            // the one shared thumbnail, and only a tapped effect ever runs on the full bitmap.
            final ImageFilter filter = ServiceFactory.getService(getActivity(), type);
            ImageView preview = new ImageView(getActivity());
            preview.setImageBitmap(filter.apply(thumbnail));
            preview.setPadding(4, 4, 4, 4);
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBitmapReady(filter.apply(sourceBitmap));
                    }
                    dismiss();
                }
            });
            filterRow.addView(preview, new LinearLayout.LayoutParams(size, size));
        }
        return rootView;
    }
}
