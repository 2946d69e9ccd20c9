/*
 * Checks the result screen that follows editing: it shows the bitmap left in SharedImages, saves
 * it as a PNG under external storage, offers share rows and a grid of promoted apps, and handles
 * home and back. Each test starts from a 40x30 all-red bitmap placed in SharedImages before the
 * activity is built, because the save has already happened once setup returns. Outcomes are read
 * from Robolectric's queue of started intents and from the files written.
 */
package com.elmemex.touchretouch;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elmemex.touchretouch.util.SharedImages;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    SaveActivity activity;

    @Before
    public void start() {
        // Set before buildActivity; the 40x30 size and red fill are what the assertions expect
        // back from the screen and from each file.
        SharedImages.bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        SharedImages.bitmap.eraseColor(Color.RED);
        activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
    }

    @After
    public void clear() {
        // SharedImages is static, so without this reset the bitmap would carry over to later tests
        // in the same JVM.
        SharedImages.bitmap = null;
    }

    /** The result is shown and saved as <external>/<app name>/<timestamp>.png. */
    @Test
    public void showsAndSavesResultAsPng() {
        Bitmap shown = ((BitmapDrawable) activity.savedImageView.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        // If the folder was never made, listFiles returns null and the next line throws.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Touch Retouch").listFiles();
        // Exactly one file, written once during setup.
        assertEquals(1, saved.length);
        // Four digits followed by five dash-separated two-digit fields, ending .png; the name
        // itself is the failure message.
        assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{4}(-\\d\\d){5}\\.png"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap file = BitmapFactory.decodeFile(saved[0].getPath(), o);
        // outMimeType is filled from the decoded bytes, so this checks the content is PNG, not
        // just the name.
        assertEquals("image/png", o.outMimeType);
        assertEquals(40, file.getWidth());
        assertEquals(30, file.getHeight());
        // PNG is lossless, so the exact red survives at any pixel.
        assertEquals(Color.RED, file.getPixel(5, 5));
        assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
    }

    /** Each share row writes a JPEG into MediaStore and opens a chooser aimed at its app. */
    @Test
    public void shareRowsSetTargetPackage() throws Exception {
        // The share rows are the children of fbShareLL's parent, walked in order instead of
        // looking up each id.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.fbShareLL).getParent();
        // The expected target of each row in order; the last row's intent names no package, so its
        // chooser is not aimed at one app.
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.whatsapp", "com.bsb.hike", null};
        assertEquals(packages.length, bar.getChildCount());
        for (int i = 0; i < packages.length; i++) {
            bar.getChildAt(i).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The shared picture is inserted into MediaStore's external images table and read back
            // through the content resolver below.
            assertTrue(stream.toString(), stream.toString().startsWith("content://media/external/images/media/"));
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only the header is decoded, enough for type and size.
            o.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            assertEquals("image/jpeg", o.outMimeType);
            assertEquals(40, o.outWidth);
            assertEquals(30, o.outHeight);
        }
    }

    /** Five promoted apps; a tap opens the market link, or the web link with no market app. */
    @Test
    public void moreAppsGridOpensMarketThenWebLink() {
        GridView grid = activity.moreGridView;
        // Runs pending main-looper work so the grid has its item views before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        String[] names = {"Art Effect", "Pencil Sketch", "Background Changer", "Pixel Effect", "Insta Square"};
        assertEquals(names.length, grid.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.textView);
            assertEquals(names[i], title.getText().toString());
        }

        grid.getChildAt(0).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // By default Robolectric starts any intent without resolving it, so the first tap goes
        // through with the market link.
        assertEquals("market://details?id=com.elmemex.arteffect", market.getDataString());

        Application app = RuntimeEnvironment.getApplication();
        // From here, starting an intent that no activity handles fails, so the market link no
        // longer works and the tap must fall back to the web link.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.elmemex.pixeleffect"));
        // A fake browser is registered for exactly the fourth item's web link, so only that
        // fallback intent can resolve.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        grid.getChildAt(3).performClick();
        // Only the data is compared: the web URI was opened, whatever else the intent carries.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /** Home clears back to MainActivity, back finishes; no interstitial shows. */
    @Test
    public void homeAndBackWithoutInterstitial() {
        final int[] shown = {0};
        // An anonymous subclass counts show() calls instead of displaying an ad.
        activity.interstitialAd = new InterstitialAd(activity) {
            @Override public void show() { shown[0]++; }
        };
        activity.findViewById(R.id.homeClick).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes Android drop activities above an existing MainActivity instead of
        // stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Home starts MainActivity without finishing this screen.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.backClick).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither click reached show().
        assertEquals(0, shown[0]);
    }
}
