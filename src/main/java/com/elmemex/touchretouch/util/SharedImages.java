package com.elmemex.touchretouch.util;

import android.graphics.Bitmap;

/**
 * Hands images from one screen to the next: the object remover's working image path to
 * ToolActivity and ShareActivity, and ToolActivity's result bitmap to SaveActivity.
 */
public class SharedImages {
    public static String imagePath;
    public static Bitmap bitmap;
}
