package com.example.textphotocollagemakaer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.textphotocollagemakaer.R;

import java.util.ArrayList;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class FullscreenPagerAdapter extends PagerAdapter {
    /**
     * Holds the image of the page instantiated most recently. Pages can be created before they are
     * shown, so this need not be the page on screen.
     */
    public static ImageView currentImage;
    private Activity activity;
    private ArrayList<String> imagePaths;
    private LayoutInflater inflater;

    public FullscreenPagerAdapter(Activity activity2, ArrayList<String> imagePaths2) {
        this.activity = activity2;
        this.imagePaths = imagePaths2;
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its inflated root, which must be a RelativeLayout or this cast
        // throws.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        this.inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        View inflate = this.inflater.inflate(R.layout.layout_fullscreen_image, viewGroup, false);
        currentImage = (ImageView) inflate.findViewById(R.id.imgDisplay);
        RequestBuilder<Drawable> request = Glide.with(this.activity).load(this.imagePaths.get(i));
        request.override(500, 500);
        request.into(currentImage);
        ((ViewPager) viewGroup).addView(inflate);
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        ((ViewPager) viewGroup).removeView((RelativeLayout) obj);
    }
}
