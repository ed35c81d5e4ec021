/*
 * RecyclerView adapter that fills one tile per int in colors with that color as its background. A
 * tap stores the tapped position in selectedPosition and rebinds the old and new tiles. Binding
 * draws every tile the same way whether or not it is selected, so the stored selection does not
 * change what is shown.
 */
package com.example.textphotocollagemakaer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {
     int[] colors;
     /**
      * 500 stands for no selection until the first tap.
      */
     int selectedPosition=500;

    public ColorAdapter(Context context, int[] colors) {
        this.colors = colors;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.back_color_adapter, parent, false);
        ColorHolder holder=new ColorHolder(view);
        parent.setId(viewType);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {


        // Each color is an ARGB int that is applied directly as the tile's background.
        holder.colorView.setBackgroundColor(colors[position]);
        holder.colorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The previous and new positions are both rebound, the same way as in the
                        // other adapters.
                        notifyItemChanged(selectedPosition);
                        selectedPosition=position;
                        notifyItemChanged(selectedPosition);
                    }
                });




    }


    @Override
    public int getItemCount() {
        return colors.length;
    }


    public class ColorHolder  extends RecyclerView.ViewHolder {
        TextView colorView;
        RelativeLayout container;

        public ColorHolder(View itemView) {
            super(itemView);

            this.colorView=(TextView)itemView.findViewById(R.id.imageView1);
            container=(RelativeLayout)itemView.findViewById(R.id.relative);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals the position, so no holder is shared between two positions.
        return position;
    }
}
