/*
 * Creates a SurfaceView in the parent, sets its stacking and transparency, and turns SurfaceHolder
 * callbacks into the base class's surface reports.
 */
package com.norsavex.core.sdk;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * A rendering target backed by a SurfaceView.
 */
class SurfaceViewRenderingTarget extends RenderingTarget implements SurfaceHolder.Callback {
    /**
     * @param zOrder 0 keeps the default order (behind the window), 1 puts the surface on top of
     *               the window, 2 puts it over the other surfaces as a media overlay
     * @param opaque false makes the surface translucent, so the surfaces below show through it
     */
    SurfaceViewRenderingTarget(FrameLayout parent, Client client, int zOrder, boolean opaque) {
        super(parent, new SurfaceView(parent.getContext()), client);
        // The cast holds because the base constructor stored the SurfaceView created above as
        // view; any zOrder other than 1 or 2 leaves the default.
        final SurfaceView surfaceView = (SurfaceView) view;
        // The z-order is set before the view is attached, as SurfaceView requires.
        if (zOrder == 1)
            surfaceView.setZOrderOnTop(true);
        else if (zOrder == 2)
            surfaceView.setZOrderMediaOverlay(true);
        if (!opaque)
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // The callback is registered before the view is added, so no surface event caused by
        // attaching is missed.
        surfaceView.getHolder().addCallback(this);
        parent.addView(surfaceView);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The size is known only in surfaceChanged, which always follows.
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each change reports the holder's Surface with the new format and size.
        onSurfaceChanged(holder.getSurface(), format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Reported as null with zero format and size while the surface still exists, so the host
        // stops drawing into it before it is torn down.
        onSurfaceChanged(null, 0, 0, 0);
    }
}
