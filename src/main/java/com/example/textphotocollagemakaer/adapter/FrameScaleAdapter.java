/*
 * RecyclerView adapter that shows frame drawables as Glide thumbnails and marks the one tapped
 * last, with an option to stretch each image to fill its view. The scaleToFit flag is fixed by the
 * constructor and is read on every bind. A tap stores the position and rebinds the previous and
 * new rows, and binding then draws the selected backgrounds. Unlike FrameAdapter, an unselected
 * row does not clear the thumbnail's bitmap, only its background.
 */
package com.example.textphotocollagemakaer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.R;
import com.bumptech.glide.Glide;

public class FrameScaleAdapter extends RecyclerView.Adapter<FrameScaleAdapter.FrameScaleHolder> {
    Activity activity;
    public Integer[] frameIds = new Integer[0];
    /**
     * When true, every frame image is stretched to its view bounds and its aspect ratio is
     * ignored.
     */
    boolean scaleToFit;
    int selectedPosition = 500;

    public FrameScaleAdapter(Integer[] frameIds, Activity activity, boolean scaleToFit) {
        this.frameIds = frameIds;
        this.activity = activity;
        this.scaleToFit = scaleToFit;
    }

    @Override
    public void onBindViewHolder(final FrameScaleHolder frameHolder, final int position) {
        // When the flag is false, the scale type from the inflated layout is left unchanged.
        if (this.scaleToFit) {
            frameHolder.frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Glide loads the drawable resource ID at a size of 100 by 100 pixels into the frame
        // image.
        Glide.with(this.activity).load(this.frameIds[position]).override(100, 100).into(frameHolder.frameImage);
        // selectedPosition starts at 500, so no row matches until the first tap, as long as there
        // are fewer than 501 frames.
        if (this.selectedPosition == position) {
            frameHolder.thumbnail.setBackgroundResource(R.color.md_light_blue_200);
            frameHolder.container.setBackgroundResource(R.color.black);
        } else {
            frameHolder.container.setBackgroundResource(R.color.colorPrimary);
            // Resource 0 removes the highlight background from a holder that showed the selected
            // row before.
            frameHolder.thumbnail.setBackgroundResource(0);
        }
        frameHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifying the old and then the new position makes both rows rebind with their
                // new look.
                notifyItemChanged(FrameScaleAdapter.this.selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
            }
        });
    }

    @Override
    public FrameScaleHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        FrameScaleHolder frameScaleHolder = new FrameScaleHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frame_layout, viewGroup, false));
        viewGroup.setId(viewType);
        viewGroup.setFocusable(false);
        viewGroup.setFocusableInTouchMode(false);
        return frameScaleHolder;
    }

    @Override
    public int getItemCount() {
        return this.frameIds.length;
    }

    public static class FrameScaleHolder extends RecyclerView.ViewHolder {
        ImageView frameImage;
        RelativeLayout container;
        ImageView thumbnail;

        public FrameScaleHolder(View itemView) {
            super(itemView);
            this.frameImage = (ImageView) itemView.findViewById(R.id.img);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.imageView1);
            this.container = (RelativeLayout) itemView.findViewById(R.id.relative);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each row its own holder pool.
        return position;
    }
}
