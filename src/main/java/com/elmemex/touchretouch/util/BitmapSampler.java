/*
 * Computes a BitmapFactory inSampleSize from the source size already in options, first from the
 * smaller dimension ratio, then raising it until the sampled area is at most twice the requested
 * area.
 */
package com.elmemex.touchretouch.util;

import android.graphics.BitmapFactory;

public class BitmapSampler {

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;

        final float twiceTargetArea = reqWidth * reqHeight * 2;

        // For a 4000x1000 source and a 1000x1000 request the ratio step gives 1, but 4,000,000
        // pixels exceed 2,000,000, so the loop stops at 2, leaving 1,000,000.
        while (totalPixels / (inSampleSize * inSampleSize) > twiceTargetArea) {
            inSampleSize++;
        }

        return inSampleSize;
    }
}
