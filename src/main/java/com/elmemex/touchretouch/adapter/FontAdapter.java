/*
 * Lists the given typefaces, one text cell each, and reports taps by position to the hosting
 * Context, which must implement ItemClickListener; create and bind forward to createFontHolder and
 * bindFont.
 */
package com.elmemex.touchretouch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmemex.touchretouch.R;
import com.elmemex.touchretouch.listener.ItemClickListener;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Held by reference, not copied, so the caller's later changes show only after the adapter is
     * notified.
     */
    ArrayList<Typeface> typefaces;
    ItemClickListener listener;

    public FontAdapter(Context context, ArrayList<Typeface> typefaces) {
        this.context = context;
        this.typefaces = typefaces;

        // Throws ClassCastException here if the Context lacks ItemClickListener.
        listener = (ItemClickListener) context;
    }

    public int getItemCount() {
        return typefaces.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((FontViewHolder) holder, position);
    }

    public void bindFont(FontViewHolder holder, final int position) {
        // No text is set, so every cell shows whatever text the layout gives the label, drawn in
        // that position's typeface.
        holder.label.setTypeface(typefaces.get(position));

        // Re-set on every bind so a recycled holder reports its new position.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(FontAdapter.this, view, position);
            }
        });
    }

    public FontViewHolder createFontHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_textitem, parent, false);

        return new FontViewHolder(view);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public FontViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.textView_recycler);
        }
    }
}
