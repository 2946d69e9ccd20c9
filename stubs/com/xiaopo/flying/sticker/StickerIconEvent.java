/*
 * Small replacement for the outside sticker view library: what a handle of the selected sticker
 * does. a when a finger goes down on it, b while it moves, c when it lifts.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void a(StickerView stickerView, MotionEvent event);

    void b(StickerView stickerView, MotionEvent event);

    void c(StickerView stickerView, MotionEvent event);
}
