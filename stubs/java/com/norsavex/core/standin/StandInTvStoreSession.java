package com.norsavex.core.standin;

import com.norsavex.core.shared.ITvStoreSession;
import com.norsavex.core.shared.TvStoreSessionParams;

/** A TvStoreView's session: its page and TV-store hosts. */
public class StandInTvStoreSession extends ITvStoreSession.Default {
    final StandInBrowserService service;
    public final TvStoreSessionParams params;
    public final StandInViewHost viewHost;

    StandInTvStoreSession(StandInBrowserService service, TvStoreSessionParams params) {
        this.service = service;
        this.params = params;
        viewHost = new StandInViewHost(service, params.contentWidth, params.contentHeight,
                params.viewBaseHostClient, params.inputMethodManagerProxy);
    }

    @Override
    public com.norsavex.core.shared.IViewBaseHost getViewBaseHost() {
        return viewHost;
    }

    @Override
    public com.norsavex.core.shared.ICookieManagerHost getCookieManagerHost() {
        return service.cookieStore("");
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
