/*
 * Shows caller-supplied drawable resources as square thumbnails and reports taps by position to
 * the hosting Context, which must implement ItemClickListener; create and bind forward to
 * createResourceHolder and bindResource.
 */
package com.elmemex.touchretouch.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmemex.touchretouch.R;
import com.elmemex.touchretouch.listener.ItemClickListener;

public class ResourceAdapter extends RecyclerView.Adapter {
    Context context;
    ItemClickListener listener;
    /**
     * A tap reports only an index into this array, so the handler needs the same array to know
     * which drawable was picked.
     */
    int[] resourceIds;

    public ResourceAdapter(Context context, int[] resourceIds) {
        this.context = context;
        this.resourceIds = resourceIds;

        // Throws ClassCastException here if the Context lacks ItemClickListener.
        listener = (ItemClickListener) context;
    }

    @Override
    public int getItemCount() {
        return resourceIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createResourceHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindResource((ResourceViewHolder) holder, position);
    }

    public void bindResource(ResourceViewHolder holder, final int position) {
        // Each bind decodes the full resource on the UI thread before scaling it.
        final Bitmap decodedImage = BitmapFactory.decodeResource(context.getResources(), resourceIds[position]);
        // Scaled to 130 by 130 pixels regardless of aspect ratio; filter true smooths the result,
        // unlike EffectAdapter's nearest-pixel scaling.
        holder.image.setImageBitmap(Bitmap.createScaledBitmap(decodedImage, 130, 130, true));

        // Re-set on every bind so a recycled holder reports its new position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(ResourceAdapter.this, view, position);
            }
        });
    }

    public ResourceViewHolder createResourceHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_imageitem, parent, false);

        return new ResourceViewHolder(view);
    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ResourceViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.imageView_recycler);
        }
    }
}
