package com.norsavex.core.shared;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IViewBaseHost;

/** One plain page view, opened through IClientSessionFactory.createWebViewSession. */
interface IWebViewSession {
    void dispose();
    IViewBaseHost getViewBaseHost();
    ICookieManagerHost getCookieManagerHost();
    void loadUrl(String url);
}
