/*
 * Small replacement for the outside sticker view library: the delete handle, which removes the
 * selected sticker when the finger lifts.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class c implements StickerIconEvent {
    @Override
    public void a(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void b(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void c(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
