/*
 * BaseAdapter for a grid that builds one padded, center-cropped 150 by 150 pixel ImageView per
 * drawable ID and loads the ID into it through Glide at 200 by 200 pixels.
 */
package com.example.textphotocollagemakaer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import com.bumptech.glide.Glide;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    public Integer[] imageIds = new Integer[0];

    public ImageGridAdapter(Context c, Integer[] ids) {
        this.context = c;
        this.imageIds = ids;
    }

    @Override
    public int getCount() {
        return this.imageIds.length;
    }

    @Override
    public Object getItem(int i) {
        return this.imageIds[i];
    }

    @Override
    public long getItemId(int i) {
        // Every item reports an ID of 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new ImageView is built on every call, and any recycled view passed in is not reused.
        ImageView img = new ImageView(this.context);
        img.setPadding(5, 5, 5, 5);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(new AbsListView.LayoutParams(150, 150));
        try {
            // Any exception from Glide is swallowed, and the cell is returned empty.
            Glide.with(this.context).load(this.imageIds[i]).override(200, 200).into(img);
        } catch (Exception ignored) {
        }
        return img;
    }
}
