/*
 * Records each loaded URL, forwards loads to a StandInViewHost made at construction, and reports
 * dispose back to the owning service.
 */
package com.norsavex.core.standin;

import android.os.RemoteException;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.IWebViewSession;

/**
 * Stand-in for the browser engine's session behind a plain WebView, such as HbbTvView's harness
 * one.
 */
public class StandInWebViewSession extends IWebViewSession.Default {
    final StandInBrowserService service;
    public final StandInViewHost viewHost;
    /** The URL last loaded, null before the first load. */
    public String url;

    StandInWebViewSession(StandInBrowserService service, int contentWidth, int contentHeight,
                          IViewBaseHostClient client,
                          IInputMethodManagerProxy inputMethodManagerProxy) {
        this.service = service;
        viewHost = new StandInViewHost(service, contentWidth, contentHeight, client,
                inputMethodManagerProxy);
    }

    @Override
    public IViewBaseHost getViewBaseHost() {
        return viewHost;
    }

    @Override
    public ICookieManagerHost getCookieManagerHost() {
        return service.cookieStore("");
    }

    @Override
    public void loadUrl(String url) throws RemoteException {
        this.url = url;
        viewHost.loadPage(url);
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
