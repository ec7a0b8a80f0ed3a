/*
 * Forwards cookie reads and writes to whichever host is attached, and attachHost and detachHost
 * swap that host. Every call must come on the UI thread, and a failed binder call is reported
 * through Browser's process-gone handling.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;

import com.norsavex.core.shared.ICookieManagerHost;

/**
 * Reads and writes the cookies of one browser context through the host it is attached to: the
 * one Browser.getCookieManager fetches, or the one of a view's session while the view is
 * initialized.
 */
public class CookieManager {
    /**
     * Null until attachHost and after detachHost. setCookie and getCookie dereference it, so call
     * them only while a host is attached.
     */
    private ICookieManagerHost host;

    CookieManager() {
    }

    void attachHost(ICookieManagerHost host) {
        this.host = host;
    }

    void detachHost() {
        host = null;
    }

    public void setCookie(String url, String value) {
        ThreadUtils.assertOnUiThread();
        try {
            host.setCookie(url, value);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public String getCookie(String url) {
        ThreadUtils.assertOnUiThread();
        try {
            return host.getCookie(url);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
            // Reached only if failBrowserProcessGone returns, and the caller then sees null.
            return null;
        }
    }
}
