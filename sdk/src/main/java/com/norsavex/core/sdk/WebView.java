/*
 * Ties a ViewBase to a web view session in the browser process. createHost builds the session and
 * its cookie manager and returns the host that ViewBase talks to. releaseHost disposes of both,
 * and loadUrl and getCookieManager work only in between.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.os.RemoteException;

import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.IWebViewSession;

/**
 * A plain web view on its own browser session. HbbTvView uses one to load the test harness code.
 */
public class WebView extends ViewBase {
    private IWebViewSession session;
    private CookieManager cookieManager;

    public WebView(Context context) {
        super(context, null, 0);
    }

    @Override
    IViewBaseHost createHost(final int contentWidth, final int contentHeight, final boolean privateBrowsing,
                             final String browserContext, final IViewBaseHostClient viewBaseHostClient,
                             final IInputMethodManagerProxy inputMethodManagerProxy) {
        ThreadUtils.assertOnUiThread();
        // A second createHost without a releaseHost in between is refused, because session is
        // cleared only on release or on failed creation.
        if (session != null) {
            throw new IllegalStateException("WebView already initialized");
        }
        // The session has no private mode or browser context, so only the default one is
        // accepted.
        if (privateBrowsing || !browserContext.isEmpty()) {
            throw new IllegalArgumentException("Unsupported browser context configuration");
        }

        cookieManager = new CookieManager();

        try {
            session = Browser.getInstance().getClientSessionFactory().createWebViewSession(
                    contentWidth, contentHeight, viewBaseHostClient, inputMethodManagerProxy);
            // A null session raises a RuntimeException, while a RemoteException below is treated
            // as the browser process being gone and yields a null host.
            if (session == null) {
                throw new RuntimeException("Unable to initialize WebView");
            }

            cookieManager.attachHost(session.getCookieManagerHost());

            return session.getViewBaseHost();
        } catch (RemoteException e) {
            // Cleared so that a later createHost does not fail the already-initialized check.
            session = null;
            Browser.getInstance().notifyBrowserProcessGone(e);
            return null;
        }
    }

    @Override
    void releaseHost() {
        ThreadUtils.assertOnUiThread();

        // Detached before dispose, so the cookie manager no longer reaches a session that is being
        // torn down.
        cookieManager.detachHost();

        try {
            session.dispose();
            session = null;
        } catch (RemoteException e) {
            // session is cleared on both paths, so the view can be initialized again even when
            // dispose failed.
            session = null;
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    public void loadUrl(String url) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            session.loadUrl(url);
        } catch (RemoteException e) {
            // A dead browser here goes to failBrowserProcessGone, not to notifyBrowserProcessGone
            // as in the host calls above.
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    @Override
    public CookieManager getCookieManager() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        return cookieManager;
    }
}
