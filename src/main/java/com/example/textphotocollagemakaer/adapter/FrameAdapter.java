/*
 * RecyclerView adapter that shows frame drawables as 100 by 100 thumbnails loaded through Glide
 * and highlights the frame tapped last. selectedPosition is the only state shared between binding
 * and the click listener. A tap updates it and rebinds the old and new rows, and binding then
 * swaps the backgrounds to show which row is selected.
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

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {
    Activity activity;
    public Integer[] frameIds = new Integer[0];
    /**
     * 500 stands for no selection until a frame is tapped, as long as there are fewer than 501
     * frames.
     */
    int selectedPosition = 500;

    public FrameAdapter(Integer[] frameIds, Activity activity) {
        this.frameIds = frameIds;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final FrameHolder frameHolder, final int position) {
        // Glide decodes the drawable resource at 100 by 100 pixels rather than at full size, and
        // loads it into the frame image, not into the thumbnail view.
        Glide.with(this.activity).load(this.frameIds[position]).override(100, 100).into(frameHolder.frameImage);
        if (this.selectedPosition == position) {
            // The selected row gets a light blue thumbnail background on a black container.
            frameHolder.thumbnail.setBackgroundResource(R.color.md_light_blue_200);
            frameHolder.container.setBackgroundResource(R.color.black);
        } else {
            frameHolder.container.setBackgroundResource(R.color.colorPrimary);
            // Clearing the thumbnail's bitmap and background removes the selected look that a
            // reused holder may still carry.
            frameHolder.thumbnail.setImageBitmap(null);
            frameHolder.thumbnail.setBackgroundResource(0);
        }
        // The tap target is the thumbnail view, which overlays the frame image in the row layout.
        frameHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old selection is rebound first, so the highlight leaves it before it appears
                // on the new row.
                notifyItemChanged(FrameAdapter.this.selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
            }
        });
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        FrameHolder frameHolder = new FrameHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frame_layout, viewGroup, false));
        viewGroup.setId(viewType);
        viewGroup.setFocusable(false);
        viewGroup.setFocusableInTouchMode(false);
        return frameHolder;
    }

    @Override
    public int getItemCount() {
        return this.frameIds.length;
    }

    public static class FrameHolder extends RecyclerView.ViewHolder {
        ImageView frameImage;
        RelativeLayout container;
        ImageView thumbnail;

        public FrameHolder(View itemView) {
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
        // One view type per position keeps holders from being reused at other positions.
        return position;
    }
}
