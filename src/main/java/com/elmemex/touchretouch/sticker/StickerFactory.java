/*
 * Builds the four control icons for the sticker view: delete, zoom, horizontal flip, and one that
 * opens the text editor through ToolStickerListener. Each icon pairs a drawable with a distinct
 * second argument from 0 to 3 and an event object the library fires on touch.
 */
package com.elmemex.touchretouch.sticker;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.elmemex.touchretouch.R;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.util.Arrays;
import java.util.List;

public class StickerFactory {
    Context context;

    public StickerFactory(Context context) {
        this.context = context;
    }

    public List<BitmapStickerIcon> createStickers() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context, R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        // Its drawable is the favorite icon, but its event is ToolStickerListener, which opens the
        // text editor on release.
        BitmapStickerIcon textEditIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context, R.drawable.ic_favorite_white_24dp), 2);
        textEditIcon.setIconEvent(new ToolStickerListener(context));

        // Arrays.asList returns a fixed-size list, so callers cannot add or remove icons from it.
        return Arrays.asList(deleteIcon, scaleIcon, flipIcon, textEditIcon);
    }
}
