/*
 * Stand-in for the native image engine (a JNI library that renders with OpenGL and removes
 * objects), which is not rebuilt here. It grants no licence (init returns 1) and refuses every
 * removal (OnGoSelected returns false), so the app runs as its not-full version. It keeps the
 * picture that splitImage3 uploads so that SaveImage writes a real file, and logs each call in
 * calls so that what reaches the engine can be seen.
 */
package com.advasoft.touchretouch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TouchRetouchLib {
    /** Every call that reaches the engine, as its name and arguments. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static Bitmap image;

    private static void log(String call) {
        calls.add(call);
    }

    public static int init(int screenWidth, int screenHeight, int orientation, int sdk) {
        log("init");
        return 1;
    }

    public static float GetZoom() {
        return 1f;
    }

    public static void SetEditTool(int tool, int size) {
        log("SetEditTool " + tool);
    }

    public static void SetBrushSize(int size) {
        log("SetBrushSize " + size);
    }

    public static void nativeTouch(int x, int y, int action, int pointerId) {
        log("nativeTouch " + x + " " + y + " " + action + " " + pointerId);
    }

    public static void step(float seconds) {
    }

    /** The GL textures cannot be read back here, so no picture is kept. */
    public static void splitImage2(int[] textures, int width, int height, int tilesX, int tilesY, int tileSize) {
        log("splitImage2");
        image = null;
    }

    /** Keeps the picture at path, decoded at 1/scale and turned clockwise quadrant quarter turns. */
    public static void splitImage3(String path, int scale, int quadrant) {
        log("splitImage3");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && quadrant % 4 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90 * quadrant);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        image = bitmap;
    }

    public static void setCloneTextures(int[] maskTextures, int sourceTexture) {
    }

    public static boolean OnGoSelected() {
        log("OnGoSelected");
        return false;
    }

    public static void OnUndoSelected() {
        log("OnUndoSelected");
    }

    public static void OnRedoSelected() {
        log("OnRedoSelected");
    }

    public static void OnClearAllSelected() {
        log("OnClearAllSelected");
    }

    /** Writes the kept picture (white without one) at width x height, PNG or JPEG by the path's ending. */
    public static void SaveImage(String path, int width, int height) {
        log("SaveImage");
        Bitmap out;
        if (image != null) {
            out = Bitmap.createScaledBitmap(image, width, height, true);
        } else {
            out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            out.eraseColor(Color.WHITE);
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream stream = new FileOutputStream(path)) {
            out.compress(format, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void ImageSaved() {
    }

    public static void loadResourcesDoubleTexFrag(String source) {
    }

    public static void loadResourcesDoubleTexVert(String source) {
    }

    public static void loadResourcesNoTexFrag(String source) {
    }

    public static void loadResourcesNoTexVert(String source) {
    }

    public static void loadResourcesSingleTexFrag(String source) {
    }

    public static void loadResourcesSingleTexVert(String source) {
    }

    public static void initResources(int orientation) {
    }

    public static void surfaceChanged(int orientation) {
    }

    public static void SetScreenSize(int width, int height) {
    }

    public static void SetMargins(int top, int bottom) {
    }

    public static void setUndoPath(String path) {
    }

    public static void SetRetouchAnimation(boolean show) {
    }

    public static void SetFingerMoveHintMode(int mode) {
    }

    public static boolean getUndoState() {
        return false;
    }

    public static boolean getRedoState() {
        return false;
    }

    public static int getPanelsVisible() {
        return 1;
    }

    public static void destroyResources() {
    }
}
