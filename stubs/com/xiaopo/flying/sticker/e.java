/*
 * Small replacement for the outside sticker view library: the flip handle, which mirrors the
 * selected sticker horizontally when the finger lifts.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class e implements StickerIconEvent {
    @Override
    public void a(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void b(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void c(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }
}
