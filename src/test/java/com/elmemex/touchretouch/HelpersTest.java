/*
 * These Robolectric tests cover several helpers: Controller's cache of one tracker per type,
 * BitmapSampler's sample-size rule, the folders MediaUtils creates, its orientation and path
 * lookups, and raw resource reading. For the lookups, Robolectric's media provider is wrapped in
 * KeptCursors. KeptCursors logs every cursor a query returns, so the test can check that each one
 * was closed. Each test builds its own fixtures and depends on no other test.
 */
package com.elmemex.touchretouch;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elmemex.touchretouch.media.MediaUtils;
import com.elmemex.touchretouch.util.BitmapSampler;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** Each tracker type is built once and handed out again on later calls. */
    @Test
    public void oneTrackerPerTypeBuiltOnce() {
        // The cast holds because Robolectric builds the application class named in the manifest,
        // so getTracker here is the app's own cache.
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        Controller.TrackerType[] types = Controller.TrackerType.values();
        Tracker[] first = new Tracker[types.length];
        for (int t = 0; t < types.length; t++) {
            first[t] = app.getTracker(types[t]);
            assertNotNull(first[t]);
            // Each new tracker must differ from every one built before it, so no two types share
            // an instance.
            for (int u = 0; u < t; u++) assertNotSame(first[u], first[t]);
        }
        // A second round must return the same instance for each type, which shows the first call's
        // tracker is kept and not rebuilt.
        for (int t = 0; t < types.length; t++) assertSame(first[t], app.getTracker(types[t]));
    }

    /**
     * Only outWidth and outHeight are set, so the sampler receives sizes without any image being
     * decoded.
     */
    static int sample(int w, int h, int reqW, int reqH) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = w;
        o.outHeight = h;
        return BitmapSampler.calculateInSampleSize(o, reqW, reqH);
    }

    @Test
    public void inSampleSize() {
        assertEquals(1, sample(300, 200, 400, 400));     // smaller than the target
        assertEquals(3, sample(2600, 2600, 1000, 1000)); // ratio 2.6 rounds to 3, not down to 2
        assertEquals(1, sample(1000, 1600, 1000, 1000)); // the smaller of the two ratios
        assertEquals(2, sample(5000, 500, 1000, 1000));  // ratio 1, but 2.5M px > twice the target area
    }

    @Test
    public void folderHelpers() {
        // The app folder is external storage plus ObjectRemoveActivity.TAG, and the share and
        // cache folders sit under its .temp subfolder.
        File app = new File(Environment.getExternalStorageDirectory(), ObjectRemoveActivity.TAG);
        assertEquals(app.getPath(), MediaUtils.getAppDir());
        assertEquals(new File(app, ".temp/.share").getPath(), MediaUtils.getShareDir());
        // getCacheDir returns a File, unlike the two path strings above, so the comparison here is
        // between File objects.
        assertEquals(new File(app, ".temp/.cache"), MediaUtils.getCacheDir());
        // These checks pass only if calling the getters also created the folders on disk.
        assertTrue(app.isDirectory());
        assertTrue(new File(app, ".temp/.share").isDirectory());
        assertTrue(new File(app, ".temp/.cache").isDirectory());
    }

    /** Hands MediaStore on to Robolectric's provider and keeps each cursor that a query gives. */
    public static class KeptCursors extends ContentProvider {
        /**
         * Robolectric's own media provider goes here, and every call is forwarded to it; the test
         * sets it after setupContentProvider has built this instance.
         */
        ContentProvider media;
        /**
         * Every cursor handed out, in order, so the test can count them and check that each was
         * closed.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = media.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
        @Override public String getType(Uri uri) { return media.getType(uri); }
        @Override public Uri insert(Uri uri, ContentValues values) { return media.insert(uri, values); }
        @Override public int delete(Uri uri, String selection, String[] args) { return media.delete(uri, selection, args); }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return media.update(uri, values, selection, args); }
    }

    @Test
    public void orientationAndPathLookups() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The original provider must be fetched before KeptCursors is registered under the same
        // "media" authority, or there would be nothing left to forward to.
        ContentProvider media = activity.getContentResolver().acquireContentProviderClient("media").getLocalContentProvider();
        KeptCursors kept = Robolectric.setupContentProvider(KeptCursors.class, "media");
        kept.media = media;
        File none = new File(Environment.getExternalStorageDirectory(), "DCIM/none.jpg");
        // A file URI with no gallery row gives the orientation "0", while other content
        // authorities and http URIs give null.
        assertEquals("0", MediaUtils.getImageOrientation(Uri.fromFile(none), activity));
        // A file URI under /mnt/sdcard resolves to the same path with the /mnt prefix dropped.
        assertEquals("/sdcard/DCIM/a.jpg", MediaUtils.resolveImagePath(Uri.parse("file:///mnt/sdcard/DCIM/a.jpg"), activity));
        assertNull(MediaUtils.getImageOrientation(Uri.parse("content://com.androzip.files/a.jpg"), activity));
        assertNull(MediaUtils.getImageOrientation(Uri.parse("http://example.com/a.jpg"), activity));

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, 90);
        // This row is inserted with orientation 90, and its DATA path is read back directly to
        // serve as the expected answer for resolveImagePath.
        Uri row = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        assertEquals("90", MediaUtils.getImageOrientation(row, activity));
        String data;
        try (Cursor c = activity.getContentResolver().query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            data = c.getString(0);
        }
        assertNotNull(data);
        assertEquals(data, MediaUtils.resolveImagePath(row, activity));
        // The count includes the test's own query. Every cursor, the helpers' included, must
        // already be closed, so a lookup that leaves one open fails here.
        assertEquals(5, kept.cursors.size());
        for (Cursor cursor : kept.cursors) assertTrue(cursor.isClosed());
    }

    @Test
    public void readRawResourceEndsEveryLineWithNewline() throws Exception {
        String text = MediaUtils.readRawResource(R.raw.single_tex_frag, RuntimeEnvironment.getApplication());
        // The resource must match the source file byte for byte, newline after each line included.
        // Paths.get resolves against the working directory, so this expects to run from the module
        // root.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw/single_tex_frag.glsl")), "UTF-8"), text);
        assertTrue(text.contains("gl_FragColor") && text.endsWith(";\n}\n"));
    }
}
