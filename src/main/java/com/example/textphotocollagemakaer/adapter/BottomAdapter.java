/*
 * RecyclerView adapter that shows one label and one drawable per row and highlights the row tapped
 * last. Each bind reads the label and image at the same index, so imageResIds must have at least
 * as many entries as labels. A tap records the new selection and asks for the old and new rows to
 * be rebound, and binding then draws the selected look.
 */
package com.example.textphotocollagemakaer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.textphotocollagemakaer.R;

import java.util.ArrayList;

public class BottomAdapter extends RecyclerView.Adapter<BottomAdapter.BottomHolder> {


    public Integer[] imageResIds = {};
    ArrayList<String> labels;
    /**
     * 500 marks that no row is selected yet, as long as the list has fewer than 501 rows.
     */
    int selectedPosition=500;

    public BottomAdapter(Integer[] imageResIds,  ArrayList<String> labels, Context context) {
        this.labels = labels;
        this.imageResIds=imageResIds;

    }

    @Override
    public void onBindViewHolder(final BottomAdapter.BottomHolder holder, final int position) {
        // getItemCount uses labels, so a shorter imageResIds array throws
        // ArrayIndexOutOfBoundsException here.
        holder.textView.setText(labels.get(position).toString());
        holder.imageView.setImageResource(imageResIds[position]);

        if (selectedPosition==position)
        {
            holder.container.setBackgroundResource(R.color.pressed);
            // The selected row shows its drawable as the image view's background as well as its
            // foreground.
            holder.imageView.setBackgroundResource(imageResIds[position]);

        }
        else {

            // Only this branch sets the text color to white, and it drops the selected look.
            holder.container.setBackgroundResource(R.color.colorPrimary);
            // Resource 0 clears the background left over from when this holder drew a selected
            // row.
            holder.imageView.setBackgroundResource(0);
            holder.textView.setTextColor(Color.WHITE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                         // Rebinding the old and then the new position moves the highlight. For
                         // example, if row 2 is selected and row 5 is tapped, row 2 rebinds plain
                         // and row 5 rebinds highlighted.
                         notifyItemChanged(selectedPosition);
                        // The position captured at bind time is stored, not the holder's current
                        // adapter position.
                        selectedPosition=position;
                         notifyItemChanged(selectedPosition);
                    }
                });



    }

    @Override
    public BottomHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bottom_recycler, viewGroup, false);
        BottomHolder holder=new BottomHolder(view);
        // The parent RecyclerView's id is set to viewType, which getItemViewType makes equal to
        // the position.
        viewGroup.setId(position);
        viewGroup.setFocusable(false);
        viewGroup.setFocusableInTouchMode(false);
        return holder;
    }


    @Override
    public int getItemCount() {
        return labels.size();
    }


    public static class BottomHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        LinearLayout container;



        public BottomHolder(View itemView) {
            super(itemView);

            this.textView=(TextView)itemView.findViewById(R.id.textCrop);
            this.imageView=(ImageView)itemView.findViewById(R.id.imageBottom);
            container=(LinearLayout)itemView.findViewById(R.id.lay);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are recycled only for the same
        // position.
        return position;
    }
}
