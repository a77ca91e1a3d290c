/*
 * Fills a horizontal RecyclerView with texture rows, each showing a name and a preview bitmap, and
 * keeps at most one row selected. The selected row gets a blue title with white text, and its
 * texture file name goes to Activity_AR.swapImage both when the row is bound and when its image is
 * tapped. clickedPosition holds the selected index and clickedHolder the holder now drawing the
 * highlight, so a tap can repaint the old row white without rebinding it.
 */
package com.fendenex.triflexvision.Adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendenex.triflexvision.Activity_AR;
import com.fendenex.triflexvision.Model.Texture;
import com.fendenex.triflexvision.R;

import java.util.ArrayList;

public class Horizontal_Chooser_Adapter
        extends RecyclerView.Adapter<Horizontal_Chooser_Adapter.ViewHolder> {

    // Position of the selected item, the first one by default
    public int clickedPosition = 0;
    // Save for Comparison and for Coloring the Previous
    private ViewHolder clickedHolder;

    // Reference for Activity AR
    private Activity_AR activity_ar;

    // Public Dataset of Textures
    public ArrayList<Texture> mDataset;

    /**
     * Caches the title and image views of one row layout so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitleView;
        public ImageView mImgView;
        public int position;

        public ViewHolder(View v) {
            super(v);
            mImgView = v.findViewById(R.id.img_texture_preview);
            mTitleView = itemView.findViewById(R.id.text_texture_preview);
        }
    }

    public Horizontal_Chooser_Adapter(ArrayList<Texture> myDataset, Activity_AR a) {
        mDataset = myDataset;
        activity_ar = a;
    }

    @Override
    public Horizontal_Chooser_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.element_horizontal_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mTitleView.setText(mDataset.get(position).getName());
        holder.mImgView.setImageBitmap(mDataset.get(position).getPreview());
        holder.position = position;

        // Highlight Previous Item if Selected
        if (clickedPosition != position) {
            holder.mTitleView.setBackgroundColor(Color.WHITE);
            holder.mTitleView.setTextColor(Color.BLACK);
            // A recycled holder of the selected row no longer shows it
            if (clickedHolder == holder) clickedHolder = null;
        } else {
            holder.mTitleView.setBackgroundColor(Color.rgb(14, 109, 190));
            // Binding the selected row also switches the AR texture, so scrolling that row back
            // into view calls swapImage again with the same file.
            activity_ar.swapImage(mDataset.get(position).getTextureFileName());
            holder.mTitleView.setTextColor(Color.WHITE);
            clickedHolder = holder;
        }

        // The listener sits on the preview image only and closes over the position from this bind;
        // a rebind of the holder replaces it.
        holder.mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected does nothing, so a selection can't be
                // cleared by tapping it again.
                if (clickedPosition != position) {

                    // Select the clicked item
                    clickedPosition = position;
                    activity_ar.swapImage(mDataset.get(position).getTextureFileName());
                    holder.mTitleView.setBackgroundColor(Color.rgb(14, 109, 190));
                    holder.mTitleView.setTextColor(Color.WHITE);

                    // Reset the colors of the previously selected item
                    if(clickedHolder != null){
                        clickedHolder.mTitleView.setBackgroundColor(Color.WHITE);
                        clickedHolder.mTitleView.setTextColor(Color.BLACK);
                    }
                    // If the old holder is the tapped one, the reset above has just turned it
                    // white again, so the selection drops to -1; otherwise the tapped holder takes
                    // over the highlight.
                    if (clickedHolder == holder) {
                        clickedHolder = null;
                        clickedPosition = -1;
                    } else {
                        clickedHolder = holder;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per texture, so an empty dataset gives an empty strip.
        return mDataset.size();
    }


}
