/*
 * Turns a picked image uri into a file path the editor can open and reports through the
 * ImageCallback set by setCallback. That callback must be an Activity and must be set before
 * handlePickedImage is called. A path found through MediaUtils is checked by reading only the
 * image header and is reported with code 701. When no path resolves, the bitmap is read through
 * the content resolver, copied to share_t.jpg in the share directory and reported with code 703.
 */
package com.elmemex.touchretouch.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.elmemex.touchretouch.ObjectRemoveActivity;
import com.elmemex.touchretouch.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageResultHandler {

    Activity activity;
    ImageCallback callback;

    /**
     * The uri must be non-null, since it is logged before any check; Uri.EMPTY is reported as an
     * error.
     */
    public void handlePickedImage(Uri uri){
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Activity.RESULT_OK");
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "uri = " + uri.toString());

        if (uri.equals(Uri.EMPTY)) {
            callback.onImageError(activity.getString(R.string.text_error));

        } else {

            // The orientation, or null, is passed on only for the 701 result.
            String orientation = MediaUtils.getImageOrientation(uri, activity);
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Got the orientation");

            String path = MediaUtils.resolveImagePath(uri, activity);
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Got the path!!! = " + path);

            if (path == null) {
                Bitmap bmp;
                try {
                    // Loads the full image through the content resolver, since no file path was
                    // found.
                    bmp = MediaStore.Images.Media.getBitmap(
                            activity.getContentResolver(), uri);
                    if (bmp == null) {
                        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "bmp = null");
                        callback.onImageError(activity.getString(R.string.text_error));

                    } else {
                        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "bmp w = " + bmp.getWidth() + ", h = " + bmp.getHeight());
                        // The copy always goes to the same file name, so each pick replaces the
                        // previous copy.
                        String newPath = MediaUtils.getShareDir() + File.separator + "share_t.jpg";
                        OutputStream stream = new FileOutputStream(newPath);
                        // A failed compress is reported as an error, like a failed read or write.
                        boolean saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.close();
                        if(!saved) {
                            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "haven't saved");
                            callback.onImageError(activity.getString(R.string.text_error));
                        } else {
                            callback.onImageReady(newPath, null, 703);
                        }

                    }
                } catch (FileNotFoundException e) {
                    // A read or write failure is reported through onImageError.
                    MediaUtils.logWarning(ObjectRemoveActivity.TAG, "FileNotFoundException");
                    e.printStackTrace();
                    callback.onImageError(activity.getString(R.string.text_error));
                } catch (IOException e) {
                    MediaUtils.logWarning(ObjectRemoveActivity.TAG, "IOException");
                    e.printStackTrace();
                    callback.onImageError(activity.getString(R.string.text_error));
                }


            } else {
                BitmapFactory.Options outBmpOpt = new BitmapFactory.Options();
                outBmpOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                outBmpOpt.inSampleSize = 1;
                // A bounds-only decode reads the header without allocating pixels; a null
                // outMimeType means the file could not be decoded as an image.
                outBmpOpt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, outBmpOpt);
                if (outBmpOpt.outMimeType == null) {
                    callback.onImageError(activity.getString(R.string.text_error));

                } else {
                    callback.onImageReady(path, orientation, 701);

                }
            }
        }

    }


    public void setCallback(ImageCallback cb){
        callback = cb;
        // The cast throws ClassCastException if the callback is not an Activity. The activity
        // supplies the error strings and the content resolver.
        activity = (Activity)callback;
    }
}
