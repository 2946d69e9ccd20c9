/*
 * Small replacement for the outside sticker view library: what a handle of the selected sticker
 * does when a finger goes down on it, while it moves and when it lifts.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
