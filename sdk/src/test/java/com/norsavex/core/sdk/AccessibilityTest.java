/*
 * Checks that the view's accessibility node provider builds virtual nodes from the host's node
 * table, shifted into screen coordinates, and hands actions to the host. Once the view is
 * disposed, the provider answers a node with empty bounds.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.FrameLayout;

import org.junit.Test;

import java.util.List;

/** The page's accessibility nodes and actions go through the host. */
public class AccessibilityTest extends ViewBaseHarness {

    @Test
    public void virtualNodesComeFromTheHostOffsetByTheViewsScreenLocation() {
        // Margins of 100 and 200 move the view away from the origin, so a node left unshifted
        // would fail the comparison below.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(400, 300);
        lp.leftMargin = 100;
        lp.topMargin = 200;
        view.setLayoutParams(lp);
        idle();
        final int[] at = new int[2];
        view.getLocationOnScreen(at);
        host.accessibility.nodes.put(5, new Rect(10, 20, 110, 60));
        final AccessibilityNodeProvider provider = view.getAccessibilityNodeProvider();
        final Rect bounds = new Rect();
        provider.createAccessibilityNodeInfo(5).getBoundsInScreen(bounds);
        // Node 5's host rect (10,20,110,60) plus the view's screen location: with the view at
        // (100,200) the expected bounds are (110,220,210,260).
        assertEquals(new Rect(10 + at[0], 20 + at[1], 110 + at[0], 60 + at[1]), bounds);
        assertTrue(at[0] >= 100 && at[1] >= 200);
        assertTrue(provider.performAction(5, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertEquals(List.of("5:" + AccessibilityNodeInfo.ACTION_CLICK), host.accessibility.actions);
    }

    @Test
    public void withNoHostTheProviderAnswersAnEmptyNode() {
        host.accessibility.nodes.put(5, new Rect(10, 20, 110, 60));
        final AccessibilityNodeProvider provider = view.getAccessibilityNodeProvider();
        // The provider was fetched before dispose, so it outlives the host it reads from.
        view.dispose();
        final Rect bounds = new Rect();
        provider.createAccessibilityNodeInfo(5).getBoundsInScreen(bounds);
        assertTrue(bounds.isEmpty());
    }
}
