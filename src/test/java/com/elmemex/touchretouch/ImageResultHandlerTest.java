/*
 * These Robolectric tests cover ImageResultHandler.handlePickedImage. A Recorder activity acts as
 * the handler's callback and flattens each result into one list, so a single equality check covers
 * path, second value and request code, or the error text. Gallery rows are created through
 * MediaStore. A file the handler has to copy is checked afterwards both for content and for
 * whether this process still holds it open.
 */
package com.elmemex.touchretouch;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elmemex.touchretouch.media.ImageCallback;
import com.elmemex.touchretouch.media.ImageResultHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageResultHandlerTest {

    /**
     * A success adds three entries (path, second value, request code) and an error adds one
     * message, so the list's length shows which calls happened.
     */
    public static class Recorder extends Activity implements ImageCallback {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onImageReady(String imagePath, String imageOriginPath, int requestCode) {
            results.addAll(Arrays.asList(imagePath, imageOriginPath, requestCode));
        }

        @Override
        public void onImageError(String errorMessage) {
            results.add(errorMessage);
        }
    }

    Recorder recorder;
    ImageResultHandler handler = new ImageResultHandler();

    @Before
    public void setUp() {
        recorder = Robolectric.buildActivity(Recorder.class).setup().get();
        // JUnit creates a fresh test instance for each test, so handler and recorder never carry
        // results from one test into the next.
        handler.setCallback(recorder);
    }

    /**
     * This inserts a gallery row with orientation 90 and writes its file: a 40x30 JPEG when
     * content is null, otherwise the given bytes exactly.
     */
    Uri galleryRow(byte[] content) throws Exception {
        ContentResolver resolver = recorder.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, 90);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream stream = resolver.openOutputStream(uri)) {
            if (content == null) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } else {
                stream.write(content);
            }
        }
        return uri;
    }

    /**
     * This reads the DATA column, the file path MediaStore assigned to the row, to compare with
     * the path the handler reports.
     */
    String dataPath(Uri uri) {
        try (Cursor cursor = recorder.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
    }

    /** Whether this process still holds the file open; Linux lists its descriptors in /proc/self/fd. */
    static boolean heldOpen(File file) throws IOException {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor closed between listing and reading throws and is skipped.
                // toRealPath resolves links in the file's path, so both sides compare as real
                // paths.
                if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath())) return true;
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    @Test
    public void galleryPictureResolvesToItsPathAndOrientation() throws Exception {
        Uri uri = galleryRow(null);
        handler.handlePickedImage(uri);
        // A gallery pick reports its DATA path, the row's orientation "90" as the second value,
        // and request code 701.
        assertEquals(Arrays.asList(dataPath(uri), "90", 701), recorder.results);
    }

    @Test
    public void unresolvablePictureIsCopied() throws Exception {
        File outside = new File(recorder.getFilesDir(), "outside.jpg");
        try (FileOutputStream stream = new FileOutputStream(outside)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        handler.handlePickedImage(Uri.fromFile(outside));

        // The file URI is expected to be copied into share_t.jpg under the app's share folder,
        // then reported with a null second value and code 703.
        File copy = new File(Environment.getExternalStorageDirectory(), ObjectRemoveActivity.TAG + "/.temp/.share/share_t.jpg");
        assertEquals(Arrays.asList(copy.getPath(), null, 703), recorder.results);
        assertTrue(copy.length() > 0);
        // Once the callback has fired, the copy must be non-empty and no longer held open by this
        // process.
        assertFalse(heldOpen(copy));
    }

    @Test
    public void emptyOrUndecodablePictureIsAnError() throws Exception {
        // Three failures each report text_error exactly once: an empty URI, a row whose bytes
        // don't decode, and a content URI whose copy can't be written because mkdirs has turned
        // share_t.jpg into a folder.
        handler.handlePickedImage(Uri.EMPTY);
        handler.handlePickedImage(galleryRow("not a picture".getBytes()));
        // a picture that needs a copy, where the copy can't be written
        new File(Environment.getExternalStorageDirectory(), ObjectRemoveActivity.TAG + "/.temp/.share/share_t.jpg").mkdirs();
        handler.handlePickedImage(Uri.parse("content://com.example.files/picked.jpg"));
        String error = recorder.getString(R.string.text_error);
        assertEquals(Arrays.asList(error, error, error), recorder.results);
    }
}
