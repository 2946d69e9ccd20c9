/*
 * Small replacement for the outside sticker view library, written from this app's calls to it: a
 * view that draws stickers, selects one on a tap, moves it on a drag, hands a touch on a handle of
 * the selected sticker to that handle's event, and tells its listener what happened.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    /** Told when a sticker is added, clicked, deleted, dragged, zoomed, flipped or double tapped. */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint framePaint = new Paint();
    private final Matrix downMatrix = new Matrix();
    private final int touchSlop;
    private Sticker current;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private boolean moved;
    private float downX, downY, oldDistance, oldRotation;
    private PointF mid = new PointF();
    private long lastTapTime;
    private Sticker lastTapped;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /** Locks the view against touch when true. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** Keeps dragged stickers inside the view when true. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds a sticker, centred and fitted into the view, and selects it. */
    public void addSticker(Sticker sticker) {
        float scale = 1;
        // Before layout the width and height are zero, so this stub keeps scale 1 and the centring
        // shift goes negative. The library's view instead waits until it is laid out before it
        // places the sticker.
        if (getWidth() > 0 && getHeight() > 0) {
            scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2;
        }
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        current = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Puts the given sticker in the place of the selected one. */
    public void replace(Sticker sticker) {
        if (current == null) {
            return;
        }
        sticker.matrix.set(current.matrix);
        sticker.flipped = current.flipped;
        stickers.set(stickers.indexOf(current), sticker);
        current = sticker;
        invalidate();
    }

    /**
     * Clears the selection, so that no frame or handle is drawn, and draws the view into a new
     * bitmap.
     */
    public Bitmap createBitmap() {
        current = null;
        invalidate();
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    void removeCurrentSticker() {
        if (current == null) {
            return;
        }
        Sticker removed = current;
        stickers.remove(removed);
        current = null;
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
        invalidate();
    }

    void flipCurrentSticker() {
        if (current == null) {
            return;
        }
        current.flipped = !current.flipped;
        if (listener != null) {
            listener.onStickerFlipped(current);
        }
        invalidate();
    }

    void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (current == null) {
            return;
        }
        float distance = distance(mid, event.getX(), event.getY());
        float scale = oldDistance > 0 ? distance / oldDistance : 1;
        current.matrix.set(downMatrix);
        current.matrix.postScale(scale, scale, mid.x, mid.y);
        current.matrix.postRotate(rotation(mid, event.getX(), event.getY()) - oldRotation, mid.x, mid.y);
        invalidate();
    }

    void zoomFinished() {
        if (current != null && listener != null) {
            listener.onStickerZoomFinished(current);
        }
    }

    private static float distance(PointF from, float x, float y) {
        return (float) Math.hypot(x - from.x, y - from.y);
    }

    private static float rotation(PointF from, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - from.y, x - from.x));
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (current == null) {
            return null;
        }
        float[] corners = current.corners();
        for (BitmapStickerIcon icon : icons) {
            float radius = icon.drawable.getIntrinsicWidth();
            if (Math.hypot(x - corners[icon.corner * 2], y - corners[icon.corner * 2 + 1]) <= radius) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int index = stickers.size() - 1; index >= 0; index--) {
            if (stickers.get(index).contains(x, y)) {
                return stickers.get(index);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                currentIcon = findIcon(x, y);
                if (currentIcon == null) {
                    current = findSticker(x, y);
                }
                if (current != null) {
                    downMatrix.set(current.matrix);
                    mid = current.centre();
                    oldDistance = distance(mid, x, y);
                    oldRotation = rotation(mid, x, y);
                }
                if (currentIcon != null && currentIcon.iconEvent != null) {
                    currentIcon.iconEvent.onActionDown(this, event);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (currentIcon != null) {
                    if (currentIcon.iconEvent != null) {
                        currentIcon.iconEvent.onActionMove(this, event);
                    }
                } else if (current != null && moved) {
                    float dx = x - downX;
                    float dy = y - downY;
                    if (constrained) {
                        dx = Math.max(-mid.x, Math.min(getWidth() - mid.x, dx));
                        dy = Math.max(-mid.y, Math.min(getHeight() - mid.y, dy));
                    }
                    current.matrix.set(downMatrix);
                    current.matrix.postTranslate(dx, dy);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    if (currentIcon.iconEvent != null) {
                        currentIcon.iconEvent.onActionUp(this, event);
                    }
                    currentIcon = null;
                } else if (current != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(current);
                    } else {
                        listener.onStickerClicked(current);
                        long now = event.getEventTime();
                        if (current == lastTapped && now - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                            listener.onStickerDoubleTapped(current);
                        }
                        lastTapped = current;
                        lastTapTime = now;
                    }
                }
                invalidate();
                return true;
            // Second-finger events such as ACTION_POINTER_DOWN fall here and are ignored. So
            // unlike the library's view, this stub has no two-finger pinch to scale or turn a
            // sticker; only the scale handle does that.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current == null || locked) {
            return;
        }
        float[] c = current.corners();
        canvas.drawLine(c[0], c[1], c[2], c[3], framePaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], framePaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], framePaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], framePaint);
        for (BitmapStickerIcon icon : icons) {
            int half = icon.drawable.getIntrinsicWidth() / 2;
            int cx = (int) c[icon.corner * 2];
            int cy = (int) c[icon.corner * 2 + 1];
            icon.drawable.setBounds(cx - half, cy - half, cx + half, cy + half);
            icon.drawable.draw(canvas);
        }
    }
}
