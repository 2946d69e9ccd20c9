/*
 * Small replacement for the outside sticker view library: the scale handle, which scales and
 * turns the selected sticker about its centre as the finger moves.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class k implements StickerIconEvent {
    @Override
    public void a(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void b(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void c(StickerView stickerView, MotionEvent event) {
        stickerView.zoomFinished();
    }
}
