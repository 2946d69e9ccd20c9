package com.elmemex.touchretouch.ui;

import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Tints a tool icon to mark it as chosen, and back to the normal colour.
 */
public class IconHighlighter {
    int normalColor;
    int highlightColor;

    public IconHighlighter(int normalColor, int highlightColor) {
        this.normalColor = normalColor;
        this.highlightColor = highlightColor;
    }

    public void highlight(int color, ImageView view) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void reset(ImageView view) {
        view.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
    }
}
