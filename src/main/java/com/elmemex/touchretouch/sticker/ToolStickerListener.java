/*
 * Icon event that ignores press and drag and, on release, asks the hosting ToolActivity to show
 * its text editor.
 */
package com.elmemex.touchretouch.sticker;

import android.content.Context;
import android.view.MotionEvent;

import com.elmemex.touchretouch.ToolActivity;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

public class ToolStickerListener implements StickerIconEvent {
    Context context;

    public ToolStickerListener(Context context) {
        this.context = context;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    /**
     * The stored Context must be a ToolActivity; any other Context throws ClassCastException here,
     * on release rather than at construction.
     */
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        ((ToolActivity) context).showTextEditor();
    }
}
