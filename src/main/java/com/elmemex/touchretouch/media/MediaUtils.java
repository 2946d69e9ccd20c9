/*
 * Static helpers that turn a picked image uri into a file path and an orientation, and that build
 * the app's folders on external storage. Path and orientation lookups query MediaStore's DATA or
 * ORIENTATION column. Below API 11 they use managedQuery; otherwise they use a CursorLoader, whose
 * loadInBackground runs synchronously on the caller's thread. The folder getters build paths under
 * a directory named by ObjectRemoveActivity.TAG and create them on first use.
 */
package com.elmemex.touchretouch.media;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.elmemex.touchretouch.ObjectRemoveActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class MediaUtils {

    static FileWriter logWriter = null;

    /**
     * Holds the cursor of the latest getDataPath call on API 11 and above; being static, it is
     * shared by every caller.
     */
    private static Cursor activeCursor;

    /**
     * Returns <external storage>/<TAG>/.temp/.cache, creating missing folders; the dot-prefixed
     * names follow the usual convention for hidden folders.
     */
    public static File getCacheDir(){
        String cacheDirPath = Environment.getExternalStorageDirectory().toString() + File.separator +
                ObjectRemoveActivity.TAG + File.separator + ".temp" + File.separator + ".cache";
        File cacheDir = new File(cacheDirPath);
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Reads the raw resource line by line and appends a newline after each line, so lines "a" and
     * "b" with no final newline return "a\nb\n"; an empty resource gives an empty string.
     */
    public static String readRawResource(int id, Context context) {
        BufferedReader br = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(id)));
        StringBuilder content = new StringBuilder();
        // Keeps reading after a failed read until the end of the resource.
        while (true) {
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    content.append(line);
                    content.append("\n");
                }
                br.close();
                return content.substring(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns the orientation of the image, or null if the uri is not supported.
    public static String getImageOrientation(Uri imageUri, Activity activity) {
        String result = null;

        // Uris containing "androzip" are skipped and yield null, the same as a scheme other than
        // file or content.
        if ((imageUri.toString().contains("androzip"))) {
            return result;
        }

        try {
            if(imageUri.getScheme().equalsIgnoreCase("file")) {
                result = getOrientation(imageUri.getPath(), activity);

            } else if(imageUri.getScheme().equalsIgnoreCase("content")) {

                result = getOrientationFromUri(imageUri, activity);

            }
        } catch (IllegalArgumentException e) {
        }

        // Null here means unsupported; the two lookups return "0" when their query fails, so
        // callers can tell the two cases apart.
        return result;
    }

    /**
     * Finds the orientation of the MediaStore row whose DATA ends with path. The LIKE pattern "%"
     * + path matches any prefix, so "/DCIM/a.jpg" matches "/storage/emulated/0/DCIM/a.jpg", and
     * the first matching row wins. Any "%" or "_" inside path also acts as a wildcard.
     */
    public static String getOrientation(String path, Activity activity) {
        String result = null;

        String[] projection = { MediaStore.Images.Media.ORIENTATION };
        String[] selectionArgs = { "%" + path };

        try {
            Cursor cur;
            if (Build.VERSION.SDK_INT < 11) {
                cur = activity.managedQuery(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, MediaStore.Images.Media.DATA	+ " LIKE ?", selectionArgs, null);

                // getColumnIndexOrThrow throws if the column is missing, and the catch below turns
                // that into "0".
                int col_orient_index = cur
                        .getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                logWarning(ObjectRemoveActivity.TAG, "col_orient_index = "
                        + col_orient_index);

                // With no matching row, the getString below throws and lands in the catch that
                // returns "0".
                cur.moveToFirst();

                result = cur.getString(col_orient_index);

                cur.close();

            } else {
                CursorLoader cursorLoader = new CursorLoader(activity,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media.DATA	 + " LIKE ?", selectionArgs, null);
                cur = cursorLoader.loadInBackground();

                try {
                    cur.moveToFirst();

                    result = cur.getString(cur
                            .getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
                } finally {
                    cur.close();
                }
            }
        } catch (Exception e) {
            logWarning(ObjectRemoveActivity.TAG, "Can't take image orientation");
            result = "0";
        }

        return result;
    }

    /**
     * Warning-level logging, used by this class and ImageResultHandler.
     */
    public static void logWarning(String tag, String message){
        Log.w(tag, message);
    }

    /**
     * Same layout as getCacheDir but ending in .share, and it returns the path string rather than
     * a File.
     */
    public static String getShareDir(){
        String path = Environment.getExternalStorageDirectory().toString() + File.separator +
                ObjectRemoveActivity.TAG + File.separator + ".temp" + File.separator + ".share";
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        return path;
    }

    public static String resolveImagePath(Uri imageUri, Activity activity) {
        String result = null;
        try {
            if(imageUri.getScheme().equalsIgnoreCase("file")) {
                result = queryPathByName(imageUri.getPath(), activity);
                if (result == null && imageUri.toString().contains("/sdcard")) {
                    String relPath = imageUri.toString();
                    relPath = relPath.toString().substring(
                            relPath.toString().indexOf("/sdcard"));
                    result = relPath;
                }
            } else if(imageUri.getScheme().equalsIgnoreCase("content")) {
                if (imageUri.toString()
                        .contains("content://media/external/images/media/")) {
                    result = getDataPath(imageUri, activity);
                    logWarning(ObjectRemoveActivity.TAG, "path = " + result);
                } else if (imageUri.toString().contains("/sdcard")) {
                    String relPath = imageUri.toString();
                    relPath = relPath.toString().substring(
                            relPath.toString().indexOf("/sdcard"));
                    logWarning(ObjectRemoveActivity.TAG, "looking for a path = "
                            + relPath);
                    String absPath = queryPathByName(relPath, activity);
                    if (absPath != null) {
                        result = absPath;
                    } else {
                        result = relPath;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            result = null;
        } catch (Exception ex) {
            result = null;
        }


        return result;
    }

    /**
     * Returns the DATA of the first MediaStore image whose DATA ends with path, using the same
     * suffix LIKE match as getOrientation; with no match, getString throws and the method returns
     * null.
     */
    private static String queryPathByName(String path, Activity activity) {
        String result = null;

        String[] projection = { MediaStore.Images.Media.DATA };
        String[] selectionArgs = { "%" + path };

        try {
            Cursor cur;
            if (Build.VERSION.SDK_INT < 11) {
                cur = activity.managedQuery(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, MediaStore.Images.Media.DATA	 + " LIKE ?", selectionArgs, null);

                int col_data_index = cur
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                logWarning(ObjectRemoveActivity.TAG, "col_data_index = "
                        + col_data_index);

                cur.moveToFirst();

                result = cur.getString(col_data_index);

                cur.close();

            } else {
                CursorLoader cursorLoader = new CursorLoader(activity,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media.DATA	 + " LIKE ?", selectionArgs, null);
                cur = cursorLoader.loadInBackground();

                try {
                    cur.moveToFirst();

                    result = cur.getString(cur
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                } finally {
                    cur.close();
                }
            }
        } catch (Exception e) {
            logWarning(ObjectRemoveActivity.TAG, "Catched exception");
            result = null;
        }

        return result;
    }

    /**
     * Returns <external storage>/<TAG>, creating it if missing; the cache and share folders sit
     * below this folder.
     */
    public static String getAppDir(){
        String directoryName = Environment.getExternalStorageDirectory().toString() + File.separator
                + ObjectRemoveActivity.TAG;
        File appDir = new File(directoryName);
        if(!appDir.exists()){
            appDir.mkdirs();
        }
        return directoryName;
    }

    /**
     * Reads DATA straight from the given uri's row. Unlike the other lookups it catches nothing,
     * so a missing row or column throws to the caller; resolveImagePath turns that into null.
     */
    public static String getDataPath(Uri imageUri, Activity activity) {
        String result = null;

        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cur;
        if (Build.VERSION.SDK_INT < 11) {
            cur = activity.managedQuery(imageUri, projection, null, null, null);

            int col_index = cur
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cur.moveToFirst();
            result = cur.getString(col_index);

            cur.close();

        } else {
            CursorLoader cursorLoader = new CursorLoader(activity, imageUri,
                    projection, null, null, null);
            activeCursor = cursorLoader.loadInBackground();

            try {
                activeCursor.moveToFirst();

                result = activeCursor.getString(activeCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } finally {
                activeCursor.close();
            }
        }

        return result;
    }

    /**
     * Reads ORIENTATION straight from the given uri's row; any failure gives "0".
     */
    public static String getOrientationFromUri(Uri imageUri, Activity activity) {
        String result = null;

        String[] projection = { MediaStore.Images.Media.ORIENTATION };

        try {
            Cursor cur;
            if (Build.VERSION.SDK_INT < 11) {
                cur = activity.managedQuery(imageUri, projection, null, null, null);

                int col_orient_index = cur
                        .getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);

                cur.moveToFirst();
                result = cur.getString(col_orient_index);

                cur.close();

            } else {
                CursorLoader cursorLoader = new CursorLoader(activity, imageUri,
                        projection, null, null, null);
                cur = cursorLoader.loadInBackground();

                try {
                    cur.moveToFirst();

                    result = cur.getString(cur
                            .getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
                } finally {
                    cur.close();
                }
            }
        } catch (Exception e) {
            result = "0";
        }

        return result;
    }
}
