/*
 * ViewPager adapter that inflates one full-screen page for each image path and loads that image
 * through Glide at 500 by 500 pixels. The page's root view serves as the key object, so the
 * framework's add, match and remove calls all use it. A static field keeps the image view of the
 * page created most recently.
 */
package com.example.textphotocollagemakaer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.textphotocollagemakaer.R;

import java.util.ArrayList;
import com.bumptech.glide.Glide;

public class FullscreenPagerAdapter extends PagerAdapter {
    /**
     * Holds the image view of the page instantiated last, which can be an offscreen neighbor that
     * ViewPager has built ahead rather than the visible page.
     */
    public static ImageView currentImage;
    private Activity activity;
    private ArrayList<String> imagePaths;
    private LayoutInflater inflater;

    public FullscreenPagerAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of layout_fullscreen_image to be a RelativeLayout, because
        // that root is the key returned by instantiateItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View page = this.inflater.inflate(R.layout.layout_fullscreen_image, viewGroup, false);
        currentImage = (ImageView) page.findViewById(R.id.imgDisplay);
        // The path string is passed to Glide, which resolves it and decodes the image at 500 by
        // 500 pixels.
        Glide.with(this.activity).load(this.imagePaths.get(position)).override(500, 500).into(currentImage);
        ((ViewPager) viewGroup).addView(page);
        // The page root is returned as the key that isViewFromObject and destroyItem receive
        // later.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        ((ViewPager) viewGroup).removeView((RelativeLayout) object);
    }
}
