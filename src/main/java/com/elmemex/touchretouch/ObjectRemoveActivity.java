/*
 * Runs a full-screen editor that removes objects from one photo, with the image drawn and edited
 * by the native TouchRetouchLib through a GLSurfaceView and its ObjectRenderer. The image comes
 * from the launching intent and is read in one of two ways: a JPEG is passed to the native
 * splitter by file path, and any other format is decoded here into a Bitmap. Image uploads,
 * touches and undo, redo, remove, save and share requests do not run on the UI thread; they go
 * into synchronized queues that ObjectRenderer.onDrawFrame drains on the GL thread every frame.
 * Results come back through the save-success and dialog queues, which uiUpdater drains on the UI
 * thread every 200 ms. The busy flag, set by showProgress and cleared by finishBusy, blocks touch
 * input while work is pending, and image size, orientation and decode options are static fields
 * shared by both threads.
 */
package com.elmemex.touchretouch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.advasoft.touchretouch.TouchRetouchLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elmemex.touchretouch.ui.IconHighlighter;
import com.elmemex.touchretouch.util.SharedImages;
import com.elmemex.touchretouch.media.AppConstants;
import com.elmemex.touchretouch.media.ImageCallback;
import com.elmemex.touchretouch.media.ImageResultHandler;
import com.elmemex.touchretouch.media.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class ObjectRemoveActivity extends Activity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        ImageCallback {
    /**
     * Screen size in the device's natural orientation: initGlView swaps the display metrics when
     * the display is rotated 90 or 270 degrees, then passes the result to TouchRetouchLib.init.
     */
    private static int screenHeight;
    /**
     * Time of the previous finger lift in milliseconds. onTouch compares each new lift against it
     * to detect a double tap inside 500 ms.
     */
    private static long lastTapTime;
    private static int screenWidth;
    /**
     * Stored image size in pixels before orientation is applied. It is set from the decode bounds,
     * reduced with ceilDivide in uploadSplitImage, or overwritten with the bitmap size in
     * splitBitmap. The save code and the dialog code swap it when the orientation is an odd number
     * of quarter turns.
     */
    static int imageHeight;
    static int imageWidth;
    /**
     * Scratch buffer of 262144 ints, exactly one 512 by 512 tile. splitBitmap reuses it for every
     * tile, so its size must match the 0x200 tile size and row stride used there.
     */
    public static IntBuffer pixelBuffer;
    /**
     * One options object is used for every step. loadImage first reads only the bounds and MIME
     * type with it, then reuses it for the real decode, and the resolution dialog multiplies its
     * inSampleSize.
     */
    public static BitmapFactory.Options decodeOptions;
    /**
     * Image rotation in degrees, parsed from the intent or the loader, or 0 when absent.
     * orientationQuadrant turns it into whole quarter turns.
     */
    public static int orientation;
    public static String imagePath;
    /**
     * Downscale factor for the native JPEG split. Every assignment in this class sets it to 1, so
     * uploadSplitImage keeps the full size.
     */
    public static int sampleScale;
    /**
     * Set by loadImage from the MIME type. onDialogChoice uses it to decide whether a Bitmap or a
     * path goes into the queue.
     */
    public static int imageType;
    /**
     * Number of 512-pixel tiles down and across, computed by splitBitmap as ceil(side / 511).
     */
    public static int tileCountY;
    public static int tileCountX;
    private static String touchViewTag;
    public static final String TAG;
    private static int sessionCount;
    public static float zoom;
    private static long lastFrameTime;
    public static int initState;
    ImageView brushIcon;
    ImageView lassoIcon;
    ImageView eraseIcon;
    ImageView moveIcon;
    TextView brushLabel;
    TextView lassoLabel;
    TextView eraseLabel;
    TextView moveLabel;
    IconHighlighter toolHighlighter;
    /**
     * Actions from the UI thread, run on the GL thread by processActions. All six queues are plain
     * LinkedLists, and every access goes through the synchronized enqueue and poll methods, which
     * lock this activity.
     */
    private Queue<PendingAction> actionQueue;
    /**
     * Filled on the GL thread after saveTempImage. uiUpdater drains it on the UI thread and shows
     * one toast per entry.
     */
    private Queue<Integer> saveSuccessQueue;
    /**
     * Filled by processActions when OnGoSelected returns false. uiUpdater turns each entry into
     * dialog 605.
     */
    private Queue<Integer> dialogQueue;
    /**
     * JPEG file paths waiting for uploadSplitImage on the GL thread.
     */
    private Queue<String> pathQueue;
    /**
     * Decoded bitmaps waiting for uploadBitmap, which recycles each one after tiling it.
     */
    private Queue<Bitmap> bitmapQueue;
    /**
     * TouchPoints copied from MotionEvents on the UI thread and replayed to the native side by
     * processTouches.
     */
    private Queue<TouchPoint> touchQueue;
    /**
     * Full decode of a non-JPEG image. The resolution dialog recycles and replaces it when a
     * smaller size is chosen.
     */
    private Bitmap originalBitmap;
    private BitmapFactory.Options glDecodeOptions;
    private String fileName;
    private ExifInterface ei;
    private String apkPath;
    /**
     * True from showProgress until finishBusy. While it is set, onTouch drops all input and
     * uiUpdater returns without doing anything.
     */
    private boolean busy;
    /**
     * Set together with busy. uiUpdater clears it and dismisses the progress dialog once busy is
     * false.
     */
    private boolean progressShowing;
    private ImageResultHandler imageLoader;
    public Timer repaintTimer;
    RelativeLayout goLayout;
    SeekBar brushSeekBar;
    LinearLayout seekSizeLayout;
    LinearLayout brushSizeLayout;
    ImageView brushSizeImage;
    ProgressDialog progressDialog;
    GLSurfaceView glView;
    ObjectRenderer renderer;
    AdView adView;
    /**
     * Set by decodeBitmap after an OutOfMemoryError forced a larger inSampleSize.
     * buildResolutionOptions then starts its list at the reduced size instead of offering the
     * original size.
     */
    boolean lowMemory;
    /**
     * Becomes true after the first image upload on the GL thread. Until then uiUpdater makes no
     * native queries.
     */
    protected boolean glReady;
    /**
     * When true, onTouch sets the native brush size to 140 on each ACTION_DOWN. It starts false.
     */
    private boolean quickBrush;
    /**
     * Pointer count of the last handled event. The zoom label is toggled only when the count
     * changes.
     */
    private int lastPointerCount;
    private boolean timerRunning;
    /**
     * Read by the No button of the exit dialog to choose between returning to MainActivity and a
     * plain cancel.
     */
    protected boolean saveRequested;
    /**
     * Layout id of the chosen brush, lasso or eraser footer item, or -1. reapplyTool sends it to
     * the native library again after onSurfaceCreated. selectMoveTool does not change it.
     */
    private int currentToolId;
    private Runnable uiUpdater;

    static {
        ObjectRemoveActivity.touchViewTag = "MyTouchView";
        TAG = AppConstants.APP_NAME;
        ObjectRemoveActivity.sessionCount = 0;
        ObjectRemoveActivity.zoom = 0.0f;
        ObjectRemoveActivity.lastFrameTime = 0L;
        ObjectRemoveActivity.initState = 0;
    }

    public ObjectRemoveActivity() {
        super();
        this.lowMemory = false;
        this.glReady = false;
        this.quickBrush = false;
        this.lastPointerCount = 0;
        this.timerRunning = false;
        this.saveRequested = false;
        this.currentToolId = -1;
        // Posted to the UI thread every 200 ms by the repaint timer through postUiUpdate. Each run
        // refreshes the zoom label and shows queued toasts and dialogs.
        this.uiUpdater = new Runnable() {
            private int lastPanelsVisible;

            @Override
            public void run() {
                Integer request;
                // While busy, nothing is refreshed, so the progress dialog stays up until the GL
                // thread calls finishBusy.
                if(ObjectRemoveActivity.this.busy) {
                    return;
                }

                if(ObjectRemoveActivity.this.glReady) {
                    float currentZoom = TouchRetouchLib.GetZoom();
                    // The label is redrawn only when the zoom changes, because drawZoomLabel
                    // allocates a new 1440 by 960 bitmap on every call.
                    if(ObjectRemoveActivity.zoom != currentZoom) {
                        ObjectRemoveActivity.zoom = currentZoom;
                        ObjectRemoveActivity.this.drawZoomLabel(currentZoom);
                    }
                }

                // Handles every request, including undo and redo, which set progressShowing
                // through showProgress(false) without showing the dialog.
                if(!ObjectRemoveActivity.this.busy && ObjectRemoveActivity.this.progressShowing) {
                    ObjectRemoveActivity.this.progressDialog.dismiss();
                    ObjectRemoveActivity.this.progressShowing = false;
                }

                if(ObjectRemoveActivity.this.glReady) {
                    // the undo/redo states are queried but not shown
                    TouchRetouchLib.getUndoState();
                    TouchRetouchLib.getRedoState();
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ObjectRemoveActivity.this);
                boolean hideToolbars = prefs.getBoolean("pref_check_hide_toolbars", true);
                if(ObjectRemoveActivity.this.glReady && hideToolbars) {
                    this.lastPanelsVisible = TouchRetouchLib.getPanelsVisible();
                }

                // Drains every pending save notice and shows one toast each. The poll methods lock
                // the activity, so entries added on the GL thread in the meantime are picked up by
                // this tick or the next one.
                while(true) {
                    request = ObjectRemoveActivity.this.pollSaveSuccess();
                    if(request == null) {
                        break;
                    }

                    ObjectRemoveActivity.this.showSaveSuccess();
                }

                // Each queued request from a failed OnGoSelected opens dialog 605. showDialog
                // builds it through onCreateDialog the first time and reuses it afterwards.
                while(true) {
                    request = ObjectRemoveActivity.this.pollDialogRequest();
                    if(request == null) {
                        break;
                    }

                    ObjectRemoveActivity.this.showDialog(605);
                }
            }
        };
    }

    /**
     * Dialog 504 with a centered white custom title. Its OK listener is empty, so the button only
     * closes the dialog.
     */
    private Dialog createErrorDialog() {
        TextView titleView = new TextView(this);
        titleView.setText(this.getString(R.string.text_error));
        titleView.setPadding(0, 30, 0, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(this.getResources().getColor(R.color.white));
        titleView.setTextSize(20);
        return new AlertDialog.Builder(this).setCustomTitle(titleView).setMessage(this.getString(R.string.text_error_cant_save)).setPositiveButton(this.getString(R.string.text_btn_ok)
            , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create();
    }

    /**
     * Builds the list for the resolution dialog. Each entry divides the image by the next power of
     * two and is shown only while the longer side stays at least 640 pixels; sizes are rounded up
     * with ceilDivide and reported as they will be saved. Example: 4000x3000 with orientation 90
     * gives bigSide 4000, output 3000x4000, and three entries: Original (3000x4000), medium
     * (1500x2000) and low (750x1000). At one eighth, 500 is below 640, so that entry is not added.
     */
    private CharSequence[] buildResolutionOptions() {
        int index = 1;
        int bigSide = ObjectRemoveActivity.imageWidth > ObjectRemoveActivity.imageHeight ? ObjectRemoveActivity.imageWidth : ObjectRemoveActivity.imageHeight;
        int quadrant = ObjectRemoveActivity.orientationQuadrant(ObjectRemoveActivity.orientation);
        int outWidth = quadrant % 2 == 1 ? ObjectRemoveActivity.imageHeight : ObjectRemoveActivity.imageWidth;
        int outHeight = quadrant % 2 == 1 ? ObjectRemoveActivity.imageWidth : ObjectRemoveActivity.imageHeight;
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "bigSide = " + bigSide);
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "m_cur_image_width = " + ObjectRemoveActivity.imageWidth + " m_cur_image_height = " + ObjectRemoveActivity.imageHeight);
        // Counts how many of the divisors 1, 2, 4 and 8 keep the longer side at 640 or more. The
        // array gets that many slots, with at least one.
        int count = bigSide >= 640 ? 1 : 0;
        if(ObjectRemoveActivity.ceilDivide(bigSide, 2) >= 640) {
            ++count;
        }

        if(ObjectRemoveActivity.ceilDivide(bigSide, 4) >= 640) {
            ++count;
        }

        if(ObjectRemoveActivity.ceilDivide(bigSide, 8) >= 640) {
            ++count;
        }

        if(count == 0) {
            ++count;
        }

        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "number of proposals = " + count);
        CharSequence[] options = new CharSequence[count];
        int divisor;
        // Without memory trouble, slot 0 is always the original size and the next candidate
        // divisor is 2. In low-memory mode the list starts at divisor 1, labelled highest, because
        // decodeBitmap has already reduced the decoded image.
        if(!this.lowMemory) {
            options[0] = this.getString(R.string.quality_original) + " (" + outWidth + "x" + outHeight + ")";
            divisor = 2;
        }
        else {
            divisor = 1;
            index = 0;
        }

        // Each of the next three blocks adds one entry and doubles the divisor. List position
        // therefore matches the dialog's cases: position 1 is half, 2 is a quarter and 3 is an
        // eighth.
        if(ObjectRemoveActivity.ceilDivide(bigSide, divisor) >= 640) {
            if(this.lowMemory) {
                options[index] = this.getString(R.string.quality_highest) + " (" + ObjectRemoveActivity.ceilDivide(outWidth, divisor) + "x" + ObjectRemoveActivity.ceilDivide(outHeight, divisor) + ")";
            }
            else {
                options[index] = this.qualityLabel(ObjectRemoveActivity.ceilDivide(bigSide, divisor)) + " (" + ObjectRemoveActivity.ceilDivide(outWidth, divisor) + "x" + ObjectRemoveActivity.ceilDivide(outHeight, divisor) + ")";
            }

            ++index;
            divisor *= 2;
        }

        if(ObjectRemoveActivity.ceilDivide(bigSide, divisor) >= 640) {
            String label = this.qualityLabel(ObjectRemoveActivity.ceilDivide(bigSide, divisor));
            options[index] = label + " (" + ObjectRemoveActivity.ceilDivide(outWidth, divisor) + "x" + ObjectRemoveActivity.ceilDivide(outHeight, divisor) + ")";
            ++index;
            divisor *= 2;
        }

        if(ObjectRemoveActivity.ceilDivide(bigSide, divisor) >= 640) {
            String label = this.qualityLabel(ObjectRemoveActivity.ceilDivide(bigSide, divisor));
            options[index] = label + " (" + ObjectRemoveActivity.ceilDivide(outWidth, divisor) + "x" + ObjectRemoveActivity.ceilDivide(outHeight, divisor) + ")";
        }

        return options;
    }

    /**
     * Dialog 501. The chosen list position selects a further power-of-two reduction, applied to
     * the current decodeOptions.inSampleSize before the image is queued for upload.
     */
    private Dialog createResolutionDialog() {
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "InitChoseResolutionDialog");
        TextView titleView = new TextView(this);
        titleView.setText(this.getString(R.string.select_resolution_dialog));
        titleView.setPadding(0, 30, 0, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(this.getResources().getColor(R.color.white));
        titleView.setTextSize(20);
        return new AlertDialog.Builder(this).setCustomTitle(titleView).setItems(this.buildResolutionOptions(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    // Keeps the bitmap that is already decoded and queues it for upload unchanged.
                    case 0: {
                        ObjectRemoveActivity.this.showProgress(true);
                        ObjectRemoveActivity.this.enqueueBitmap(ObjectRemoveActivity.this.originalBitmap);
                        break;
                    }

                    // Multiplies the current sample size instead of setting it, so the choice adds
                    // to any reduction decodeBitmap already made. The old bitmap is recycled
                    // before the smaller decode to free its memory first. Cases 2 and 3 do the
                    // same with 4 and 8.
                    case 1: {
                        ObjectRemoveActivity.this.showProgress(true);
                        ObjectRemoveActivity.decodeOptions.inSampleSize *= 2;
                        ObjectRemoveActivity.this.originalBitmap.recycle();
                        ObjectRemoveActivity.this.originalBitmap = ObjectRemoveActivity.this.decodeBitmap(ObjectRemoveActivity.imagePath
                        , ObjectRemoveActivity.decodeOptions);
                        ObjectRemoveActivity.this.enqueueBitmap(ObjectRemoveActivity.this.originalBitmap);
                        break;
                    }

                    case 2: {
                        ObjectRemoveActivity.this.showProgress(true);
                        ObjectRemoveActivity.decodeOptions.inSampleSize *= 4;
                        ObjectRemoveActivity.this.originalBitmap.recycle();
                        ObjectRemoveActivity.this.originalBitmap = ObjectRemoveActivity.this.decodeBitmap(ObjectRemoveActivity.imagePath
                        , ObjectRemoveActivity.decodeOptions);
                        ObjectRemoveActivity.this.enqueueBitmap(ObjectRemoveActivity.this.originalBitmap);
                        break;
                    }

                    case 3: {
                        ObjectRemoveActivity.this.showProgress(true);
                        ObjectRemoveActivity.decodeOptions.inSampleSize *= 8;
                        ObjectRemoveActivity.this.originalBitmap.recycle();
                        ObjectRemoveActivity.this.originalBitmap = ObjectRemoveActivity.this.decodeBitmap(ObjectRemoveActivity.imagePath
                        , ObjectRemoveActivity.decodeOptions);
                        ObjectRemoveActivity.this.enqueueBitmap(ObjectRemoveActivity.this.originalBitmap);
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }).create();
    }

    /**
     * Called on the Timer thread. It hands uiUpdater to the UI thread because uiUpdater touches
     * views and dialogs.
     */
    private void postUiUpdate() {
        this.runOnUiThread(this.uiUpdater);
    }

    /**
     * Points the native undo store at the app cache directory. initGlView calls it right after
     * TouchRetouchLib.init.
     */
    private void initUndoPath() {
        TouchRetouchLib.setUndoPath(MediaUtils.getCacheDir().getAbsolutePath());
    }

    /**
     * For a JPEG, decodeOptions still has inJustDecodeBounds set from loadImage, so the size comes
     * from outWidth and outHeight and no pixels are decoded here. Both branches queue the path at
     * scale 1: directly when the always-max-resolution preference is set, or else through
     * onDialogChoice(0), which also shows the progress dialog.
     */
    private void loadJpegInfo() {
        ObjectRemoveActivity.imageWidth = ObjectRemoveActivity.decodeOptions.outWidth;
        ObjectRemoveActivity.imageHeight = ObjectRemoveActivity.decodeOptions.outHeight;
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "bm width = " + ObjectRemoveActivity.decodeOptions.outWidth + ", bm height = " + ObjectRemoveActivity.decodeOptions.outHeight
        + " m_opt.outMimeType = " + ObjectRemoveActivity.decodeOptions.outMimeType);
        boolean alwaysMaxRes = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_check_always_max_res", false);
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "alwaysMaxRes = " + alwaysMaxRes);
        if(alwaysMaxRes) {
            ObjectRemoveActivity.sampleScale = 1;
            this.enqueuePath(ObjectRemoveActivity.imagePath);
        }
        else {
            this.onDialogChoice(0);
        }
    }

    /**
     * Logs the available system memory. loadImage calls it before and after a full decode.
     */
    private void logMemoryInfo() {
        ActivityManager activityManager = ((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, " memoryInfo.availMem " + memoryInfo.availMem + "\n");
    }

    /**
     * Hides the brush-size panel and queues action 2, which processActions runs as OnUndoSelected.
     * showProgress(false) marks the activity busy without showing the dialog, so touches are
     * dropped until the GL thread calls finishBusy.
     */
    private void requestUndo() {
        this.seekSizeLayout.setVisibility(View.GONE);
        this.enqueueAction(new PendingAction(2));
        this.showProgress(false);
    }

    /**
     * Same steps as requestUndo, with action 1, which processActions runs as OnRedoSelected.
     */
    private void requestRedo() {
        this.seekSizeLayout.setVisibility(View.GONE);
        this.enqueueAction(new PendingAction(1));
        this.showProgress(false);
    }

    /**
     * Stores the tool name in the WIPE_OUT preferences, where onTouch reads OBJECT_SELECT,
     * remembers the footer id for reapplyTool, and sets native tool 1 with the current seek bar
     * progress.
     */
    private void selectBrushTool() {
        SharedPreferences.Editor editor = this.getSharedPreferences("WIPE_OUT", Context.MODE_PRIVATE).edit();
        editor.putString("OBJECT_SELECT", "OBJECT_REMOVAL_BRUSH");
        editor.apply();
        this.currentToolId = R.id.brush_ll;
        TouchRetouchLib.SetEditTool(1, this.getBrushProgress());
    }

    /**
     * Same steps as selectBrushTool, with native tool 0 and the lasso footer id.
     */
    private void selectLassoTool() {
        SharedPreferences.Editor editor = this.getSharedPreferences("WIPE_OUT", Context.MODE_PRIVATE).edit();
        editor.putString("OBJECT_SELECT", "OBJECT_REMOVAL_LASSO");
        editor.apply();
        this.currentToolId = R.id.lasso_ll;
        TouchRetouchLib.SetEditTool(0, this.getBrushProgress());
    }

    /**
     * Same steps as selectBrushTool, with native tool 2 and the eraser footer id.
     */
    private void selectEraseTool() {
        SharedPreferences.Editor editor = this.getSharedPreferences("WIPE_OUT", Context.MODE_PRIVATE).edit();
        editor.putString("OBJECT_SELECT", "OBJECT_REMOVAL_ERASER");
        editor.apply();
        this.currentToolId = R.id.erase_ll;
        TouchRetouchLib.SetEditTool(2, this.getBrushProgress());
    }

    private void checkInstalledApks() {
        PackageManager packageManager = this.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
        for(int index = 0; index < installedPackages.size(); index++) {
            String publicSourceDir = installedApplications.get(index).publicSourceDir;
            if(publicSourceDir.contains("com.advasoft.touchretouch")) {
                this.apkPath = publicSourceDir;
                this.showEmailDialog();
            }
        }
    }

    /**
     * Queues action 3, which processActions runs as OnGoSelected. Unlike undo and redo, this shows
     * the progress dialog while the native work runs.
     */
    private void requestRemove() {
        this.enqueueAction(new PendingAction(3));
        this.showProgress(true);
    }

    private void showEmailDialog() {
        this.showDialog(606);
    }

    /**
     * Copies two preferences into the native library: the animation flag, which defaults to true,
     * and the hint list value, mapping the strings 1 to 4 onto modes 0 to 3. Any other string is
     * only logged, and no mode is set. onSurfaceCreated calls this for every new surface.
     */
    private void applyHintSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        TouchRetouchLib.SetRetouchAnimation(prefs.getBoolean("pref_check_show_animation", true));
        String hintMode = prefs.getString("pref_list_show_hint", "1");
        if(hintMode.equals("1")) {
            TouchRetouchLib.SetFingerMoveHintMode(0);
        }
        else if(hintMode.equals("2")) {
            TouchRetouchLib.SetFingerMoveHintMode(1);
        }
        else if(hintMode.equals("3")) {
            TouchRetouchLib.SetFingerMoveHintMode(2);
        }
        else if(hintMode.equals("4")) {
            TouchRetouchLib.SetFingerMoveHintMode(3);
        }
        else {
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "The value is not allowed!!!!!!!!!!");
        }
    }

    /**
     * The order of steps matters. initGlView creates the queues and the renderer before
     * handleIncomingIntent puts the image into them. progressDialog exists before loadImage calls
     * showProgress. The seek bar and preview image are found before setBrushScale and
     * selectBrushTool read them. pixelBuffer is allocated before any bitmap reaches splitBitmap.
     */
    private void initViews() {
        this.adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
        this.initGlView();
        this.findToolViews();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Remove Object....");
        this.progressDialog.setTitle("ProgressDialog");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        this.goLayout = (RelativeLayout)this.findViewById(R.id.go_rl);
        this.goLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoominout));
        this.brushSizeLayout = (LinearLayout)this.findViewById(R.id.brushSize_ll);
        this.brushSizeImage = (ImageView)this.findViewById(R.id.brushSize_IV);
        this.seekSizeLayout = (LinearLayout)this.findViewById(R.id.seekSize_ll);
        this.brushSeekBar = (SeekBar)this.findViewById(R.id.seekBar);
        this.brushSeekBar.setOnSeekBarChangeListener(this);
        // Scales the brush preview from the seek bar's starting progress before the first
        // onProgressChanged call.
        this.setBrushScale(this.brushSeekBar.getProgress());
        this.imageLoader = new ImageResultHandler();
        this.imageLoader.setCallback(this);
        ObjectRemoveActivity.pixelBuffer = IntBuffer.allocate(262144);
        this.handleIncomingIntent();
        // Runs after handleIncomingIntent. When the image was loaded at once (source 702), the
        // move tool chosen by loadImage is replaced here by the brush.
        this.selectBrushTool();
    }

    private int getBrushProgress() {
        return this.brushSeekBar.getProgress();
    }

    /**
     * Finds the tool icons and labels and starts with the brush icon and label in the highlight
     * color.
     */
    private void findToolViews() {
        this.brushIcon = (ImageView)this.findViewById(R.id.brushIV);
        this.brushLabel = (TextView)this.findViewById(R.id.brushTV);
        this.lassoIcon = (ImageView)this.findViewById(R.id.lassoIV);
        this.lassoLabel = (TextView)this.findViewById(R.id.lassoTV);
        this.eraseIcon = (ImageView)this.findViewById(R.id.eraseIV);
        this.eraseLabel = (TextView)this.findViewById(R.id.eraseTV);
        this.moveIcon = (ImageView)this.findViewById(R.id.moveIV);
        this.moveLabel = (TextView)this.findViewById(R.id.moveTV);
        this.toolHighlighter = new IconHighlighter(Color.WHITE, Color.parseColor("#FF38DF91"));
        this.toolHighlighter.highlight(Color.parseColor("#FF38DF91"), this.brushIcon);
        this.brushLabel.setTextColor(Color.parseColor("#FF38DF91"));
    }

    @Override  // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Asks the user to confirm. Yes finishes this activity and starts MainActivity, and No only
     * closes the dialog.
     */
    @Override  // android.app.Activity
    public void onBackPressed() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.app_name));
        builder.setMessage(this.getResources().getString(R.string.exit_warning));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you want to stop editing?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ObjectRemoveActivity.this.finish();
                ObjectRemoveActivity.this.startActivity(new Intent(ObjectRemoveActivity.this, MainActivity.class));
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override  // android.app.Activity
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "OnConfig changed!!!");
    }

    /**
     * The panel and the selected tool are written to WIPE_OUT before initViews, so OBJECT_SELECT
     * is already set when onTouch reads it on the first event.
     */
    @Override  // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_objectremover);
        SharedPreferences.Editor editor = this.getSharedPreferences("WIPE_OUT", Context.MODE_PRIVATE).edit();
        editor.putString("PANEL_VISIBLE", "OBJECT_REMOVAL");
        editor.putString("OBJECT_SELECT", "OBJECT_REMOVAL_BRUSH");
        editor.apply();
        this.initViews();
        // Requires the application object to be a Controller, or the cast throws. The tracker then
        // records one screen view per creation.
        Tracker tracker = ((Controller)this.getApplication()).getTracker(Controller.TrackerType.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("Object Remove Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * showDialog calls this once per id. The returned dialog is cached and reused, so text built
     * here, such as the resolution list or the save title, reflects the image state at the first
     * show.
     */
    @Override  // android.app.Activity
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case 501: {
                return this.createResolutionDialog();
            }
            case 504: {
                return this.createErrorDialog();
            }
            case 506: {
                return this.createSaveDialog();
            }
            case 602: {
                return this.createUnsavedDialog();
            }
            case 603: {
                return this.createExitDialog();
            }
            case 605: {
                return this.createNotFullDialog();
            }
            case 606: {
                return this.createEmailDialog();
            }
            default: {
                return null;
            }
        }
    }

    @Override  // android.app.Activity
    protected void onDestroy() {
        TouchRetouchLib.destroyResources();
        System.gc();
        System.exit(0);
        super.onDestroy();
    }

    /**
     * Dialog 606, opened through showEmailDialog. Yes runs sendEmail, and No only closes the
     * dialog.
     */
    private Dialog createEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder = builder.setTitle("Send email to developers").setMessage("We found a problem! Please press ok and send the mail we will compose").setPositiveButton(this.getString(R.string.text_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ObjectRemoveActivity.this.sendEmail();
            }
        });
        return builder.setNegativeButton(this.getString(R.string.text_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
    }

    private Dialog createUnsavedDialog() {
        TextView titleView = new TextView(this);
        titleView.setText(R.string.text_unsaved_changes);
        titleView.setPadding(0, 30, 0, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(this.getResources().getColor(R.color.black));
        titleView.setTextSize(20);
        return new AlertDialog.Builder(this).setCustomTitle(titleView).setMessage(this.getString(R.string.text_would_you_like_to_save)).setPositiveButton(this.getString(R.string.text_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ObjectRemoveActivity.this.saveAndShare(false);
            }
        }).setNegativeButton(this.getString(R.string.text_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ObjectRemoveActivity.this.showDialog(502);
            }
        }).create();
    }

    /**
     * Dialog 605, raised by uiUpdater for each dialog request. OK opens a market link built from
     * this app's package name, and Cancel only closes the dialog.
     */
    private Dialog createNotFullDialog() {
        TextView titleView = new TextView(this);
        titleView.setText(this.getString(R.string.text_not_full_version));
        titleView.setPadding(0, 30, 0, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(this.getResources().getColor(R.color.white));
        titleView.setTextSize(20);
        return new AlertDialog.Builder(this).setCustomTitle(titleView).setMessage(this.getString(R.string.text_buy_full_version)).setPositiveButton(this.getString(R.string.text_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ObjectRemoveActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + ObjectRemoveActivity.this
                .getPackageName())));
            }
        }).setNegativeButton(this.getString(R.string.text_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
    }

    /**
     * Dialog 603. Yes clears saveRequested and then calls saveAndShare.
     */
    private Dialog createExitDialog() {
        TextView titleView = new TextView(this);
        titleView.setText(R.string.text_unsaved_changes);
        titleView.setPadding(0, 30, 0, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(this.getResources().getColor(R.color.black));
        titleView.setTextSize(20);
        return new AlertDialog.Builder(this).setCustomTitle(titleView).setMessage(this.getString(R.string.text_would_you_like_to_save)).setPositiveButton(this.getString(R.string.text_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ObjectRemoveActivity.this.saveRequested = false;
                ObjectRemoveActivity.this.saveAndShare(false);
            }
        }).setNegativeButton(this.getString(R.string.text_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops the timer first, so no more uiUpdater runs are posted for a finishing
                // activity. RESULT_FIRST_USER together with a restart of MainActivity is used only
                // when a save had been requested; otherwise the result is RESULT_CANCELED.
                ObjectRemoveActivity.this.stopRepaintTimer();
                if(ObjectRemoveActivity.this.saveRequested) {
                    ObjectRemoveActivity.this.saveRequested = false;
                    ObjectRemoveActivity.this.setResult(Activity.RESULT_FIRST_USER);
                    ObjectRemoveActivity.this.startActivity(new Intent(ObjectRemoveActivity.this, MainActivity.class));
                    ObjectRemoveActivity.this.finish();
                }
                else {
                    ObjectRemoveActivity.this.setResult(Activity.RESULT_CANCELED);
                    ObjectRemoveActivity.this.finish();
                }
            }
        }).create();
    }

    /**
     * Dialog 506. The title shows the output size, with width and height swapped when
     * orientationQuadrant is odd (90 or 270 degrees). Item 0 saves to the gallery, and items 1 and
     * 2 both queue action 6, which shares the image from the GL thread.
     */
    private Dialog createSaveDialog() {
        int quadrant = ObjectRemoveActivity.orientationQuadrant(ObjectRemoveActivity.orientation);
        int outWidth = quadrant % 2 == 1 ? ObjectRemoveActivity.imageHeight : ObjectRemoveActivity.imageWidth;
        int outHeight = quadrant % 2 == 1 ? ObjectRemoveActivity.imageWidth : ObjectRemoveActivity.imageHeight;
        TextView titleView = new TextView(this);
        titleView.setText(this.getString(R.string.select_save_dialog_title) + " (" + outWidth + "x" + outHeight + ")");
        titleView.setPadding(0, 30, 0, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(this.getResources().getColor(R.color.white));
        titleView.setTextSize(20);
        return new AlertDialog.Builder(this).setCustomTitle(titleView).setItems(R.array.select_save_dialog_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0: {
                        ObjectRemoveActivity.this.saveToGallery();
                        break;
                    }

                    case 1:
                    case 2: {
                        ObjectRemoveActivity.this.showProgress(true);
                        ObjectRemoveActivity.this.enqueueAction(new PendingAction(6));
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }).create();
    }

    private void saveToGallery() {
        File storageDir = Environment.getExternalStorageDirectory();
        new File(storageDir.getAbsolutePath() + "/" + AppConstants.APP_NAME).mkdirs();
        String folderPath = Environment.getExternalStorageDirectory() + File.separator +
                ObjectRemoveActivity.TAG;
        String imageName = "WipeOut" + new SimpleDateFormat("mm_dd_yyyy_hhmmss.SSSSSS")
                .format(new Date()) + ".jpg";
        File saveFile = new File(folderPath, imageName);
        String galleryImagePath = "file://" +
                storageDir.getAbsolutePath() + "/" + AppConstants.APP_NAME + "/" + imageName;
        AppConstants.lastSavedPath = storageDir.getAbsolutePath() + "/" + AppConstants.APP_NAME + "/" + imageName;
        try {
            FileOutputStream fos = new FileOutputStream(saveFile);
            fos.flush();
            fos.close();
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    FileProvider.getUriForFile(this, this.getString(R.string.file_provider_authority), new File(galleryImagePath))));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        this.fileName = imageName;
        if(saveFile.exists()) {
            this.showDialog(505);
        }
        this.showProgress(true);
        // Action 5 runs saveTempImage on the GL thread, and that method calls finishBusy when it
        // is done.
        this.enqueueAction(new PendingAction(5));
    }

    /**
     * Draws the zoom percentage into a new 1440 by 960 ARGB_4444 bitmap (120x80 scaled by koef 12)
     * and sets it on the zoom ImageView. It must run on the UI thread, as it does for both
     * callers, uiUpdater and onTouch.
     */
    protected void drawZoomLabel(float zoom) {

        ImageView imageView = (ImageView) findViewById(R.id.zoomSizeImageView);
        Bitmap bmp;
        Canvas myCanvas;
        float koef;
        Paint myPaint;

        myCanvas = new Canvas();
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "we really call drawZoomValue here!!!");
        koef = 12;
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "koef = " + koef);

        bmp = Bitmap.createBitmap(120 * 12, 80 * 12, Bitmap.Config.ARGB_4444);
        myCanvas.setBitmap(bmp);
        myPaint = new Paint();
        myPaint.setColor(0x8f000000);
        myPaint.setStyle(Paint.Style.FILL);
        // Rounded backdrop from (120,120) to (1320,648) with a corner radius of 240, drawn in
        // translucent black.
        myCanvas.drawRoundRect(new RectF(120, 120, 120 * 11, 54 * koef), 20 * koef, 20 * koef, myPaint);
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(Color.WHITE);
        myPaint.setTextSize(28 * koef);
        myPaint.setAntiAlias(true);
        myPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Truncates, so a zoom of 0.999 shows as 99%. Values of 100 or more start at x=336, and
        // shorter values start at x=420, further right.
        int zoomPrc = (int)(zoom * 100);
        if (zoomPrc >= 100) {
            myCanvas.drawText(zoomPrc + "%", (int)(28 * koef), (int)(40 * koef), myPaint);
        }
        else {
            myCanvas.drawText(zoomPrc + "%", (int)(35 * koef), (int)(40 * koef), myPaint);
        }

        imageView.setImageBitmap(bmp);
    }

    /**
     * Every enqueue and poll method synchronizes on this activity. That lock is what allows the
     * plain LinkedList queues to be used from both the UI thread and the GL thread.
     */
    public synchronized void enqueueBitmap(Bitmap bitmap) {
        this.bitmapQueue.add(bitmap);
    }

    public synchronized void enqueueAction(PendingAction action) {
        this.actionQueue.add(action);
    }

    public synchronized void enqueueTouch(TouchPoint tp) {
        this.touchQueue.add(tp);
    }

    public synchronized void enqueueSaveSuccess(Integer val) {
        this.saveSuccessQueue.add(val);
    }

    public synchronized void enqueuePath(String val) {
        this.pathQueue.add(val);
    }

    /**
     * Callback from ImageResultHandler once a picked image is available as a file. It loads the
     * image and starts the 200 ms UI refresh. loadImage works out its own image type from the
     * file's MIME type.
     */
    @Override  // com.elmemex.touchretouch.media.ImageCallback
    public void onImageReady(String imagePath, String orientationString, int imageType) {
        this.loadImage(imagePath, orientationString);
        this.startRepaintTimer();
    }

    protected void sendEmail() {
        String[] recipients = {"support@app.example"};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, "can't found apk!");
        intent.putExtra(Intent.EXTRA_TEXT, "Path to apk is " + this.apkPath);
        this.startActivity(Intent.createChooser(intent, this.getString(R.string.text_email_send_using)));
    }

    /**
     * Only choice 0 does anything. It shows the progress dialog and queues the full-size image in
     * the form its type needs.
     */
    public void onDialogChoice(int choice) {
        switch(choice) {
            case 0: {
                this.showProgress(true);
                // 402: decoded bitmap is uploaded, 401: JPEG is split natively from its path
                if(ObjectRemoveActivity.imageType == 402) {
                    this.enqueueBitmap(this.originalBitmap);
                    break;
                }

                if(ObjectRemoveActivity.imageType == 401) {
                    ObjectRemoveActivity.sampleScale = 1;
                    this.enqueuePath(ObjectRemoveActivity.imagePath);
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    public synchronized void enqueueDialogRequest(Integer val) {
        this.dialogQueue.add(val);
    }

    /**
     * Shows a generic error toast and still starts the repaint timer, so uiUpdater keeps running.
     */
    @Override  // com.elmemex.touchretouch.media.ImageCallback
    public void onImageError(String message) {
        Toast.makeText(this, this.getString(R.string.text_error), Toast.LENGTH_LONG).show();
        this.startRepaintTimer();
    }

    /**
     * GLSurfaceView must be told about pause and resume. After a resume, onSurfaceCreated can run
     * again, which reloads shaders and clone textures and applies the tool again.
     */
    @Override  // android.app.Activity
    protected void onPause() {
        super.onPause();
        this.glView.onPause();
        this.adView.pause();
    }

    /**
     * The brush size is progress plus 2, capped at 208 once it is above 250 / 1.2 (about 208.3).
     * Progress 100 gives 102. Progress 207 gives 209, and 209 * 1.2 = 250.8 > 250, so the size
     * becomes 208. The same value sets the preview scale and the native brush.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        int brushSize = progress + 2;
        if(brushSize * 1.2 > 250.0) {
            brushSize = 208;
        }

        this.setBrushScale(brushSize);
        TouchRetouchLib.SetBrushSize(brushSize);
    }

    @Override  // android.app.Activity
    protected void onResume() {
        super.onResume();
        this.glView.onResume();
        this.adView.resume();
    }

    /**
     * The brush preview is visible only while the seek bar thumb is being dragged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.brushSizeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.brushSizeLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread for the GLSurfaceView. Each handled event is copied into touchQueue as
     * one TouchPoint per pointer, and the GL thread replays these through nativeTouch. It returns
     * true in all cases, which claims the whole gesture; while busy, events are dropped without
     * being queued.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(this.busy) {
            return true;
        }

        // OBJECT_SELECT is read from the preferences again on every event. Below, it decides
        // whether a finger lift starts removal at once.
        SharedPreferences prefs = this.getSharedPreferences("WIPE_OUT", Context.MODE_PRIVATE);
        String selobj = prefs.getString("OBJECT_SELECT", null);
        // The raw action is compared without masking. Only the listed constants match, so pointer
        // events that carry other pointer indices in their upper bits are not queued.
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            int pointerCount = event.getPointerCount();
            // A change in pointer count toggles the zoom label: two fingers show it, one finger
            // hides it, and other counts leave it as it is.
            if(this.lastPointerCount != pointerCount) {
                if(pointerCount == 2) {
                    this.showZoomLabel();
                }

                if(pointerCount == 1) {
                    this.hideZoomLabel();
                }

                this.lastPointerCount = pointerCount;
            }

            // Each TouchPoint carries the action of the whole event, so during a two-finger move
            // both pointers are queued as ACTION_MOVE.
            for(int i = 0; i < pointerCount; ++i) {
                this.enqueueTouch(new TouchPoint(event.getPointerId(i), event.getAction(), ((int)event
                        .getX(i)), ((int)event.getY(i))));
                if(event.getAction() == MotionEvent.ACTION_DOWN && this.quickBrush) {
                    TouchRetouchLib.SetBrushSize(70 * 2);
                }

                switch(event.getAction()) {
                    // A lift while OBJECT_QUICK_BRUSH is selected and the zoom label is INVISIBLE
                    // starts removal at once and skips the double-tap check.
                    case MotionEvent.ACTION_UP: {
                        int zoomVisibility = this.findViewById(R.id.ZoomSizeLayout).getVisibility();
                        if(selobj != null && selobj.equals("OBJECT_QUICK_BRUSH") && zoomVisibility == View.INVISIBLE) {
                            this.requestRemove();
                            break;
                        }
                    }
                    // falls through: a plain finger lift is also checked for a double tap

                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_POINTER_2_UP: {
                        // Two lifts less than 500 ms apart count as a double tap. lastTapTime is
                        // updated on every lift, so three lifts 300 ms apart give two double taps.
                        if(System.currentTimeMillis() - ObjectRemoveActivity.lastTapTime < 500) {
                            this.showZoomLabel();
                            this.drawZoomLabel(TouchRetouchLib.GetZoom());
                            this.hideZoomLabel();
                        }

                        ObjectRemoveActivity.lastTapTime = System.currentTimeMillis();
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Called on the GL thread after every upload and every known action. It clears busy and
     * dismisses the dialog even when showProgress(false) never showed it; uiUpdater then sees busy
     * is false and clears progressShowing.
     */
    public void finishBusy() {
        this.busy = false;
        this.progressDialog.dismiss();
    }

    /**
     * Sends the remembered edit tool to the native library again, using the seek bar's raw
     * progress. onSurfaceCreated calls it after initResources. While currentToolId is still -1, no
     * tool is set.
     */
    public void reapplyTool() {
        switch(this.currentToolId) {
            case R.id.brush_ll: {
                TouchRetouchLib.SetEditTool(1, ((SeekBar)this.findViewById(R.id.seekBar)).getProgress());
                break;
            }
            case R.id.lasso_ll: {
                TouchRetouchLib.SetEditTool(0, ((SeekBar)this.findViewById(R.id.seekBar)).getProgress());
                break;
            }
            case R.id.erase_ll: {
                TouchRetouchLib.SetEditTool(2, ((SeekBar)this.findViewById(R.id.seekBar)).getProgress());
                break;
            }
            default: {
                break;
            }
        }
    }

    public void showZoomLabel() {
        this.findViewById(R.id.ZoomSizeLayout).setVisibility(View.VISIBLE);
    }

    public void hideZoomLabel() {
        // INVISIBLE rather than GONE: onTouch checks for exactly INVISIBLE before a quick-brush
        // removal.
        this.findViewById(R.id.ZoomSizeLayout).setVisibility(View.INVISIBLE);
    }

    /**
     * There are two ways in. picsource 702 means the caller already provides a file path and an
     * orientation string, which are loaded at once. Otherwise the image URI goes to
     * ImageResultHandler, which reports back through onImageReady or onImageError on this
     * activity, set as its callback in initViews.
     */
    protected void handleIncomingIntent() {
        int intentSource = this.getIntent().getIntExtra("picsource", 0);
        if(intentSource == 702) {
            this.loadImage(this.getIntent().getStringExtra("picpath"), this.getIntent()
                    .getStringExtra("picorient"));
            this.startRepaintTimer();
        }
        else {
            String uri = this.getIntent().getDataString();
            // With no data URI, the intent must carry extras holding EXTRA_STREAM, because
            // getExtras() is used without a null check.
            if(uri == null) {
                this.imageLoader.handlePickedImage((Uri)this.getIntent().getExtras().get(Intent.EXTRA_STREAM));
            }
            else {
                this.imageLoader.handlePickedImage(Uri.parse(uri));
            }
        }
    }

    /**
     * A second call does nothing, because timerRunning guards against scheduling a second task.
     * The task fires at once and then every 200 ms on the Timer's own thread, which is why it only
     * posts uiUpdater. A cancelled Timer cannot be reused, so stopRepaintTimer clears the field
     * and this method creates a new one.
     */
    public void startRepaintTimer() {
        if(!this.timerRunning) {
            if(this.repaintTimer == null) {
                this.repaintTimer = new Timer();
            }

            this.repaintTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ObjectRemoveActivity.this.postUiUpdate();
                }
            }, 0, 200);
            this.timerRunning = true;
        }
    }

    /**
     * Brush, lasso, eraser and move each set the native tool and then repaint the highlight. go_rl
     * queues removal, and setting_ll toggles the brush-size panel between VISIBLE and GONE.
     */
    public void footerClick(View v) {
        switch(v.getId()) {
            case R.id.go_rl: {
                this.requestRemove();
                break;
            }
            case R.id.brush_ll: {
                this.selectBrushTool();
                this.highlightTool(v);
                break;
            }
            case R.id.lasso_ll: {
                this.selectLassoTool();
                this.highlightTool(v);
                break;
            }
            case R.id.erase_ll: {
                this.selectEraseTool();
                this.highlightTool(v);
                break;
            }
            case R.id.move_ll: {
                this.selectMoveTool(false);
                this.highlightTool(v);
                break;
            }
            case R.id.setting_ll: {
                int visibility = this.seekSizeLayout.getVisibility();
                if(visibility == View.GONE) {
                    this.seekSizeLayout.setVisibility(View.VISIBLE);
                }
                else {
                    this.seekSizeLayout.setVisibility(View.GONE);
                }

                break;
            }
        }
    }

    /**
     * cancel stops future runs, purge drops the cancelled task, and clearing the field lets
     * startRepaintTimer build a new Timer next time.
     */
    public void stopRepaintTimer() {
        if(this.timerRunning) {
            if(this.repaintTimer != null) {
                this.repaintTimer.cancel();
                this.repaintTimer.purge();
                this.repaintTimer = null;
                this.timerRunning = false;
            }
        }
    }

    /**
     * Each poll returns null when its queue is empty, which ends the caller's drain loop.
     */
    public synchronized Integer pollSaveSuccess() {
        return this.saveSuccessQueue.poll();
    }

    public void headerClick(View v) {
        switch(v.getId()) {
            case R.id.back_ll: {
                this.onBackPressed();
                break;
            }

            case R.id.undo_ll: {
                this.requestUndo();
                break;
            }

            case R.id.redo_ll: {
                this.requestRedo();
                break;
            }

            case R.id.next_ll: {
                // Calls saveTempImage on the UI thread itself, not through action 5. The native
                // save, the media scan and the ToolActivity launch therefore all happen inside
                // this click.
                this.renderer.saveTempImage();
                break;
            }
        }
    }

    public synchronized Integer pollDialogRequest() {
        return this.dialogQueue.poll();
    }

    public synchronized PendingAction pollAction() {
        return this.actionQueue.poll();
    }

    public synchronized TouchPoint pollTouch() {
        return this.touchQueue.poll();
    }

    public synchronized Bitmap pollBitmap() {
        return this.bitmapQueue.poll();
    }

    public synchronized String pollPath() {
        return this.pathQueue.poll();
    }

    /**
     * GLSurfaceView requires the context factory and config chooser before setRenderer, so the
     * order here is fixed. After that it reads the screen size, starts the native library, sets
     * the undo path and creates the six queues.
     */
    protected void initGlView() {
        this.glDecodeOptions = new BitmapFactory.Options();
        this.glDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        ObjectRemoveActivity.lastFrameTime = System.currentTimeMillis();
        this.glView = (GLSurfaceView)this.findViewById(R.id.glSurfaceView);
        this.glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.glView.setEGLContextFactory(new EglContextFactory());
        // Asks for exactly 8 bits for each of R, G, B and A, with no minimum depth or stencil
        // size; findMatchingConfig enforces this.
        this.glView.setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 0, 0));
        this.glView.setRenderer(this.renderer = new ObjectRenderer(this));
        // Continuous rendering is what drains the queues: onDrawFrame runs on every frame whether
        // or not anything changed.
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        this.glView.setOnTouchListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width and height are swapped for 90 and 270 so the stored size matches the natural
        // orientation. For any other value the earlier static values stay.
        int orientation = this.getWindowManager().getDefaultDisplay().getOrientation();
        switch(orientation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180: {
                ObjectRemoveActivity.screenWidth = metrics.widthPixels;
                ObjectRemoveActivity.screenHeight = metrics.heightPixels;
                break;
            }
            case Surface.ROTATION_90:
            case Surface.ROTATION_270: {
                ObjectRemoveActivity.screenWidth = metrics.heightPixels;
                ObjectRemoveActivity.screenHeight = metrics.widthPixels;
                break;
            }
            default: {
                break;
            }
        }

        // A result of 1 or 2 sets initState to 1, and a result of 2 also scans the installed
        // packages. Setup continues whatever the result is.
        int initResult = TouchRetouchLib.init(ObjectRemoveActivity.screenWidth, ObjectRemoveActivity.screenHeight, orientation, Build.VERSION.SDK_INT);
        if(initResult != 0) {
            switch(initResult) {
                case 1: {
                    ObjectRemoveActivity.initState = 1;
                    break;
                }
                case 2: {
                    ObjectRemoveActivity.initState = 1;
                    this.checkInstalledApks();
                    break;
                }
                default: {
                    break;
                }
            }
        }

        this.initUndoPath();
        // initViews relies on these queues existing before handleIncomingIntent puts the image
        // into them.
        this.touchQueue = new LinkedList<>();
        this.bitmapQueue = new LinkedList<>();
        this.pathQueue = new LinkedList<>();
        this.actionQueue = new LinkedList<>();
        this.saveSuccessQueue = new LinkedList<>();
        this.dialogQueue = new LinkedList<>();
    }

    public void showSaveSuccess() {
        Toast.makeText(this, this.getString(R.string.text_save_file_successfully), Toast.LENGTH_LONG).show();
    }

    /**
     * Reads only the bounds first, to learn the size and MIME type. Without a MIME type the file
     * could not be read as an image, and the activity finishes with RESULT_CANCELED. A JPEG
     * becomes type 401 and goes to the native splitter by path; any other format becomes type 402,
     * is fully decoded here and is queued as a Bitmap.
     */
    private void loadImage(String imagePath, String orientationString) {
        this.selectMoveTool(false);
        this.ei = this.readExif(imagePath);
        this.showProgress(true);
        ObjectRemoveActivity.imagePath = imagePath;
        // The orientation string must hold integer degrees, or parseInt throws
        // NumberFormatException. null means 0.
        if(orientationString != null) {
            ObjectRemoveActivity.orientation = Integer.parseInt(orientationString);
        }
        else {
            ObjectRemoveActivity.orientation = 0;
        }

        this.fileName = new File(imagePath).getName();
        this.logMemoryInfo();
        if(ObjectRemoveActivity.decodeOptions == null) {
            ObjectRemoveActivity.decodeOptions = new BitmapFactory.Options();
        }

        // Resets the sample size to 1 and clears lowMemory for every new image, so a reduction
        // made for an earlier image does not carry over.
        ObjectRemoveActivity.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ObjectRemoveActivity.decodeOptions.inSampleSize = 1;
        this.lowMemory = false;
        ObjectRemoveActivity.decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, ObjectRemoveActivity.decodeOptions);
        if(ObjectRemoveActivity.decodeOptions.outMimeType == null) {
            Toast.makeText(this, this.getString(R.string.text_error), Toast.LENGTH_LONG).show();
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
        else if(ObjectRemoveActivity.decodeOptions.outMimeType.equalsIgnoreCase("image/jpeg")) {
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Processing jpeg image!");
            ObjectRemoveActivity.imageType = 401;
            this.loadJpegInfo();
        }
        else {
            ObjectRemoveActivity.imageType = 402;
            // Switches the shared options to a full decode. Afterwards outWidth and outHeight hold
            // the decoded, possibly reduced, size: a 3000x2000 PNG that hits one OutOfMemoryError
            // is decoded at inSampleSize 2 and stored as 1500x1000.
            ObjectRemoveActivity.decodeOptions.inJustDecodeBounds = false;
            this.originalBitmap = this.decodeBitmap(ObjectRemoveActivity.imagePath, ObjectRemoveActivity.decodeOptions);
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "opt.inSampleSize = " + ObjectRemoveActivity.decodeOptions.inSampleSize);
            ObjectRemoveActivity.imageWidth = ObjectRemoveActivity.decodeOptions.outWidth;
            ObjectRemoveActivity.imageHeight = ObjectRemoveActivity.decodeOptions.outHeight;
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "m_cur_image_width = " + ObjectRemoveActivity.imageWidth + ", m_cur_image_height = "
                    + ObjectRemoveActivity.imageHeight);
            boolean alwaysMaxRes = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("pref_check_always_max_res", false);
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "alwaysMaxRes = " + alwaysMaxRes);
            // Both branches queue originalBitmap for upload. The preference only decides whether
            // it goes in directly or through onDialogChoice(0).
            if(alwaysMaxRes) {
                this.enqueueBitmap(this.originalBitmap);
            }
            else {
                this.onDialogChoice(0);
            }
            this.logMemoryInfo();
        }
    }

    private void saveAndShare(boolean rotation) {
        this.buildSaveIntent();
    }

    /**
     * A brush size of 62 gives the preview image a scale of 1.0; 124 doubles it and 31 halves it.
     */
    private void setBrushScale(float scaleValue) {
        scaleValue /= 62;
        this.brushSizeImage.setScaleX(scaleValue);
        this.brushSizeImage.setScaleY(scaleValue);
    }

    // drains pending EGL errors until EGL_SUCCESS is reported
    private static void checkEglError(String prompt, EGL10 egl) {
        while(true) {
            int error = egl.eglGetError();
            if(error == EGL10.EGL_SUCCESS) {
                return;
            }
        }
    }

    /**
     * Sets busy and progressShowing. With false, no dialog appears, but input is still blocked
     * until finishBusy.
     */
    private void showProgress(boolean useDialog) {
        if(useDialog) {
            this.progressDialog.show();
        }

        this.busy = true;
        this.progressShowing = true;
    }

    /**
     * Integer division: 90 gives 1, 180 gives 2 and 270 gives 3, and angles between quarter turns
     * round down, so 135 gives 1. Callers treat an odd result as a sideways image and swap width
     * and height.
     */
    public static int orientationQuadrant(int orientation) {
        return orientation / 90;
    }

    /**
     * Rounds up for positive values: ceilDivide(4001, 2) = (1 + 4001) / 2 = 2001, and
     * ceilDivide(4000, 2) = 2000. A divisor of 0 throws ArithmeticException, and numerators near
     * Integer.MAX_VALUE overflow the sum.
     */
    public static int ceilDivide(int numerator, int divisor) {
        return (divisor - 1 + numerator) / divisor;
    }

    /**
     * Returns null instead of throwing when the file cannot be opened as EXIF, so callers must
     * allow for null.
     */
    private ExifInterface readExif(String path) {
        ExifInterface ei;
        try {
            ei = new ExifInterface(path);
        }
        catch(Exception ex) {
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "exif exception");
            ei = null;
        }

        return ei;
    }

    /**
     * On OutOfMemoryError it doubles inSampleSize in the shared options, sets lowMemory and tries
     * again by recursion, so the sample size goes 1, 2, 4, 8 and so on until a decode fits.
     * Because it changes the options object, callers see the final sample size afterwards. A null
     * result from BitmapFactory is returned as it is.
     */
    private Bitmap decodeBitmap(String file, BitmapFactory.Options bfo) {
        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "trying to decode bitmap file " + bfo.inSampleSize);
        try {
            return BitmapFactory.decodeFile(file, bfo);
        }
        catch(OutOfMemoryError exception) {
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Out of memory error :(");
            bfo.inSampleSize *= 2;
            this.lowMemory = true;
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Set it twice less with opt.inSampleSize " + bfo.inSampleSize);
            return this.decodeBitmap(file, bfo);
        }
    }

    /**
     * Labels a side length by threshold: 5120 and up is highest, 2560 high, 1280 medium and 640
     * low; below 640 it returns null. For example, 2000 is medium. buildResolutionOptions calls it
     * only with values of at least 640.
     */
    private String qualityLabel(int size) {
        if(size >= 5120) {
            return this.getString(R.string.quality_highest);
        }
        else if(size >= 2560) {
            return this.getString(R.string.quality_high);
        }
        else if(size >= 1280) {
            return this.getString(R.string.quality_medium);
        }
        else if(size >= 640) {
            return this.getString(R.string.quality_low);
        }

        return null;
    }

    /**
     * Stores MOVE as the selected tool and sets native tool 3. Unlike the other tool selectors, it
     * leaves currentToolId as it was.
     */
    private void selectMoveTool(boolean longTap) {
        SharedPreferences.Editor editor = this.getSharedPreferences("WIPE_OUT", Context.MODE_PRIVATE).edit();
        editor.putString("OBJECT_SELECT", "MOVE");
        editor.apply();
        TouchRetouchLib.SetEditTool(3, this.getBrushProgress());
    }

    /**
     * Asks the native library to write the edited image to share_t.jpg in the share directory at
     * the size after rotation: a 4000x3000 image with orientation 90 is written as 3000x4000.
     * shareImage calls it on the GL thread.
     */
    protected static File saveShareImage() {
        File shareFile = new File(MediaUtils.getShareDir(), "share_t.jpg");
        if(shareFile != null) {
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Saving to folder " + shareFile.getAbsolutePath());
            int quadrant = ObjectRemoveActivity.orientationQuadrant(ObjectRemoveActivity.orientation);
            int outWidth = quadrant % 2 == 1 ? ObjectRemoveActivity.imageHeight : ObjectRemoveActivity.imageWidth;
            int outHeight = quadrant % 2 == 1 ? ObjectRemoveActivity.imageWidth : ObjectRemoveActivity.imageHeight;
            TouchRetouchLib.SaveImage(shareFile.getAbsolutePath(), outWidth, outHeight);
        }

        return shareFile;
    }

    private void buildSaveIntent() {
        Intent intent = new Intent();
        ArrayList<String> list = new ArrayList<>();
        list.add(this.getString(R.string.select_save_dialog_library));
        list.add(this.getString(R.string.select_save_dialog_share));
        intent.putExtra("save_items", list);
        int quadrant = ObjectRemoveActivity.orientationQuadrant(ObjectRemoveActivity.orientation);
        int outWidth = quadrant % 2 == 1 ? ObjectRemoveActivity.imageHeight : ObjectRemoveActivity
                .imageWidth;
        int outHeight = quadrant % 2 == 1 ? ObjectRemoveActivity.imageWidth : ObjectRemoveActivity
                .imageHeight;
        intent.putExtra("width", outWidth);
        intent.putExtra("height", outHeight);
    }

    /**
     * Sets all four icons and labels back to white, then highlights the one whose id matches the
     * clicked view. An unknown id leaves them all white.
     */
    private void highlightTool(View v) {
        this.toolHighlighter.reset(this.brushIcon);
        this.toolHighlighter.reset(this.lassoIcon);
        this.toolHighlighter.reset(this.eraseIcon);
        this.toolHighlighter.reset(this.moveIcon);
        this.brushLabel.setTextColor(Color.WHITE);
        this.lassoLabel.setTextColor(Color.WHITE);
        this.eraseLabel.setTextColor(Color.WHITE);
        this.moveLabel.setTextColor(Color.WHITE);
        switch(v.getId()) {
            case R.id.brush_ll: {
                this.toolHighlighter.highlight(Color.parseColor("#FF38DF91"), this.brushIcon);
                this.brushLabel.setTextColor(Color.parseColor("#FF38DF91"));
                break;
            }
            case R.id.lasso_ll: {
                this.toolHighlighter.highlight(Color.parseColor("#FF38DF91"), this.lassoIcon);
                this.lassoLabel.setTextColor(Color.parseColor("#FF38DF91"));
                break;
            }
            case R.id.erase_ll: {
                this.toolHighlighter.highlight(Color.parseColor("#FF38DF91"), this.eraseIcon);
                this.eraseLabel.setTextColor(Color.parseColor("#FF38DF91"));
                break;
            }
            case R.id.move_ll: {
                this.toolHighlighter.highlight(Color.parseColor("#FF38DF91"), this.moveIcon);
                this.moveLabel.setTextColor(Color.parseColor("#FF38DF91"));
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Chooses a config in two stages. configSpec asks EGL for every ES 2.0 renderable config with
     * at least 4 bits per color channel. findMatchingConfig then takes the first one whose depth
     * and stencil meet the minimums and whose R, G, B and A sizes exactly equal the requested
     * ones.
     */
    private static class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
        int redSize;
        int greenSize;
        int blueSize;
        int alphaSize;
        int depthSize;
        int stencilSize;
        private static int EGL_OPENGL_ES2_BIT;
        private static int[] configSpec;
        /**
         * One-element output array reused by every getConfigAttrib call.
         */
        private int[] value;

        static {
            EglConfigChooser.EGL_OPENGL_ES2_BIT = 4;
            EglConfigChooser.configSpec = new int[]{EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, EglConfigChooser.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        }

        EglConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            super();
            this.value = new int[1];
            this.redSize = r;
            this.greenSize = g;
            this.blueSize = b;
            this.alphaSize = a;
            this.depthSize = depth;
            this.stencilSize = stencil;
        }

        /**
         * Returns defVal when the attribute query fails, so a failed query counts as 0 bits in
         * findMatchingConfig.
         */
        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attr, int defVal) {
            return egl.eglGetConfigAttrib(display, config, attr, this.value) ? this.value[0] : defVal;
        }

        /**
         * Calls eglChooseConfig twice: first with no array, to count the matches, then to fill an
         * array of that size. Throws when nothing matches.
         */
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] num_config = new int[1];
            egl.eglChooseConfig(display, EglConfigChooser.configSpec, null, 0, num_config);
            int numConfigs = num_config[0];
            if(numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, EglConfigChooser.configSpec, configs, numConfigs, num_config);
            return this.findMatchingConfig(egl, display, configs);
        }

        /**
         * Returns null when no candidate has exactly the requested sizes. With the sizes from
         * initGlView, only an RGBA8888 config is accepted.
         */
        EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            for(EGLConfig config : configs) {
                int depth = this.getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int stencil = this.getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if(depth >= this.depthSize && stencil >= this.stencilSize) {
                    int red = this.getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int green = this.getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int blue = this.getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int alpha = this.getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if(red == this.redSize && green == this.greenSize && blue == this.blueSize && alpha == this.alphaSize) {
                        return config;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Creates an OpenGL ES 2.0 context, with client version 2 in the attribute list and no shared
     * context. checkEglError drains EGL errors before and after creation.
     */
    private static class EglContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION;

        static {
            EglContextFactory.EGL_CONTEXT_CLIENT_VERSION = 12440;
        }

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            MediaUtils.logWarning(ObjectRemoveActivity.touchViewTag, "creating OpenGL ES 2.0 context");
            ObjectRemoveActivity.checkEglError("Before eglCreateContext", egl);
            int[] attrib_list = new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            ObjectRemoveActivity.checkEglError("After eglCreateContext", egl);
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }

    }

    /**
     * Work item for the GL thread. processActions maps type 1 to redo, 2 to undo, 3 to remove, 4
     * to clear all, 5 to save a temp file and open ToolActivity, and 6 to share.
     */
    class PendingAction {
        int type = 0;

        PendingAction(int actionType) {
            super();
            this.type = actionType;
        }

    }

    /**
     * Runs on the GL thread. onSurfaceCreated loads shaders, sets margins, starts native resources
     * and builds the clone textures. onDrawFrame, called continuously, uploads any queued image,
     * runs queued actions and touches, and moves the native state forward by the elapsed time.
     */
    private static class ObjectRenderer implements GLSurfaceView.Renderer {
        /**
         * Connects in its constructor, asks the media scanner to scan the file once connected, and
         * disconnects when the scan completes. Callers only construct it.
         */
        class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
            private File imageFile;
            private MediaScannerConnection scannerConnection;

            MediaScanClient(Context context, File imageFile) {
                super();
                this.imageFile = imageFile;
                this.scannerConnection = new MediaScannerConnection(context, this);
                this.scannerConnection.connect();
            }

            @Override  // android.media.MediaScannerConnection$MediaScannerConnectionClient
            public void onMediaScannerConnected() {
                this.scannerConnection.scanFile(this.imageFile.getAbsolutePath(), null);
            }

            @Override  // android.media.MediaScannerConnection$MediaScannerConnectionClient
            public void onScanCompleted(String path, Uri uri) {
                this.scannerConnection.disconnect();
            }
        }

        private int tileX;
        private int tileY;
        private ObjectRemoveActivity activity;

        ObjectRenderer(ObjectRemoveActivity activity) {
            super();
            this.activity = activity;
        }

        /**
         * Rotates a size by size square in place by a quarter turn clockwise, cycling four pixels
         * at a time over the top-left quadrant. Example with size 4, i=0, j=1: a[1] takes a[8],
         * a[8] takes a[14], a[14] takes a[7], and a[7] takes the old a[1], so row 0 column 1
         * receives what was row 2 column 0. It is only called with 512.
         */
        private void rotateBuffer90(IntBuffer buf, int size) {
            int size_half = size / 2;
            int i = 0;
            while(i < size_half) {
                int j = 0;
                while(j < size_half) {
                    int index_old = (i * size) + j;
                    int index_new = (j * size) + (size - 1 - i);
                    int index_next = ((size - 1 - i) * size) + (size - 1 - j);
                    int index_3 = ((size - 1 - j) * size) + i;
                    int sv = buf.array()[index_old];
                    buf.array()[index_old] = buf.array()[index_3];
                    buf.array()[index_3] = buf.array()[index_next];
                    buf.array()[index_next] = buf.array()[index_new];
                    buf.array()[index_new] = sv;
                    ++j;
                }

                ++i;
            }
        }

        /**
         * Handles a JPEG path queued by the UI thread. With an empty queue it returns at once,
         * which is what happens on most frames. Otherwise it shrinks the stored size by
         * sampleScale, rounding up, lets splitImage3 tile the file at that scale and quarter-turn
         * count, clears busy and sets glReady so uiUpdater starts reading the native zoom.
         */
        private void uploadSplitImage(GL10 gl) {
            String path = this.activity.pollPath();
            if(path == null) {
                return;
            }

            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "orient = " + ObjectRemoveActivity.orientation);
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "scale = " + ObjectRemoveActivity.sampleScale);
            ObjectRemoveActivity.imageWidth = ObjectRemoveActivity.ceilDivide(ObjectRemoveActivity.imageWidth, ObjectRemoveActivity.sampleScale);
            ObjectRemoveActivity.imageHeight = ObjectRemoveActivity.ceilDivide(ObjectRemoveActivity.imageHeight, ObjectRemoveActivity.sampleScale);
            int quadrant = ObjectRemoveActivity.orientationQuadrant(ObjectRemoveActivity.orientation);
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "GetOrientation");
            TouchRetouchLib.splitImage3(path, ObjectRemoveActivity.sampleScale, quadrant);
            this.activity.finishBusy();
            this.activity.glReady = true;
        }

        private void uploadBitmap(GL10 gl) {
            Bitmap bitmap = this.activity.pollBitmap();
            if(bitmap == null) {
                return;
            }

            // Tile edge in pixels. It must match pixelBuffer's 262144 ints and the 0x200 stride
            // that splitBitmap passes to getPixels.
            int tileSize = 0x200;
            this.splitBitmap(gl, bitmap, tileSize);
            // The bitmap is recycled once tiled, so a Bitmap must not be used again after it is
            // queued.
            bitmap.recycle();
            this.activity.finishBusy();
            this.activity.glReady = true;
        }

        /**
         * Decodes the five brush-mask drawables and the clone-source drawable as ARGB_8888, turns
         * each into a GL texture and passes the six texture ids to the native library. One
         * IntBuffer sized for clonebrushmask00 is reused for all of them, so no later image may
         * have more pixels than that first mask, or getPixels throws.
         */
        private void loadCloneTextures(GL10 gl) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            int[] maskTextures = new int[5];
            Bitmap mask0 = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.clonebrushmask00, options);
            int width0 = mask0.getWidth();
            int height0 = mask0.getHeight();
            IntBuffer buffer = IntBuffer.allocate(width0 * height0);
            mask0.getPixels(buffer.array(), 0, mask0.getWidth(), 0, 0, mask0.getWidth(), mask0.getHeight());
            maskTextures[0] = this.createTexture(gl, buffer, width0, height0);
            mask0.recycle();
            buffer.clear();
            Bitmap mask1 = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.clonebrushmask01,
                    options);
            int width1 = mask1.getWidth();
            int height1 = mask1.getHeight();
            mask1.getPixels(buffer.array(), 0, mask1.getWidth(), 0, 0, mask1.getWidth(), mask1
                    .getHeight());
            maskTextures[1] = this.createTexture(gl, buffer, width1, height1);
            mask1.recycle();
            buffer.clear();
            Bitmap mask2 = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable
                    .clonebrushmask02, options);
            int width2 = mask2.getWidth();
            int height2 = mask2.getHeight();
            mask2.getPixels(buffer.array(), 0, mask2.getWidth(), 0, 0, mask2.getWidth(), mask2
                    .getHeight());
            maskTextures[2] = this.createTexture(gl, buffer, width2, height2);
            mask2.recycle();
            buffer.clear();
            Bitmap mask3 = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable
                    .clonebrushmask03, options);
            int width3 = mask3.getWidth();
            int height3 = mask3.getHeight();
            mask3.getPixels(buffer.array(), 0, mask3.getWidth(), 0, 0, mask3.getWidth(), mask3
                    .getHeight());
            maskTextures[3] = this.createTexture(gl, buffer, width3, height3);
            mask3.recycle();
            buffer.clear();
            Bitmap mask4 = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable
                    .clonebrushmask04, options);
            int width4 = mask4.getWidth();
            int height4 = mask4.getHeight();
            mask4.getPixels(buffer.array(), 0, mask4.getWidth(), 0, 0, mask4.getWidth(), mask4
                    .getHeight());
            maskTextures[4] = this.createTexture(gl, buffer, width4, height4);
            mask4.recycle();
            buffer.clear();
            Bitmap source = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable
                    .clonesource, options);
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();
            source.getPixels(buffer.array(), 0, source.getWidth(), 0, 0, source.getWidth(), source
                    .getHeight());
            int sourceTexture = this.createTexture(gl, buffer, sourceWidth, sourceHeight);
            source.recycle();
            TouchRetouchLib.setCloneTextures(maskTextures, sourceTexture);
        }

        /**
         * Advances the native state by the wall-clock time since the previous frame, in seconds: a
         * 16 ms gap gives step(0.016). The first frame measures from the time set in initGlView.
         */
        private void stepSimulation() {
            long now = System.currentTimeMillis();
            long elapsed = now - ObjectRemoveActivity.lastFrameTime;
            ObjectRemoveActivity.lastFrameTime = now;
            TouchRetouchLib.step(((float)(elapsed / 1000.0)));
        }

        /**
         * Drains every queued action in one frame, in the order they were queued. Each known type
         * ends with finishBusy. An unknown type is dropped without clearing busy.
         */
        private void processActions() {
            for(PendingAction action = this.activity.pollAction(); action != null; action =
                this.activity.pollAction()) {
                switch(action.type) {
                    case 2: {
                        TouchRetouchLib.OnUndoSelected();
                        this.activity.finishBusy();
                        break;
                    }
                    case 1: {
                        TouchRetouchLib.OnRedoSelected();
                        this.activity.finishBusy();
                        break;
                    }
                    case 3: {
                        if(!TouchRetouchLib.OnGoSelected()) {
                            this.activity.enqueueDialogRequest(new Integer(1));
                        }

                        this.activity.finishBusy();
                        break;
                    }
                    case 4: {
                        TouchRetouchLib.OnClearAllSelected();
                        this.activity.finishBusy();
                        break;
                    }
                    case 5: {
                        this.saveTempImage();
                        this.activity.finishBusy();
                        break;
                    }
                    case 6: {
                        this.shareImage();
                        this.activity.finishBusy();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

        /**
         * Forwards every non-move point, the first point of each drain and the last move before a
         * different action or the end of the queue. Example: 40 moves followed by an up forward
         * counts 1, 15 and 30, then 40 (the last move) and 41 (the up). The count starts again on
         * each frame.
         */
        private void processTouches() {
            TouchPoint current = this.activity.pollTouch();
            int count = 0;
            while(current != null) {
                TouchPoint next = this.activity.pollTouch();
                // consecutive move events are thinned out; only every 15th one is forwarded
                if(++count < 2 || count % 15 == 0 || current.action != MotionEvent.ACTION_MOVE || next == null || next.action != MotionEvent.ACTION_MOVE) {
                    TouchRetouchLib.nativeTouch(current.x, current.y, current.action, current.pointerId);
                }

                current = next;
            }
        }

        /**
         * Creates one 2D texture from buf with repeat wrapping and returns its id. The conversion
         * loop covers the whole backing array, not just width*height, and swaps the red and blue
         * bytes of each int: 0xFF112233 becomes 0xFF332211, whose bytes in native order are 11 22
         * 33 FF, that is R, G, B, A.
         */
        int createTexture(GL10 gl, IntBuffer buf, int width, int height) {
            int[] textures = new int[1];
            gl.glGenTextures(1, textures, 0);
            int result = textures[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, result);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

            // ARGB pixels are reordered into the RGBA byte layout expected by GL
            int i;
            for(i = 0; i < buf.array().length; ++i) {
                int a = buf.get(i);
                buf.put(i, (a >>> 24 & 255) << 24 | (a & 255) << 16
                        | (a >>> 8 & 255) << 8 | (a >>> 16 & 255));
            }

            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
            return result;
        }

        /**
         * Writes share_t.jpg through saveShareImage, wraps it in a FileProvider content URI and
         * opens an ACTION_SEND chooser with the share text. processActions runs it for action 6 on
         * the GL thread.
         */
        void shareImage() {
            File imageShare = ObjectRemoveActivity.saveShareImage();
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mailIntent.setType("image/jpeg");
            Uri uri = FileProvider.getUriForFile(this.activity, this.activity.getString(R.string.file_provider_authority), imageShare);
            mailIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.shareMessage + " Create By : " + AppConstants.creatorName);
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Uri = " + uri.toString());
            mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            this.activity.startActivity(Intent.createChooser(mailIntent, this.activity.getResources().getString
                    (R.string.text_email_send_using)));
            TouchRetouchLib.ImageSaved();
            this.activity.finishBusy();
        }

        /**
         * Cuts the bitmap into tiles of bitmapSize (512) pixels that overlap by one pixel: each
         * tile starts 511 pixels after the one before, so neighbouring textures share an edge row
         * or column. Tile counts are ceil(side / 511), so a 1200x800 bitmap gives 3 by 2 tiles.
         * Each texture is a full 512x512 upload of pixelBuffer, and clear() resets only the
         * position, so cells that an edge tile does not cover keep earlier pixel data.
         */
        void splitBitmap(GL10 gl, Bitmap bm, int bitmapSize) {
            int bitmapWidth = bm.getWidth();
            int bitmapHeight = bm.getHeight();
            ObjectRemoveActivity.imageWidth = bitmapWidth;
            ObjectRemoveActivity.imageHeight = bitmapHeight;
            ObjectRemoveActivity.tileCountX = bitmapWidth % (bitmapSize - 1) > 0 ? bitmapWidth /
                    (bitmapSize - 1) + 1 : bitmapWidth / (bitmapSize - 1);
            ObjectRemoveActivity.tileCountY = bitmapHeight % (bitmapSize - 1) > 0 ? bitmapHeight /
                    (bitmapSize - 1) + 1 : bitmapHeight / (bitmapSize - 1);
            int[] textures = new int[ObjectRemoveActivity.tileCountX * ObjectRemoveActivity.tileCountY];
            IntBuffer buf_new = ObjectRemoveActivity.pixelBuffer;
            // A 90-degree image is rotated while it is uploaded. Columns are walked left to right,
            // and each column bottom to top. Each tile is turned by rotateBuffer90, and the native
            // side receives the grid with width, height and the tile counts swapped.
            if(ObjectRemoveActivity.orientation == 90) {
                MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Orientation is vertical!!!");
                int w = bitmapSize - 1;
                int w_last = bitmapWidth - ((ObjectRemoveActivity.tileCountX - 1) * w);
                int last_w = bitmapSize - (w - w_last + 1);
                int h_last = bitmapHeight - ((ObjectRemoveActivity.tileCountY - 1) * w);
                int last_h = bitmapSize - (w - h_last + 1);
                MediaUtils.logWarning(ObjectRemoveActivity.TAG, "offset_x = " + last_w + ", offset_y = " + last_h);
                // The short row is the top one. With height 800, h_last and offset_y are 800 - 511
                // = 289. Tile j=1 starts at y = 0 + 289 - 1 = 288 and covers rows 288 to 799, and
                // tile j=0 covers rows 0 to 288, sharing row 288.
                int offset_y = last_h;
                int offset_new = 0;
                int i_new = 0;
                while(i_new < ObjectRemoveActivity.tileCountX) {
                    int j_new = ObjectRemoveActivity.tileCountY - 1;
                    while(j_new >= 0) {
                        int start_x = i_new * w;
                        int start_y;
                        if(j_new == 0) {
                            start_y = 0;
                        }
                        else {
                            start_y = (j_new - 1) * w + offset_y - 1;
                        }

                        int offset_old = 0;
                        if(j_new == 0) {
                            offset_old = (bitmapSize - offset_y) * bitmapSize;
                        }

                        int w_new = (i_new + 1) * w >= bitmapWidth ? bitmapSize - ((i_new +
                            1) * w - bitmapWidth + 1) : bitmapSize;
                        int h_new = j_new == 0 ? offset_y : bitmapSize;
                        buf_new.clear();
                        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "j = " + j_new + ", i = " + i_new
                                + "width = " + bitmapWidth + "height = " + bitmapHeight);
                        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "start_x = " + start_x + " start_y"
                                + " = " + start_y + " draw_picture_size_x = " + w_new + " " +
                                "draw_picture_size_y = " + h_new);
                        bm.getPixels(buf_new.array(), 0, 0x200, start_x, start_y, w_new, h_new);
                        buf_new.clear();
                        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "start_x = " + start_x + " start_y"
                                + " = " + start_y + " draw_picture_size_x = " + w_new + " " +
                                "draw_picture_size_y = " + h_new);
                        // The top tile is written aligned to the bottom of the buffer, starting at
                        // row 512 - offset_y. After the clockwise turn its pixels therefore sit at
                        // the left edge, next to the neighbouring tile.
                        bm.getPixels(buf_new.array(), offset_old, 0x200, start_x, start_y, w_new
                                , h_new);
                        this.rotateBuffer90(buf_new, bitmapSize);
                        textures[offset_new] = this.createTexture(gl, buf_new, bitmapSize,
                                bitmapSize);
                        ++offset_new;
                        --j_new;
                    }

                    ++i_new;
                }

                TouchRetouchLib.splitImage2(textures, bitmapHeight, bitmapWidth, ObjectRemoveActivity
                        .tileCountY, ObjectRemoveActivity.tileCountX, bitmapSize);
            }
            else {
                // Any orientation other than 90 uses this branch: tiles in row order from the
                // top-left, with texture index tileCountX*j + i and no rotation.
                for(int j = 0; j < ObjectRemoveActivity.tileCountY; ++j) {
                    for(int i = 0; i < ObjectRemoveActivity.tileCountX; ++i) {
                        this.tileX = (bitmapSize - 1) * i;
                        this.tileY = (bitmapSize - 1) * j;
                        int w = bitmapSize;
                        int h = bitmapSize;
                        // Edge tiles are narrowed to what remains. For width 1200 and i=2, x
                        // starts at 1022 and w = 512 - (1533 - 1200 + 1) = 178, ending exactly at
                        // 1200.
                        if((i + 1) * (bitmapSize - 1) >= bitmapWidth) {
                            w = bitmapSize - ((i + 1) * (bitmapSize - 1) - bitmapWidth + 1);
                        }

                        if((j + 1) * (bitmapSize - 1) >= bitmapHeight) {
                            h = bitmapSize - ((j + 1) * (bitmapSize - 1) - bitmapHeight + 1);
                        }

                        buf_new.clear();
                        MediaUtils.logWarning(ObjectRemoveActivity.TAG, "start_x = " + this.tileX + " start_y"
                                + " = " + this.tileY + " draw_picture_size_x = " + w + " " +
                                "draw_picture_size_y = " + h);
                        bm.getPixels(buf_new.array(), 0, 0x200, this.tileX, this.tileY, w, h);
                        textures[ObjectRemoveActivity.tileCountX * j + i] = this
                            .createTexture(gl, buf_new, bitmapSize, bitmapSize);
                    }
                }

                TouchRetouchLib.splitImage2(textures, bitmapWidth, bitmapHeight, ObjectRemoveActivity
                        .tileCountX, ObjectRemoveActivity.tileCountY, bitmapSize);
            }
        }

        /**
         * Writes the edited image as tempic.png in the cache directory at the size after rotation
         * and publishes its path through SharedImages.imagePath. It then starts a media scan,
         * queues a save-success toast, clears busy and starts ToolActivity. It runs both for
         * action 5 and straight from headerClick.
         */
        void saveTempImage() {
            File imageTemp = new File(MediaUtils.getCacheDir(), "tempic.png");
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Saving to folder " + imageTemp.getAbsolutePath
                    ());
            SharedImages.imagePath = imageTemp.getAbsolutePath();
            int quadrant = ObjectRemoveActivity.orientationQuadrant(ObjectRemoveActivity.orientation);
            int outWidth = quadrant % 2 == 1 ? ObjectRemoveActivity.imageHeight : ObjectRemoveActivity.imageWidth;
            int outHeight = quadrant % 2 == 1 ? ObjectRemoveActivity.imageWidth : ObjectRemoveActivity.imageHeight;
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "save image func");
            TouchRetouchLib.SaveImage(imageTemp.getAbsolutePath(), outWidth, outHeight);
            Log.e(ObjectRemoveActivity.touchViewTag, "SaveImage: " + ObjectRemoveActivity.TAG);
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "before save func");
            new MediaScanClient(this.activity, imageTemp);
            this.activity.enqueueSaveSuccess(new Integer(1));
            TouchRetouchLib.ImageSaved();
            this.activity.finishBusy();
            Intent i = new Intent(this.activity, ToolActivity.class);
            this.activity.startActivity(i);
        }

        /**
         * Reads the six raw shader sources and passes each to the native library. onSurfaceCreated
         * calls this first.
         */
        void loadShaders() {
            TouchRetouchLib.loadResourcesDoubleTexFrag(MediaUtils.readRawResource(R.raw.double_tex_frag
                , this.activity));
            TouchRetouchLib.loadResourcesDoubleTexVert(MediaUtils.readRawResource(R.raw.double_tex_vert
                , this.activity));
            TouchRetouchLib.loadResourcesNoTexFrag(MediaUtils.readRawResource(R.raw.no_tex_frag, this
                    .activity));
            TouchRetouchLib.loadResourcesNoTexVert(MediaUtils.readRawResource(R.raw.no_tex_vert, this
                    .activity));
            TouchRetouchLib.loadResourcesSingleTexFrag(MediaUtils.readRawResource(R.raw.single_tex_frag
                    , this.activity));
            TouchRetouchLib.loadResourcesSingleTexVert(MediaUtils.readRawResource(R.raw.single_tex_vert
                    , this.activity));
        }

        /**
         * Per-frame order: image uploads come first, then queued actions, then touches, and the
         * time step comes last.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClearColor(1f, 1f, 1f, 0f);
            this.uploadBitmap(gl);
            this.uploadSplitImage(gl);
            this.processActions();
            this.processTouches();
            this.stepSimulation();
        }

        /**
         * Passes the current rotation and the main layout size to the native side, swapping width
         * and height for 90 and 270 as initGlView does, and passes the header and footer heights
         * as margins.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Surface changed");
            TouchRetouchLib.surfaceChanged(this.activity.getWindowManager().getDefaultDisplay()
                    .getOrientation());
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "orientation = " + this.activity.getWindowManager()
                    .getDefaultDisplay().getOrientation());
            View header = this.activity.findViewById(R.id.headerLayout);
            View footer = this.activity.findViewById(R.id.footerLayout);
            View main = this.activity.findViewById(R.id.mainScreenLayout);
            switch(this.activity.getWindowManager().getDefaultDisplay().getOrientation()) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180: {
                    TouchRetouchLib.SetScreenSize(main.getWidth(), main.getHeight());
                    break;
                }

                case Surface.ROTATION_90:
                case Surface.ROTATION_270: {
                    TouchRetouchLib.SetScreenSize(main.getHeight(), main.getWidth());
                    break;
                }

                default: {
                    break;
                }
            }

            TouchRetouchLib.SetMargins(header.getHeight(), footer.getHeight());
        }

        /**
         * Runs for each new GL surface, including after a resume. Margins are set before
         * initResources, and the hint settings and the current tool are sent again after it.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            MediaUtils.logWarning(ObjectRemoveActivity.TAG, "Surface created");
            this.loadShaders();
            View header = this.activity.findViewById(R.id.headerLayout);
            View footer = this.activity.findViewById(R.id.footerLayout);
            TouchRetouchLib.SetMargins(header.getHeight(), footer.getHeight());
            TouchRetouchLib.initResources(this.activity.getWindowManager().getDefaultDisplay()
                    .getOrientation());
            this.loadCloneTextures(gl);
            this.activity.applyHintSettings();
            this.activity.reapplyTool();
        }

    }

    /**
     * Copy of one pointer from a MotionEvent: its id, the event's unmasked action, and its
     * coordinates truncated to whole view pixels.
     */
    private class TouchPoint {
        public int pointerId;
        public int action;
        int x;
        int y;

        TouchPoint(int pointerId, int action, int x, int y) {
            super();
            this.pointerId = pointerId;
            this.action = action;
            this.x = x;
            this.y = y;
        }
    }
}
