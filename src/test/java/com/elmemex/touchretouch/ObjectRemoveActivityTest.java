/*
 * These Robolectric tests drive ObjectRemoveActivity: opening gallery, shared and file-path
 * images, the tool and brush controls, touches, engine commands, dialogs, saving and leaving. No
 * GL thread runs. Instead, playGlThread and frame call the activity's renderer directly with a
 * GL10 proxy, and engine effects are read from the engine library's static call log. Touches are
 * shown to reach the engine only when a frame is drawn, so tests that check engine calls draw a
 * frame first. Every test clears the log and FileProvider's cache of roots beforehand, and stops
 * the repaint timer afterwards.
 */
package com.elmemex.touchretouch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.advasoft.touchretouch.TouchRetouchLib;
import com.elmemex.touchretouch.util.SharedImages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ObjectRemoveActivityTest {
    /**
     * The chosen tool's icon and label must show this colour; every other tool stays white.
     */
    static final int GREEN = Color.parseColor("#FF38DF91");
    ObjectRemoveActivity activity;
    /**
     * Counts texture names handed out, so each glGenTextures call receives a new positive name.
     */
    int textures;
    /**
     * Only glGenTextures acts: it writes the next name into the array at the offset given in
     * args[2]. Every other GL call returns null and has no effect.
     */
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (proxy, method, args) -> {
        if (method.getName().equals("glGenTextures")) {
            ((int[]) args[1])[(int) args[2]] = ++textures;
        }
        return null;
    });

    @Before
    public void setUp() {
        // The call log is static, so without clearing it would still hold calls from earlier
        // tests.
        TouchRetouchLib.calls.clear();
        // FileProvider caches its roots statically; each test has its own external storage folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        // never destroyed: its onDestroy ends the JVM
        if (activity != null) {
            activity.stopRepaintTimer();
        }
    }

    /** A picture in the gallery (MediaStore), as the pick of MainActivity hands it on. */
    static Uri galleryPicture(Bitmap.CompressFormat format, String mime, int width, int height) throws Exception {
        // This inserts a MediaStore row with the given MIME type, then writes a solid blue image
        // of the requested size and format, at quality 90, as its file.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture");
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream stream = resolver.openOutputStream(uri)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(format, 90, stream);
        }
        return uri;
    }

    ObjectRemoveActivity open(Intent intent) {
        // setup() runs create, start, resume and makes the activity visible. The activity is kept
        // in a field so tearDown can stop its timer.
        activity = Robolectric.buildActivity(ObjectRemoveActivity.class, intent).setup().get();
        return activity;
    }

    ObjectRemoveActivity openJpeg() throws Exception {
        Uri uri = galleryPicture(Bitmap.CompressFormat.JPEG, "image/jpeg", 800, 600);
        open(new Intent(RuntimeEnvironment.getApplication(), ObjectRemoveActivity.class).setData(uri));
        // Running the surface callbacks and a first frame here means the image is already on the
        // GL side before any control is used.
        playGlThread();
        return activity;
    }

    /** What the GL thread does when it gets its surface, and one frame. */
    void playGlThread() {
        // The renderer comes from the activity's field. The surface is 320x400, and the EGL config
        // argument is null.
        GLSurfaceView.Renderer renderer = activity.renderer;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 320, 400);
        renderer.onDrawFrame(gl);
    }

    void frame() {
        ((GLSurfaceView.Renderer) activity.renderer).onDrawFrame(gl);
    }

    /** Waits for the repaint timer's tick on the main thread to show a dialog besides the progress. */
    Dialog awaitDialog() throws InterruptedException {
        // This polls up to 100 times at 20 ms, about 2 s, idling the main looper each time so the
        // timer's posted work runs. It may still return the progress dialog if nothing else
        // appears.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == activity.progressDialog; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        // The dialogs here use a custom title view, and it must be a TextView for this cast.
        return ((TextView) shadowOf((AlertDialog) dialog).getCustomTitleView()).getText().toString();
    }

    /** Pixels of a view, drawn with its dialog, in a contrast of 3:1 or more with the dialog's colour under it. */
    static int readablePixels(Dialog dialog, View view) {
        // The whole decor view is drawn, and the pixel at the view's top-left corner is taken as
        // the dialog colour under it.
        Bitmap shot = ToolActivityTest.draw(dialog.getWindow().getDecorView());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Adding 0.05 to each luminance keeps the ratio finite at black; for example, white (1.05)
        // over black (0.05) gives 21.
        float under = Color.luminance(shot.getPixel(at[0], at[1])) + 0.05f;
        int count = 0;
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                float pixel = Color.luminance(shot.getPixel(x, y)) + 0.05f;
                if (Math.max(pixel, under) / Math.min(pixel, under) >= 3) {
                    count++;
                }
            }
        }
        return count;
    }

    void touch(int action, float... xy) {
        // Values are read as x,y pairs, one pointer per pair, with ids 0, 1 and so on in order; an
        // odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Every event has down time equal to event time, no meta or button state, and precision 1,
        // and goes to the GL surface view.
        activity.findViewById(R.id.glSurfaceView).dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    List<String> engineCalls(String prefix) {
        List<String> found = new ArrayList<>();
        // The loop runs over a copy, so calls added to the log during the scan can't break the
        // iteration.
        for (String call : new ArrayList<>(TouchRetouchLib.calls)) {
            if (call.startsWith(prefix)) {
                found.add(call);
            }
        }
        return found;
    }

    @Test
    public void galleryJpegGoesToTheEngineByPath() throws Exception {
        Uri uri = galleryPicture(Bitmap.CompressFormat.JPEG, "image/jpeg", 800, 600);
        open(new Intent(RuntimeEnvironment.getApplication(), ObjectRemoveActivity.class).setData(uri));

        // The gallery JPEG is opened from its own file in the Pictures folder, with image type
        // 401.
        assertTrue(new File(ObjectRemoveActivity.imagePath).getParentFile().getName().equals(Environment.DIRECTORY_PICTURES));
        assertEquals(401, ObjectRemoveActivity.imageType);
        playGlThread();
        // Splitting waits for the GL callbacks. A JPEG opened by path goes through splitImage3,
        // and afterwards glReady is set and the width is the picture's 800.
        assertEquals(Arrays.asList("splitImage3"), engineCalls("split"));
        assertTrue(activity.glReady);
        assertEquals(800, ObjectRemoveActivity.imageWidth);
    }

    @Test
    public void sharedPngIsDecodedAndTiled() throws Exception {
        Uri uri = galleryPicture(Bitmap.CompressFormat.PNG, "image/png", 1200, 600);
        // A PNG shared by ACTION_SEND arrives in EXTRA_STREAM and is given type 402 and split with
        // splitImage2.
        open(new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ObjectRemoveActivity.class)
                .putExtra(Intent.EXTRA_STREAM, uri));

        assertEquals(402, ObjectRemoveActivity.imageType);
        playGlThread();
        assertEquals(Arrays.asList("splitImage2"), engineCalls("split"));
        // 1200 x 600 at a 511-pixel stride: 3 x 2 tiles
        assertEquals(3, ObjectRemoveActivity.tileCountX);
        assertEquals(2, ObjectRemoveActivity.tileCountY);
    }

    @Test
    public void unreadableFileShowsTheErrorAndCloses() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        try (FileOutputStream stream = new FileOutputStream(text)) {
            stream.write("not a picture".getBytes());
        }
        // The picsource 702 and picpath extras name a file directly. Text that won't decode must
        // show text_error as a toast and finish the activity.
        open(new Intent(RuntimeEnvironment.getApplication(), ObjectRemoveActivity.class)
                .putExtra("picsource", 702).putExtra("picpath", text.getPath()));

        assertEquals(activity.getString(R.string.text_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolsSetTheEngineToolSaveTheChoiceAndHighlight() throws Exception {
        openJpeg();
        // Each row holds the tool button, the number SetEditTool must receive, then that tool's
        // icon and label. saved lists the stored preference value in the same order.
        int[][] tools = {
                {R.id.brush_ll, 1, R.id.brushIV, R.id.brushTV}, {R.id.lasso_ll, 0, R.id.lassoIV, R.id.lassoTV},
                {R.id.erase_ll, 2, R.id.eraseIV, R.id.eraseTV}, {R.id.move_ll, 3, R.id.moveIV, R.id.moveTV}};
        String[] saved = {"OBJECT_REMOVAL_BRUSH", "OBJECT_REMOVAL_LASSO", "OBJECT_REMOVAL_ERASER", "MOVE"};
        for (int t = 0; t < tools.length; t++) {
            activity.findViewById(tools[t][0]).performClick();

            List<String> set = engineCalls("SetEditTool");
            assertEquals("SetEditTool " + tools[t][1], set.get(set.size() - 1));
            // Each click stores the choice under OBJECT_SELECT in the WIPE_OUT preferences.
            assertEquals(saved[t], activity.getSharedPreferences("WIPE_OUT", 0).getString("OBJECT_SELECT", null));
            // After every click exactly one tool is green, its icon through an SRC_IN filter and
            // its label through text colour, and all the others are white.
            for (int[] other : tools) {
                int colour = other == tools[t] ? GREEN : Color.WHITE;
                ColorFilter expected = new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN);
                assertEquals(expected, ((ImageView) activity.findViewById(other[2])).getColorFilter());
                assertEquals(colour, ((TextView) activity.findViewById(other[3])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void brushSizeScalesThePreviewAndIsClampedAt208() throws Exception {
        openJpeg();
        View sizeBar = activity.findViewById(R.id.seekSize_ll);
        // setting_ll toggles the size bar: the first click shows it and the second sets it to
        // GONE.
        activity.findViewById(R.id.setting_ll).performClick();
        assertEquals(View.VISIBLE, sizeBar.getVisibility());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // Progress 122 is sent as 124 and scales the preview by 124 / 62 = 2. Progress 250 is
        // capped to 208, which gives a scale of 208 / 62 ≈ 3.35.
        seekBar.setProgress(122);
        assertEquals(2f, activity.findViewById(R.id.brushSize_IV).getScaleX(), 0.001f);
        seekBar.setProgress(250);
        assertEquals(Arrays.asList("SetBrushSize 124", "SetBrushSize 208"), engineCalls("SetBrushSize"));
        assertEquals(208 / 62f, activity.findViewById(R.id.brushSize_IV).getScaleX(), 0.001f);

        activity.findViewById(R.id.setting_ll).performClick();
        assertEquals(View.GONE, sizeBar.getVisibility());
    }

    @Test
    public void touchesReachTheEngineWithMovesThinnedOut() throws Exception {
        openJpeg();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Forty moves run to x = 11 through 50. Of these, only x = 24 and 39, fifteen apart, and
        // the last at 50 reach the engine. The third number in each call is the MotionEvent
        // action: 0 down, 2 move, 1 up.
        for (int i = 1; i <= 40; i++) {
            touch(MotionEvent.ACTION_MOVE, 10 + i, 10);
        }
        touch(MotionEvent.ACTION_UP, 50, 10);
        // Nothing reaches the engine before a frame is drawn, so the events must be held until the
        // GL side runs.
        assertTrue(engineCalls("nativeTouch").isEmpty());

        frame();
        // the first, every 15th and the last move before the lift
        assertEquals(Arrays.asList("nativeTouch 10 10 0 0", "nativeTouch 24 10 2 0", "nativeTouch 39 10 2 0",
                "nativeTouch 50 10 2 0", "nativeTouch 50 10 1 0"), engineCalls("nativeTouch"));
    }

    @Test
    public void twoFingersShowTheZoomLabelAndADoubleTapRefreshesIt() throws Exception {
        openJpeg();
        View zoomLabel = activity.findViewById(R.id.ZoomSizeLayout);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A second pointer down, with index 1 in the action's pointer-index bits, shows the zoom
        // label. The next move hides it as INVISIBLE, not GONE.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 60, 60);
        assertEquals(View.VISIBLE, zoomLabel.getVisibility());
        touch(MotionEvent.ACTION_MOVE, 20, 20);
        assertEquals(View.INVISIBLE, zoomLabel.getVisibility());

        ImageView zoomImage = activity.findViewById(R.id.zoomSizeImageView);
        // The image is cleared first, so a drawable found later proves the taps set a new one. The
        // lift ends the pinch, and the down and up after it complete the double tap.
        zoomImage.setImageDrawable(null);
        touch(MotionEvent.ACTION_UP, 20, 20);
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        assertNotNull(zoomImage.getDrawable());
        assertEquals(View.INVISIBLE, zoomLabel.getVisibility());
    }

    @Test
    public void goIsRefusedByTheEngineAndOffersTheFullVersion() throws Exception {
        openJpeg();
        // Go is passed to the engine on the next frame as OnGoSelected. The refusal arrives later
        // as a dialog that replaces the progress dialog.
        activity.findViewById(R.id.go_rl).performClick();
        frame();
        assertEquals(Arrays.asList("OnGoSelected"), engineCalls("OnGo"));

        Dialog dialog = awaitDialog();
        assertEquals(activity.getString(R.string.text_not_full_version), title(dialog));
        for (View part : new View[]{shadowOf((AlertDialog) dialog).getCustomTitleView(), dialog.findViewById(android.R.id.message),
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE), ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE)}) {
            // The title, message and both buttons must each have more than 20 pixels at 3:1
            // contrast or better against the background, so none of the text blends into the
            // dialog colour.
            assertTrue(readablePixels(dialog, part) > 20);
        }
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://market.android.com/details?id=com.elmemex.touchretouch"), store.getData());
    }

    @Test
    public void undoAndRedoReachTheEngine() throws Exception {
        openJpeg();
        activity.findViewById(R.id.undo_ll).performClick();
        activity.findViewById(R.id.redo_ll).performClick();
        frame();
        // After one frame the two commands appear in click order, so queued work keeps its order.
        assertEquals(Arrays.asList("OnUndoSelected", "OnRedoSelected"), engineCalls("On"));
    }

    @Test
    public void nextSavesTheWorkingImageAndOpensTheEditor() throws Exception {
        openJpeg();
        // Next writes the working image as tempic.png, stores its path in SharedImages.imagePath
        // and starts ToolActivity. Decoding only the bounds confirms 800x600 without loading any
        // pixels.
        activity.findViewById(R.id.next_ll).performClick();

        File saved = new File(SharedImages.imagePath);
        assertEquals("tempic.png", saved.getName());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals(800, bounds.outWidth);
        assertEquals(600, bounds.outHeight);
        assertEquals(ToolActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialogsShowThroughShowDialog() throws Exception {
        openJpeg();
        // Dialog ids and their expected titles are paired by position; the title of 606 isn't
        // checked.
        int[] ids = {501, 504, 506, 602, 603, 605, 606};
        String[] titles = {"Select resolution", "Cannot open this image.", "Save image (800x600)", "Unsaved changes",
                "Unsaved changes", "Not the full version", null};
        for (int i = 0; i < ids.length; i++) {
            activity.showDialog(ids[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            if (titles[i] != null) {
                assertEquals(titles[i], title(dialog));
            }
            dialog.dismiss();
        }
    }

    @Test
    public void saveChoiceShareSendsTheImageThroughTheFileProvider() throws Exception {
        openJpeg();
        activity.showDialog(506);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the save dialog is share. After a frame, the chooser's inner intent must carry
        // a FileProvider URI ending in share_t.jpg.
        items.performItemClick(null, 1, 1);
        frame();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.elmemex.touchretouch.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("share_t.jpg"));
    }

    @Test
    public void resolutionOptionsHalveDownTo640() throws Exception {
        openJpeg();
        // At 3000, the image halves to 1500 (Medium) and 750 (Low), and stops because 375 would
        // fall under 640. At 1279, one step is offered, shown as 640x320 and named Low. At 600,
        // the size is already under 640, so only Original is offered.
        int[] longSides = {3000, 1279, 600};
        String[][] expected = {
                {"Original (3000x1500)", "Medium (1500x750)", "Low (750x375)"},
                {"Original (1279x639)", "Low (640x320)"},
                {"Original (600x300)"}};
        for (int i = 0; i < longSides.length; i++) {
            ObjectRemoveActivity.imageWidth = longSides[i];
            ObjectRemoveActivity.imageHeight = longSides[i] / 2;
            // Activity caches dialogs created through showDialog, so removeDialog is needed to
            // rebuild the list from the new size; without it the first list would show again.
            activity.removeDialog(501);
            activity.showDialog(501);
            ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            String[] shown = new String[items.getAdapter().getCount()];
            for (int j = 0; j < shown.length; j++) {
                shown[j] = String.valueOf(items.getAdapter().getItem(j));
            }
            assertArrayEquals(expected[i], shown);
        }
    }

    @Test
    public void backAsksThenGoesHome() throws Exception {
        openJpeg();
        // Back opens the support library's AlertDialog, not the platform one. Confirming it
        // finishes the activity and starts MainActivity.
        activity.onBackPressed();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void queuedWorkWaitsWhileBusy() throws Exception {
        // playGlThread isn't called here, so the image upload hasn't run when the touch arrives.
        Uri uri = galleryPicture(Bitmap.CompressFormat.JPEG, "image/jpeg", 800, 600);
        open(new Intent(RuntimeEnvironment.getApplication(), ObjectRemoveActivity.class).setData(uri));
        // the upload is pending: touches are dropped, not queued
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Even once the GL callbacks have run, no nativeTouch appears, so the dropped touch is
        // never replayed.
        playGlThread();
        assertTrue(engineCalls("nativeTouch").isEmpty());
    }
}
