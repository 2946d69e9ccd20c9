/*
 * Drives the editing screen through its tool panels: loading and fitting the working JPEG, picture
 * stickers and their handles, effect overlays, text stickers with alignment, font and colour, the
 * hint shown when no text sticker is selected, layered Back handling, and the capture passed on to
 * the save screen. Every action is followed by idle() so work posted to the main looper runs
 * before the next check. Results are read by drawing the sticker view into a bitmap and sampling
 * pixels, at positions that assume the 320px-wide view the comments below describe.
 */
package com.elmemex.touchretouch;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elmemex.touchretouch.util.SharedImages;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {
    @After
    public void reset() {
        // Both statics are cleared so a path or captured bitmap from one test cannot reach the
        // next.
        SharedImages.imagePath = null;
        SharedImages.bitmap = null;
    }

    static void idle() {
        // Robolectric's main looper is paused, so posted work, and background results delivered
        // through it, only arrive when this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ToolActivity open() {
        ToolActivity a = Robolectric.buildActivity(ToolActivity.class).setup().get();
        idle();
        return a;
    }

    static void click(ToolActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static int vis(ToolActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The flipper shows the list of adapter's n items; item pos is tapped. */
    static void pick(ToolActivity a, Object adapter, int n, int pos) {
        // Child 1 of the flipper holds the horizontal list; Back returns the flipper to child 0.
        assertEquals(1, a.viewFlipper.getDisplayedChild());
        assertSame(adapter, a.horizontalList.getAdapter());
        assertEquals(n, a.horizontalList.getAdapter().getItemCount());
        // RecyclerView only makes holders for rows it has laid out, so it scrolls and idles first;
        // otherwise findViewHolderForAdapterPosition could return null.
        a.horizontalList.scrollToPosition(pos);
        idle();
        a.horizontalList.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    /** Down at (x, y), moved to and lifted at (x2, y2). */
    static void touch(View v, float x, float y, float x2, float y2) {
        // The three events share one down time and are 10 ms apart; passing the same point twice
        // gives a tap, different points a drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    static Bitmap draw(View v) {
        // Sized from the laid-out view, so it works only after the activity's layout pass.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A JPEG of w x h, left half red, right half blue, EXIF orientation o. */
    static String jpeg(String name, int w, int h, int o) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Canvas c = new Canvas(b);
        // The clip limits drawColor to x below w/2: a 1260-wide image is red on columns 0..629 and
        // blue on 630..1259.
        c.clipRect(0, 0, w / 2, h);
        c.drawColor(Color.RED);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 keeps both halves near pure red and blue; rb() tolerates the small
            // drift.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        // The orientation tag is written into the saved file afterwards, so the picture only turns
        // if the loader reads EXIF.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + o);
        exif.saveAttributes();
        return f.getPath();
    }

    /** Size of b and the colours (R red, B blue) at two of its points. */
    static String look(Bitmap b, int x1, int y1, int x2, int y2) {
        // Gives, for example, "315x630 RB" for a 315x630 bitmap that is red at the first point and
        // blue at the second.
        return b.getWidth() + "x" + b.getHeight() + " " + rb(b.getPixel(x1, y1)) + rb(b.getPixel(x2, y2));
    }

    static char rb(int p) {
        // Thresholds absorb JPEG noise: red above 200 with blue below 60 is R, the reverse is B,
        // anything else is '?', so a blended or wrong colour fails the string compare.
        return Color.red(p) > 200 && Color.blue(p) < 60 ? 'R' : Color.blue(p) > 200 && Color.red(p) < 60 ? 'B' : '?';
    }

    @Test
    public void opensWorkingImageFittedAndTurned() throws Exception {
        SharedImages.imagePath = jpeg("work.jpg", 1260, 630, 6);
        ToolActivity a = open();
        // The image loads off the main thread, so this polls for up to 10 s, sleeping 20 ms and
        // idling the looper until a drawable appears.
        for (long end = System.currentTimeMillis() + 10000; a.toolImage.getDrawable() == null && System.currentTimeMillis() < end; idle())
            Thread.sleep(20);
        Bitmap shown = ((BitmapDrawable) a.toolImage.getDrawable()).getBitmap();
        // fitted to 630x315, then EXIF 6 turns it a quarter clockwise: the left half on top
        assertEquals("315x630 RB", look(shown, 157, 10, 157, 620));
        // originalBitmap must hold the same pixels as the one shown.
        assertTrue(shown.sameAs(a.originalBitmap));
    }

    @Test
    public void fitAndTurnRules() throws Exception {
        // Each decodeScaledBitmap below fits into a 630x812 box: 1218x1624 is 3:4, so height 812
        // gives width 609; 1260x1624 has the box's ratio and lands at 630x812; 200x100 is smaller
        // and keeps its size until EXIF 8 turns it to 100x200. execute().get waits up to 10 s for
        // the background result.
        ToolActivity a = open();
        // portrait: height pinned to 812; EXIF 3 turns it half round
        assertEquals("609x812 BR", look(a.new BitmapLoader(true).decodeScaledBitmap(jpeg("p.jpg", 1218, 1624, 3)), 10, 400, 598, 400));
        // the box's own ratio, EXIF 1: 630x812, unturned
        assertEquals("630x812 RB", look(a.new BitmapLoader(true).decodeScaledBitmap(jpeg("q.jpg", 1260, 1624, 1)), 10, 400, 620, 400));
        // smaller than the box: own size; EXIF 8 turns it a quarter back, the left half at the bottom
        assertEquals("100x200 BR", look(a.new BitmapLoader(true).decodeScaledBitmap(jpeg("s.jpg", 200, 100, 8)), 50, 10, 50, 190));
        // an unreadable file loads nothing and leaves the screen as it was
        assertNull(a.new BitmapLoader(true).execute(Environment.getExternalStorageDirectory() + "/none.jpg").get(10, TimeUnit.SECONDS));
        // get() already has the null result, but any change to the screen is posted to the main
        // looper, so it is idled before checking nothing was shown.
        idle();
        assertNull(a.toolImage.getDrawable());
    }

    @Test
    public void stickerListAddsAndHandlesFlipScaleDelete() {
        ToolActivity a = open();
        View sv = a.findViewById(R.id.sticker_view);
        click(a, R.id.stickerLL);
        // The list holds 32 stickers; item 1 is added to the view.
        pick(a, a.stickerAdapter, 32, 1);
        // the 96px sticker2, centred at half the 320px view: corners at 80 and 240
        assertEquals(BitmapFactory.decodeResource(a.getResources(), R.drawable.sticker2).getPixel(48, 48), draw(sv).getPixel(160, 160));
        touch(sv, 240, 80, 240, 80);      // flip, top right
        // x 72 lies just outside the 80..240 box, so it stays transparent after the flip.
        assertEquals(0, draw(sv).getPixel(72, 160));
        touch(sv, 240, 240, 280, 280);    // scale, bottom right, dragged out by half
        // Dragging the bottom-right handle from 240 to 280 grows the box about its centre 160 to
        // corners near 40 and 280, so x 72 is now covered.
        assertEquals(255, Color.alpha(draw(sv).getPixel(72, 160)));
        touch(sv, 40, 40, 40, 40);        // delete, at the new top left
        // The centre is transparent again once the sticker is deleted.
        assertEquals(0, draw(sv).getPixel(160, 160));
        List<String> logs = new ArrayList<>();
        // Robolectric captures Log calls; the exact list proves each gesture fired its one event,
        // in order.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("MainActivity")) logs.add(i.msg);
        assertEquals(Arrays.asList("Sticker Click", "onStickerAdded", "onStickerFlipped", "onStickerZoomFinished", "onStickerDeleted"), logs);
    }

    @Test
    public void effectListLaysEffectOverPhoto() {
        ToolActivity a = open();
        click(a, R.id.effectLL);
        // Item 7 of the 20 effects; the overlay must match the effect7 drawable pixel for pixel.
        pick(a, a.effectAdapter, 20, 7);
        Bitmap shown = ((BitmapDrawable) a.effectImage.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.effect7)));
    }

    /** Leftmost x, rightmost x and count of the drawn pixels in rows y0..y1 that pass f. */
    static int[] scan(View v, int y0, int y1, IntPredicate f) {
        Bitmap b = draw(v);
        // r holds leftmost x, rightmost x and count; 999 and -1 remain when nothing passes, which
        // align() reports as the span "999--1".
        int[] r = {999, -1, 0};
        for (int y = y0; y < y1; y++) for (int x = 0; x < b.getWidth(); x++)
            if (f.test(b.getPixel(x, y))) r = new int[]{Math.min(r[0], x), Math.max(r[1], x), r[2] + 1};
        return r;
    }

    /** Where the dark text lies in the 80..240 box (middle rows, clear of the handles). */
    static String align(View v) {
        // Rows 152..167 cross the middle of the text; the filter keeps mostly opaque pixels with
        // low red and green, the dark glyphs.
        int[] r = scan(v, 152, 168, p -> Color.alpha(p) > 128 && Color.red(p) < 100 && Color.green(p) < 100);
        // L needs the text to start before 90 and end before 150, R to start past 170 and end past
        // 230, C a midpoint within 4px of 160; anything else returns the span, for example
        // "100-200", as the failure message.
        return r[0] < 90 && r[1] < 150 ? "L" : r[0] > 170 && r[1] > 230 ? "R" : Math.abs(r[0] + r[1] - 320) < 8 ? "C" : r[0] + "-" + r[1];
    }

    @Test
    public void textAddEditAlignFontColour() {
        ToolActivity a = open();
        View sv = a.findViewById(R.id.sticker_view);
        click(a, R.id.textLL);
        click(a, R.id.addTextLL);
        a.editText.setText("Hi");
        click(a, R.id.doneIV);
        // Done makes the new sticker the selected one.
        TextSticker s = (TextSticker) a.selectedSticker;
        assertEquals("Hi", s.getText());
        assertEquals(View.GONE, vis(a, R.id.editTextLayout));
        // edit handle: bottom left of the 240x80 box shown centred at 2/3
        touch(sv, 80, 187, 80, 187);
        assertEquals(View.VISIBLE, vis(a, R.id.editTextLayout));
        assertEquals("Hi", a.editText.getText().toString());
        a.editText.setText("Hello");
        click(a, R.id.doneIV);
        // Editing keeps the same sticker object and changes its text in place.
        assertSame(s, a.selectedSticker);
        assertEquals("Hello", s.getText());

        click(a, R.id.formatLL);
        click(a, R.id.leftAlignLL);
        assertEquals("L", align(sv));
        click(a, R.id.rightAlignLL);
        assertEquals("R", align(sv));
        click(a, R.id.centerAlignLL);
        assertEquals("C", align(sv));

        // A font change can only be seen as a difference from this snapshot.
        Bitmap before = draw(sv);
        click(a, R.id.fontLL);
        pick(a, a.fontAdapter, 49, 8);
        assertFalse(before.sameAs(draw(sv)));
        // Back closes the font list before the colour list is opened.
        a.onBackPressed();
        click(a, R.id.colorLL);
        pick(a, a.colorAdapter, 69, 2);
        // More than 10 pixels of exactly 0xFFC85024 in rows 140..179 show that item 2 of the 69
        // colours reached the text.
        assertTrue(scan(sv, 140, 180, p -> p == 0xFFC85024)[2] > 10);

        // nothing typed: a new sticker reading "Text"
        click(a, R.id.addTextLL);
        click(a, R.id.doneIV);
        assertNotSame(s, a.selectedSticker);
        TextSticker t = (TextSticker) a.selectedSticker;
        assertEquals("Text", t.getText());

        // an edit left with Back, then Add: a new sticker, the one left unchanged
        touch(sv, 80, 187, 80, 187);
        // Back leaves the edit without Done, so the next Add must make a new sticker.
        a.onBackPressed();
        click(a, R.id.addTextLL);
        a.editText.setText("Brand new");
        click(a, R.id.doneIV);
        assertEquals("Text", t.getText());
        assertEquals("Brand new", ((TextSticker) a.selectedSticker).getText());

        // deleted with its handle (top left): no text sticker is selected
        touch(sv, 80, 133, 80, 133);
        // With the sticker deleted, alignment must raise the hint instead of changing anything.
        assertHint(() -> click(a, R.id.rightAlignLL));
    }

    static void assertHint(Runnable action) {
        // Kept so the check can tell a new dialog from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotSame(before, d);
        assertTrue(d.isShowing());
        assertEquals("Please \"Add\" or select \"Text Sticker\".", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so the next call starts with no hint showing.
        d.dismiss();
    }

    @Test
    public void noTextStickerSelectedShowsHint() {
        ToolActivity a = open();
        click(a, R.id.textLL);
        click(a, R.id.formatLL);
        assertHint(() -> click(a, R.id.leftAlignLL));
        click(a, R.id.fontLL);
        // Picking a font with no text sticker selected also raises the hint.
        assertHint(() -> pick(a, a.fontAdapter, 49, 0));
        a.onBackPressed();
        a.onBackPressed();
        // a picture sticker selected
        click(a, R.id.stickerLL);
        // A picture sticker is now selected, which is not a text sticker, so each text action
        // below still gives the hint.
        pick(a, a.stickerAdapter, 32, 0);
        a.onBackPressed();
        assertHint(() -> click(a, R.id.centerAlignLL));
        assertHint(() -> click(a, R.id.rightAlignLL));
        click(a, R.id.colorLL);
        assertHint(() -> pick(a, a.colorAdapter, 69, 0));
        // 80,240 is the bottom-left corner of the picture sticker's box, where a text sticker's
        // edit handle would be; here it raises the hint instead of opening the editor.
        assertHint(() -> touch(a.findViewById(R.id.sticker_view), 80, 240, 80, 240));
    }

    @Test
    public void backClosesLayersInTurnThenAsks() {
        ToolActivity a = open();
        click(a, R.id.textLL);
        click(a, R.id.formatLL);
        click(a, R.id.fontLL);
        click(a, R.id.addTextLL);
        a.editText.setText("x");
        // Each Back closes one layer: first the text editor, clearing what was typed, then the
        // list, then the format and text panels.
        click(a, R.id.backClick);
        assertEquals(View.GONE, vis(a, R.id.editTextLayout));
        assertEquals("", a.editText.getText().toString());
        assertEquals(1, a.viewFlipper.getDisplayedChild());
        click(a, R.id.backClick);
        assertEquals(0, a.viewFlipper.getDisplayedChild());
        assertEquals(View.VISIBLE, vis(a, R.id.formatWork));
        a.onBackPressed();
        assertEquals(View.GONE, vis(a, R.id.formatWork));
        assertEquals(View.VISIBLE, vis(a, R.id.textWork));
        a.onBackPressed();
        assertEquals(View.GONE, vis(a, R.id.textWork));
        // No dialog appears while any layer is still open.
        assertNull(ShadowDialog.getLatestDialog());
        // With nothing open, Back asks first; only the positive button finishes the activity.
        a.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void nextCapturesSquareWithStickerAndOpensSave() {
        ToolActivity a = open();
        click(a, R.id.nextClick);
        // Next stores its capture in SharedImages.bitmap, where the save screen reads it.
        Bitmap cap = SharedImages.bitmap;
        int w = a.getResources().getDisplayMetrics().widthPixels;
        // A square as wide as the screen.
        assertEquals(w + "x" + w, cap.getWidth() + "x" + cap.getHeight());
        // stickerIcons[0] in the middle; no frame line or handle on its box 80..240
        assertEquals(BitmapFactory.decodeResource(a.getResources(), a.stickerIcons[0]).getPixel(48, 48), cap.getPixel(160, 160));
        // x 80 is the corner handle's spot and x 110 a point on the box's top edge; both must be
        // transparent.
        assertEquals(0, cap.getPixel(80, 80));
        assertEquals(0, cap.getPixel(110, 80));
        assertEquals(SaveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
