/*
 * Shows one color swatch per string in the supplied array and reports taps to the hosting Context;
 * RecyclerView's create and bind callbacks forward to createColorHolder and bindColor.
 */
package com.elmemex.touchretouch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmemex.touchretouch.R;
import com.elmemex.touchretouch.listener.ItemClickListener;

public class ColorAdapter extends RecyclerView.Adapter {
    Context context;
    ItemClickListener listener;
    String[] colors;

    public ColorAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors;

        // Throws ClassCastException here if the Context does not implement ItemClickListener.
        listener = (ItemClickListener) context;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder, position);
    }

    public void bindColor(ColorViewHolder holder, final int position) {
        // Color.parseColor accepts forms like #RRGGBB, #AARRGGBB or a known color name and throws
        // IllegalArgumentException otherwise, so every entry must use one of them.
        holder.image.setBackgroundColor(Color.parseColor(colors[position]));

        // Re-set on every bind so a recycled holder reports its current position; passing the
        // adapter lets one listener tell the lists apart.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(ColorAdapter.this, view, position);
            }
        });
    }

    public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_imageitem, parent, false);

        return new ColorViewHolder(view);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ColorViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.imageView_recycler);
        }
    }
}
