/*
 * Reports a picked image as a usable path, or an error message.
 */
package com.elmemex.touchretouch.media;

public interface ImageCallback {

    void onImageReady(String imagePath, String orientation, int requestCode);

    void onImageError(String errorMessage);
}
