/*
 * RecyclerView adapter that pairs each label with a fixed sticker drawable and tracks which row
 * was tapped. The row count comes from labels, while images come from the five-entry stickerIds
 * array at the same index. A tap updates selectedPosition and rebinds the old and new rows, and
 * binding attaches tap listeners only to rows that are not selected.
 */
package com.example.textphotocollagemakaer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {


    /**
     * The row count comes from labels, so more than five labels makes binding throw
     * ArrayIndexOutOfBoundsException.
     */
    public Integer[] stickerIds = {
            R.drawable.food_sticker11,
            R.drawable.love_sticker21,
            R.drawable.text_sticker19,
            R.drawable.smiley_sticker2,
            R.drawable.animal_sticker19,

    };
    ArrayList<String> labels;
    /**
     * 500 means that nothing is selected before the first tap.
     */
    int selectedPosition = 500;


    public StickerAdapter(ArrayList<String> labels, Context context) {
        this.labels = labels;
    }

    @Override
    public void onBindViewHolder(final StickerHolder holder, final int position) {
        // A label and a sticker drawable are always read at the same index.
        holder.textView.setText(this.labels.get(position).toString());
        holder.imageView.setImageResource(this.stickerIds[position]);
        // Every item but the selected one listens for the tap that selects it.
        if (this.selectedPosition != position) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The previous row is rebound first so that it gets a listener again, and then
                    // the new row is rebound.
                    notifyItemChanged(StickerAdapter.this.selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                }
            });
        }
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        StickerHolder stickerHolder = new StickerHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_adapter, viewGroup, false));
        // The parent's id is set to viewType, which equals the position here.
        viewGroup.setId(viewType);
        viewGroup.setFocusable(false);
        viewGroup.setFocusableInTouchMode(false);
        return stickerHolder;
    }

    @Override
    public int getItemCount() {
        return this.labels.size();
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView imageView;
        TextView textView;

        public StickerHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.textCrop);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageBottom);
            this.container = (LinearLayout) itemView.findViewById(R.id.lay);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals the position, so holders are recycled only within the same
        // position.
        return position;
    }
}
