/*
 * Base of the rendering targets. It keeps the latest surface with its format and size and passes
 * each change to whichever Client is set, so a client set later still learns the current surface.
 * Subclasses add the view to the parent, and setBounds and setVisibility then move, size and show
 * it.
 */
package com.norsavex.core.sdk;

import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view in a parent layout whose surface the host renders into. Subclasses create the view and
 * report its surface through {@link #onSurfaceChanged}; this class places it, follows visibility
 * and tells the client of every surface change (null when the surface is gone).
 */
abstract class RenderingTarget {
    /**
     * In both subclasses a lost surface arrives as null, with format, width and height all 0.
     */
    interface Client {
        void onSurfaceChanged(Surface surface, int format, int width, int height);
    }

    private final FrameLayout parent;
    final View view;
    private Client client;
    /**
     * Last reported surface, kept so setClient can replay it; null until the first report and
     * after destruction.
     */
    private Surface surface;
    private int format;
    private int width;
    private int height;

    RenderingTarget(FrameLayout parent, View view, Client client) {
        this.parent = parent;
        this.view = view;
        this.client = client;
    }

    /**
     * A new client is told of the current surface at once, so a reused target reaches its new
     * owner without waiting for the next change.
     */
    void setClient(Client client) {
        this.client = client;
        if (client != null && surface != null)
            client.onSurfaceChanged(surface, format, width, height);
    }

    void onSurfaceChanged(Surface surface, int format, int width, int height) {
        // The values are stored before the client is called, so a setClient made from inside that
        // callback replays the new surface.
        this.surface = surface;
        this.format = format;
        this.width = width;
        this.height = height;
        if (client != null)
            client.onSurfaceChanged(surface, format, width, height);
    }

    void setBounds(int x, int y, int width, int height) {
        // x and y become left and top margins inside the FrameLayout parent, which places the view
        // at that offset in pixels.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
    }

    void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * The client is dropped first, so the surface's destruction on removal is not reported to an
     * owner that may already be gone.
     */
    void release() {
        client = null;
        parent.removeView(view);
    }
}
