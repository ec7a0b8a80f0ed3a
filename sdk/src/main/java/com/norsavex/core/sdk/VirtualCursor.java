package com.norsavex.core.sdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Supports creation of virtual cursors backed with {@link Bitmap}s.
 */
public class VirtualCursor {

    /**
     * A public interface that provides the method for notification of moving cursor.
     */
    public interface Client {
        /**
         * Notifies about position update during cursor move.
         * @param x new x coordinate of moving cursor.
         * @param y new y coordinate of moving cursor.
         * @param remainingOffsetX remaining offset along x coordinate.
         * @param remainingOffsetY remaining offset along y coordinate.
         */
        void onPositionUpdate(int x, int y, int remainingOffsetX, int remainingOffsetY);
    }

    private final Client client;
    private VirtualCursorPositionController positionController;
    private ImageView cursorView;
    private FrameLayout parentLayout;
    /**
     * Distance from the view's top-left corner to the hotspot, for the current mirroring; used to
     * convert between hotspot position and layout margins.
     */
    private int offsetX;
    private int offsetY;

    private int hotspotX;
    private int hotspotY;

    private int invertedOffsetX;
    private int invertedOffsetY;

    private float centerX;
    private float centerY;

    private boolean invertX;
    private boolean invertY;

    private boolean visibilityLocked;

    public VirtualCursor(FrameLayout parentLayout, Client client, Bitmap bitmap, Point hotspot, int contentWidth, int contentHeight) {
        this.client = client;

        this.parentLayout = parentLayout;
        cursorView = new ImageView(parentLayout.getContext());
        cursorView.setImageBitmap(bitmap);
        // Starts hidden until show() is called.
        cursorView.setVisibility(View.INVISIBLE);
        parentLayout.addView(cursorView, bitmap.getWidth(), bitmap.getHeight());
        // A float division, so a 15-pixel-wide bitmap mirrors around 7.5 onto itself.
        centerX = bitmap.getWidth() / 2f;
        centerY = bitmap.getHeight() / 2f;
        hotspotX = hotspot.x;
        hotspotY = hotspot.y;
        // After mirroring, the hotspot lies this far from the left edge, e.g. width 32 and
        // hotspotX 4 give 28.
        invertedOffsetX = bitmap.getWidth() - hotspotX;
        invertedOffsetY = bitmap.getHeight() - hotspotY;

        // invertX and invertY are still false here, so the plain hotspot offsets are used.
        offsetX = invertX ? invertedOffsetX : hotspotX;
        offsetY = invertY ? invertedOffsetY : hotspotY;
        positionController = new VirtualCursorPositionController(this::updateCursorPosition, parentLayout.getContext(), new Point(contentWidth, contentHeight));
    }

    private void updateCursorPosition(int x, int y, int remainingOffsetX, int remainingOffsetY) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cursorView.getLayoutParams();
        // Margins place the bitmap so that the hotspot lands on (x, y), e.g. x = 100 and offsetX =
        // 4 give leftMargin 96.
        lp.leftMargin = x - offsetX;
        lp.topMargin = y - offsetY;
        cursorView.setLayoutParams(lp);
        if (client != null) {
            client.onPositionUpdate(x, y, remainingOffsetX, remainingOffsetY);
        }
    }

    private void ensureNotDisposed() throws IllegalStateException {
        if (cursorView == null) {
            throw new IllegalStateException("VirtualCursor disposed");
        }
    }

    /**
     * Dispose the virtual cursor and delete the corresponding {@link ImageView}.
     * @throws IllegalStateException if this virtual cursor is already disposed.
     * <p>&nbsp;</p>
     * @see #onButtonDown(KeyEvent)
     * @see #onButtonUp()
     * @see #setPosition(int, int)
     * @see #show()
     * @see #hide()
     */
    public void dispose() {
        ensureNotDisposed();
        // Setting cursorView to null marks the cursor as disposed, so a second dispose() throws.
        positionController.release();
        parentLayout.removeView(cursorView);
        cursorView = null;
    }

    /**
     * Starts moving the cursor for a DPad key down event.
     * @param event key down event originated from DPad
     */
    public void onButtonDown(KeyEvent event) {
        // This does not check for disposal, unlike setPosition().
        positionController.onButtonDown(event);
    }

    /**
     * Stops moving the cursor on DPad keys.
     */
    public void onButtonUp() {
        positionController.onButtonUp();
    }

    /**
     * Move cursor to new position represented with x/y pair.
     * @param x the new x position of mouse cursor.
     * @param y the new y position of mouse cursor.
     * @throws IllegalStateException if this virtual cursor is already disposed.
     */
    public void setPosition(int x, int y) {
        ensureNotDisposed();
        positionController.setPosition(new Point(x, y));
    }

    /**
     * Called to notify about hotspot and mirror changes.
     * @param mirrorX source bitmap mirrored along x axis
     * @param mirrorY source bitmap mirrored along y axis
     */
    public void setCursorInversion(boolean mirrorX, boolean mirrorY) {
        // Returns early when nothing changed, so the image matrix is not rebuilt.
        if (invertX == mirrorX && invertY == mirrorY) {
            return;
        }
        invertX = mirrorX;
        invertY = mirrorY;
        updateImageMatrix();
        // The margins are not recomputed here; the new offset takes effect at the next position
        // update.
        offsetX = invertX ? invertedOffsetX : hotspotX;
        offsetY = invertY ? invertedOffsetY : hotspotY;
    }

    /**
     * Mirrors the image as invertX and invertY say, around the current bitmap's centre.
     */
    private void updateImageMatrix() {
        Matrix matrix = new Matrix();
        int mirrorXScale = invertX ? -1 : 1;
        int mirrorYScale = invertY ? -1 : 1;
        cursorView.setScaleType(ImageView.ScaleType.MATRIX);
        // Scaling by -1 around the bitmap centre mirrors the image in place.
        matrix.postScale(mirrorXScale, mirrorYScale, centerX, centerY);
        cursorView.setImageMatrix(matrix);
    }

    /**
     * Update cursor image.
     */
    public void setBitmap(Bitmap bitmap, int hotspotX, int hotspotY) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cursorView.getLayoutParams();
        // The current hotspot position must be read with the old offset before the offsets are
        // replaced below.
        int prevX = layoutParams.leftMargin + offsetX;
        int prevY = layoutParams.topMargin + offsetY;
        this.hotspotX = hotspotX;
        this.hotspotY = hotspotY;
        invertedOffsetX = bitmap.getWidth() - hotspotX;
        invertedOffsetY = bitmap.getHeight() - hotspotY;
        centerX = bitmap.getWidth() / 2f;
        centerY = bitmap.getHeight() / 2f;
        offsetX = invertX ? invertedOffsetX : hotspotX;
        offsetY = invertY ? invertedOffsetY : hotspotY;
        cursorView.setImageBitmap(bitmap);
        // A mirrored image is mirrored again around the new bitmap's centre.
        if (invertX || invertY) {
            updateImageMatrix();
        }
        layoutParams.width = bitmap.getWidth();
        layoutParams.height = bitmap.getHeight();
        // Keeps the hotspot at the same point on screen even when the new bitmap's size or hotspot
        // differs.
        layoutParams.leftMargin = prevX - offsetX;
        layoutParams.topMargin = prevY - offsetY;
        cursorView.setLayoutParams(layoutParams);
    }

    /**
     * Makes cursor visible.
     * @throws IllegalStateException if this virtual cursor is already disposed.
     */
    public void show() {
        ensureNotDisposed();
        // While locked, show() and hide() do nothing, and the current visibility stays as it was
        // when the lock was taken.
        if (visibilityLocked) {
            return;
        }
        cursorView.setVisibility(View.VISIBLE);
     }

    /**
     * Hides cursor.
     * @throws IllegalStateException if this virtual cursor is already disposed.
     */
    public void hide() {
        ensureNotDisposed();
        if (visibilityLocked) {
            return;
        }
        cursorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Checks whether cursor is visible or not.
     * @return whether cursor is visible or not.
     * @throws IllegalStateException if this virtual cursor is already disposed.
     */
    public boolean isVisible() {
        ensureNotDisposed();
        return cursorView.getVisibility() == View.VISIBLE;
     }

    /**
     * Keeps {@link #show()} and {@link #hide()} from changing the visibility.
     */
    public void lockVisibility() {
        ensureNotDisposed();
        visibilityLocked = true;
    }

    public void unlockVisibility() {
        ensureNotDisposed();
        visibilityLocked = false;
    }
}
