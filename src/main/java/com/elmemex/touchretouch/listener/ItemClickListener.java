/*
 * Single tap callback shared by all list adapters; the adapter argument identifies the source.
 */
package com.elmemex.touchretouch.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemClickListener {
    public abstract void onItemClick(RecyclerView.Adapter adapter, View v, int position);
}
