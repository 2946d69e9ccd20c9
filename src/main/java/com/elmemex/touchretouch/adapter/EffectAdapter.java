/*
 * Shows twenty fixed effect thumbnails decoded from drawables and reports taps, by position, to
 * the hosting Context, which must implement ItemClickListener. RecyclerView's create and bind
 * callbacks forward to createEffectHolder and bindEffect.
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

public class EffectAdapter extends RecyclerView.Adapter {
    Context context;
    ItemClickListener listener;
    /**
     * A tap reports an index into this array, so its order decides which position each effect
     * thumbnail stands for.
     */
    int[] thumbnailIds = {R.drawable.effect0t, R.drawable.effect1t,
            R.drawable.effect2t, R.drawable.effect3t, R.drawable.effect4t,
            R.drawable.effect5t, R.drawable.effect6t, R.drawable.effect7t,
            R.drawable.effect8t, R.drawable.effect9t, R.drawable.effect10t,
            R.drawable.effect11t, R.drawable.effect12t, R.drawable.effect13t,
            R.drawable.effect14t, R.drawable.effect15t, R.drawable.effect16t,
            R.drawable.effect17t, R.drawable.effect18t, R.drawable.effect19t};

    public EffectAdapter(Context context) {
        this.context = context;

        // Throws ClassCastException at construction if the Context lacks ItemClickListener.
        listener = (ItemClickListener) context;
    }

    @Override
    public int getItemCount() {
        return thumbnailIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEffectHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffect((EffectViewHolder) holder, position);
    }

    public void bindEffect(EffectViewHolder holder, final int position) {
        // The full drawable is decoded again on every bind, on the UI thread, before being scaled
        // down.
        final Bitmap effectThumb = BitmapFactory.decodeResource(context.getResources(), thumbnailIds[position]);
        // Always 130 by 130 pixels, ignoring aspect ratio and screen density; filter false samples
        // nearest pixels rather than smoothing.
        holder.image.setImageBitmap(Bitmap.createScaledBitmap(effectThumb, 130, 130, false));

        // Re-set on every bind so a recycled holder reports its new position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(EffectAdapter.this, view, position);
            }
        });
    }

    public EffectViewHolder createEffectHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_imageitem, parent, false);

        return new EffectViewHolder(view);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public EffectViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.imageView_recycler);
        }
    }
}
