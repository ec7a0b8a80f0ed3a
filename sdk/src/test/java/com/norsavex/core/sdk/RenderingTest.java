/*
 * Checks how the view hands drawing surfaces and geometry to the host. Texture views are forced so
 * the tests can fire their listener and make a Surface appear. Video surfaces are kept per id in
 * renderingTargetsById and reported in host.videoSurfaces. The view's own or an external surface
 * goes to host.surface, and layout changes show up in host.bounds and host.clipRects.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/** The view's and the page's surfaces, sizes and clips reach the host. */
public class RenderingTest extends ViewBaseHarness {

    @Override
    protected void beforeInit() {
        // Every target is then a TextureView, which available() casts to.
        view.setUseTextureViewOverride(true);
    }

    /** Plays Android's part: the texture view's surface becomes available. */
    private static void available(View textureView) {
        ((TextureView) textureView).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    @Test
    public void videoSurfacesAreKeptByIdAndReusedWithinTheDisposeDelay() throws Exception {
        // Id 1 has a target but no Surface until its texture reports available.
        host.client.createVideoSurface(1);
        final RenderingTarget target = view.renderingTargetsById.get(1L);
        available(target.view);
        final Surface surface = host.videoSurfaces.get(1L);
        assertNotNull(surface);
        // The arguments are x, y, width and height; x 10 becomes the target's left margin.
        host.client.setVideoSurfacePosition(1, 10, 20, 320, 180);
        assertEquals(10, ((FrameLayout.LayoutParams) target.view.getLayoutParams()).leftMargin);

        // Creating a new id soon after a removal hands the same target and Surface to id 2.
        host.client.removeVideoSurface(1);
        host.client.createVideoSurface(2);
        assertSame(target, view.renderingTargetsById.get(2L));
        assertSame(surface, host.videoSurfaces.get(2L));

        host.client.removeVideoSurface(2);
        // At 999 ms after removal the target is still in the container, and at 1000 ms it is
        // detached, so the dispose delay is one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertSame(view.containerLayout, target.view.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(target.view.getParent());
    }

    @Test
    public void anExternalSurfaceReplacesTheViewsOwnTarget() {
        // Child 1 is the view's own target, and available() gives it the Surface that reaches
        // host.surface.
        final View own = view.getChildAt(1);
        available(own);
        assertNotNull(host.surface);
        // Hiding the view hides its own target too.
        view.setVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, own.getVisibility());
        final Surface external = new Surface(new SurfaceTexture(0));
        // The external surface comes with its format and size, and the own target leaves the
        // layout.
        view.setExternalSurface(external, PixelFormat.RGBA_8888, 640, 360);
        assertSame(external, host.surface);
        assertNull(own.getParent());

        // A null surface clears host.surface and puts a new TextureView back at child 1.
        view.setExternalSurface(null, 0, 0, 0);
        assertNull(host.surface);
        assertEquals(TextureView.class, view.getChildAt(1).getClass());
    }

    @Test
    public void clipsAndSizesReachTheHostWhenTheyChange() {
        final int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Bounds are in screen coordinates, measured from the view's on-screen origin.
        assertEquals(new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()), host.bounds);
        final Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);

        // A height of 5000 px runs past the visible display frame, so this layout needs a clip.
        view.setLayoutParams(new FrameLayout.LayoutParams(300, 5000));
        idle();
        assertEquals(new Rect(at[0], at[1], at[0] + 300, at[1] + 5000), host.bounds);
        view.setLayoutParams(new FrameLayout.LayoutParams(300, 100));
        idle();
        // The first clip ends at the frame's bottom measured from the view's top, so a frame
        // bottom of 800 with the view at y 100 gives height 700; at 100 px tall the view fits and
        // the clip is null.
        assertEquals(Arrays.asList(new Rect(0, 0, 300, frame.bottom - at[1]), null), host.clipRects);
    }
}
