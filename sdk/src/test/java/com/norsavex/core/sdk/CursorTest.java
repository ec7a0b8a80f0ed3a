/*
 * Tests the view's virtual cursor, an ImageView child that is placed by its layout margins so its
 * hotspot sits on the position given by the host or reached with the D-pad. Host show and hide
 * calls control visibility, and new bitmaps and mirroring move the corner so the hotspot stays
 * put. D-pad steps are timed on the main looper, and each move is reported to the client with any
 * distance left past the content edge.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The virtual cursor follows the host and the D-pad, within the content. */
public class CursorTest extends ViewBaseHarness {
    private final List<String> moves = new ArrayList<>();

    @Override
    protected void beforeInit() {
        // Set before the view is initialized, so the host's own position updates are recorded too.
        view.setVirtualCursorClient((x, y, restX, restY) -> moves.add(x + "," + y + " " + restX + "," + restY));
    }

    private ImageView cursor() {
        for (int i = 0; ; i++) {
            if (view.getChildAt(i) instanceof ImageView) return (ImageView) view.getChildAt(i);
        }
    }

    /** The cursor bitmap's top-left corner. */
    private String corner() {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cursor().getLayoutParams();
        return lp.leftMargin + "," + lp.topMargin;
    }

    /** Lets the time of one cursor step pass. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void hostShowHideAndPositionDriveTheCursor() throws Exception {
        assertEquals(View.INVISIBLE, cursor().getVisibility());
        host.client.showVirtualCursor();
        assertEquals(View.VISIBLE, cursor().getVisibility());
        host.client.updateVirtualCursorPosition(100, 50);
        // The default bitmap's hotspot sits 4 pixels in on both axes: 100 - 4 = 96 and 50 - 4 =
        // 46.
        assertEquals("96,46", corner());
        host.client.hideVirtualCursor();
        assertEquals(View.INVISIBLE, cursor().getVisibility());
        // The host's hide locks the visibility: only the host shows it again.
        view.getVirtualCursor().show();
        assertEquals(View.INVISIBLE, cursor().getVisibility());
        host.client.showVirtualCursor();
        assertEquals(View.VISIBLE, cursor().getVisibility());
    }

    @Test
    public void aNewBitmapKeepsTheHotspotWhereItWas() throws Exception {
        host.client.updateVirtualCursorPosition(100, 50);
        view.setCursorBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 2, 10);
        // The hotspot (2,10) puts the corner at 100 - 2 = 98 and 50 - 10 = 40, and the width
        // follows the bitmap's 16 pixels.
        assertEquals("98,40", corner());
        assertEquals(16, cursor().getLayoutParams().width);
        // Mirrored along x, the hotspot lies 16 - 2 from the left edge.
        view.setCursorInversion(true, false);
        host.client.updateVirtualCursorPosition(100, 50);
        // 100 - (16 - 2) = 86; y is not mirrored and stays at 40.
        assertEquals("86,40", corner());
        // A bitmap set while mirrored is mirrored around its own centre.
        view.setCursorBitmap(Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888), 5, 3);
        final float[] edges = {0, 0, 20, 0};
        cursor().getImageMatrix().mapPoints(edges);
        // The matrix maps x to 20 - x: the left corner goes to 20 and the right corner to 0.
        assertEquals("[20.0, 0.0, 0.0, 0.0]", Arrays.toString(edges));
    }

    @Test
    public void dpadMovesStopAtTheContentEdgeAndReportTheRest() throws Exception {
        host.client.updateVirtualCursorPosition(1275, 5);
        view.getVirtualCursor().onButtonDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        step();
        step();
        view.getVirtualCursor().onButtonUp();
        step();
        // Steps of 2, 3 and 4 pixels; the content is 1280 wide.
        assertEquals(List.of("1275,5 0,0", "1277,5 0,0", "1279,5 1,0", "1279,5 4,0"), moves);
        // The hotspot at (1279,5) with the default 4-pixel offset gives 1275,1.
        assertEquals("1275,1", corner());
    }
}
