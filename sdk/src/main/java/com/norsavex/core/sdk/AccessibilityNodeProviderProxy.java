/*
 * Bridges Android accessibility queries for a view to a remote host interface. Node creation and
 * actions are forwarded to the IAccessibilityNodeProviderHost fetched from the client on each
 * call, and the results are then adjusted with data from the local ViewGroup. A RemoteException on
 * either path is reported to Browser as the browser process being gone, and the caller gets an
 * empty node or false. For the root node (View.NO_ID), the host's node takes the real view's
 * bounds, parent, visibility and class. For virtual nodes, the host's screen bounds are shifted by
 * the view's screen position.
 */
package com.norsavex.core.sdk;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import com.norsavex.core.shared.IAccessibilityNodeProviderHost;

class AccessibilityNodeProviderProxy extends AccessibilityNodeProvider {

    /**
     * The client is queried afresh on every call, so a host that appears or disappears is picked
     * up without rebuilding the proxy.
     */
    private final Client client;

    /**
     * Accessibility client interface
     */
    public interface Client {
        /**
         * Return view that is associated with an accessibility node provider
         *
         * @return view that created an accessibility node provider
         */
        ViewGroup getView();

        /**
         * Return accessibility node provider specific host interface
         *
         * @return IAccessibilityNodeProviderHost interface or null
         */
        IAccessibilityNodeProviderHost getAccessibilityNodeProviderHost();
    }

    /**
     * This is constructor for AccessibilityNodeProviderProxy, the client should
     * provide custom functionality for manipulation of infrastructure objects,
     * like view or accessibility node provider interface if any
     *
     * @param client accessibility client
     */
    public AccessibilityNodeProviderProxy(Client client) {
        this.client = client;
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        IAccessibilityNodeProviderHost host = client.getAccessibilityNodeProviderHost();

        // With no host, an empty obtained node is returned rather than null.
        if (host == null)
            return AccessibilityNodeInfo.obtain();

        AccessibilityNodeInfo resultNodeInfo = null;

        try {
            resultNodeInfo =
                    host.createAccessibilityNodeInfo(virtualViewId);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }

        // Also covers the RemoteException path, since resultNodeInfo stays null there.
        if (resultNodeInfo == null)
            return AccessibilityNodeInfo.obtain();

        ViewGroup view = client.getView();

        if (virtualViewId == View.NO_ID) {
            // limit virtual node to original bounds of the view
            final AccessibilityNodeInfo viewInfo =
                    AccessibilityNodeInfo.obtain(client.getView());
            // Fills viewInfo with the view's own data, so its bounds, visibility, package and
            // class can overwrite the host's values for the root node.
            view.onInitializeAccessibilityNodeInfo(viewInfo);

            Object parentObject = view.getParentForAccessibility();
            if (parentObject instanceof View) {
                resultNodeInfo.setParent((View) parentObject);
            }

            Rect bounds = new Rect();
            viewInfo.getBoundsInParent(bounds);
            resultNodeInfo.setBoundsInParent(bounds);
            viewInfo.getBoundsInScreen(bounds);
            resultNodeInfo.setBoundsInScreen(bounds);

            resultNodeInfo.setVisibleToUser(viewInfo.isVisibleToUser());
            resultNodeInfo.setEnabled(viewInfo.isEnabled());
            resultNodeInfo.setPackageName(viewInfo.getPackageName());
            resultNodeInfo.setClassName(viewInfo.getClassName());

            // viewInfo is only a temporary source of values; resultNodeInfo is what gets returned.
            viewInfo.recycle();
        } else {
            // shift to screen coordinates
            int[] locationOnScreen = new int[2];
            view.getLocationOnScreen(locationOnScreen);
            Rect boundsInScreen = new Rect();
            resultNodeInfo.getBoundsInScreen(boundsInScreen);
            // Host bounds are treated as relative to the view, e.g. host bounds (10,20,110,70)
            // with the view at screen (0,300) become (10,320,110,370).
            boundsInScreen.offset(locationOnScreen[0], locationOnScreen[1]);
            resultNodeInfo.setBoundsInScreen(boundsInScreen);
            resultNodeInfo.setPackageName(view.getContext().getPackageName());
        }

        return resultNodeInfo;
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        ViewGroup view = client.getView();

        // Focus clearing is announced locally before the action is forwarded. For the root, the
        // view sends the event itself; for a virtual node, the event's source is set to (view,
        // virtualViewId) and sent up through the view's parent chain.
        if (action == AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS) {
            if (virtualViewId == View.NO_ID) {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
            } else {
                AccessibilityEvent event = AccessibilityEvent.obtain(
                        AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                event.setPackageName(view.getContext().getPackageName());
                event.setSource(view, virtualViewId);
                view.requestSendAccessibilityEvent(view, event);
            }
        } else if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS ||
                action == AccessibilityNodeInfo.ACTION_FOCUS) {
            // Accessibility or input focus on any node needs the view itself to hold focus first;
            // if it cannot take focus, the action fails without reaching the host.
            if (!view.hasFocus() && !view.requestFocus()) {
                return false;
            }
        }

        IAccessibilityNodeProviderHost host = client.getAccessibilityNodeProviderHost();

        if (host != null) {
            try {
                return host.performAction(virtualViewId, action, arguments);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        }

        // Reached when there is no host or after a RemoteException.
        return false;
    }
}
