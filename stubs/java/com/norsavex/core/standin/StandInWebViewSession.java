package com.norsavex.core.standin;

import android.os.RemoteException;

import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.IWebViewSession;

/** A plain page view's session, such as the harness WebView's. */
public class StandInWebViewSession extends IWebViewSession.Default {
    final StandInBrowserService service;
    public final StandInViewHost viewHost;
    /** The URL last loaded, null before the first load. */
    public String url;

    StandInWebViewSession(StandInBrowserService service, int contentWidth, int contentHeight, IViewBaseHostClient client, IInputMethodManagerProxy inputMethodManagerProxy) {
        this.service = service;
        viewHost = new StandInViewHost(service, contentWidth, contentHeight, client,
                inputMethodManagerProxy);
    }

    @Override
    public com.norsavex.core.shared.IViewBaseHost getViewBaseHost() {
        return viewHost;
    }

    @Override
    public com.norsavex.core.shared.ICookieManagerHost getCookieManagerHost() {
        return service.cookieStore("");
    }

    /** Keeps the URL and reports its page started and finished, as there is nothing to fetch. */
    @Override
    public void loadUrl(String url) throws RemoteException {
        this.url = url;
        viewHost.client.onPageStarted(url);
        viewHost.client.onPageFinished(url);
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
