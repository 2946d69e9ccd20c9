/*
 * Checks the share screen: it shows the image at SharedImages.imagePath, shares a JPEG capture of
 * its image view through a chooser after a delay, and finishes on up navigation. The test first
 * writes a real 60x45 PNG into the cache directory, because the activity reads the path during
 * setup, and clears the static path afterwards.
 */
package com.elmemex.touchretouch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.elmemex.touchretouch.util.SharedImages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @After
    public void clear() {
        // imagePath is static; cleared so later tests start without a path.
        SharedImages.imagePath = null;
    }

    /** Shows the working image, shares a capture of it 350 ms after the tap, up goes back. */
    @Test
    public void showsSharesAndGoesUp() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tempic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 45, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SharedImages.imagePath = png.getAbsolutePath();
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(45, shown.getHeight());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The main looper runs posted work only as the test moves time on: at 349 ms the delayed
        // share has not run, and one more millisecond makes it due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(349));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        assertEquals("image/jpeg", o.outMimeType);
        // The shared JPEG has the image view's size, not the file's 60x45, so it is a capture of
        // the view.
        assertEquals(activity.imageView.getWidth(), o.outWidth);
        assertEquals(activity.imageView.getHeight(), o.outHeight);

        // Up must report itself handled and finish the screen.
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }
}
