/*
 * Wraps the TextureView's SurfaceTexture in a Surface when it becomes available and reports it
 * with a fixed RGBA_8888 format on every size change. It releases the Surface when the texture
 * goes.
 */
package com.norsavex.core.sdk;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * A rendering target backed by a TextureView, composited with the views around it. It is not
 * opaque, so what lies below shows through transparent content.
 */
class TextureViewRenderingTarget extends RenderingTarget implements TextureView.SurfaceTextureListener {
    /**
     * This class's own Surface around the current texture, kept apart from the base class's
     * private copy because only this class creates and releases it.
     */
    private Surface surface;

    TextureViewRenderingTarget(FrameLayout parent, Client client) {
        super(parent, new TextureView(parent.getContext()), client);
        final TextureView textureView = (TextureView) view;
        textureView.setOpaque(false);
        textureView.setSurfaceTextureListener(this);
        parent.addView(textureView);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface for each available texture; the previous one was released in
        // onSurfaceTextureDestroyed.
        surface = new Surface(texture);
        onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        // Same Surface, new size.
        onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
    }

    /**
     * Returns true, so the TextureView releases the texture once the host has been told.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        onSurfaceChanged(null, 0, 0, 0);
        // Released only after the report, so the host has dropped it before the Surface becomes
        // invalid.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
