package com.norsavex.core.standin;

import com.norsavex.core.shared.HbbTvSessionParams;
import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IHbbTvSession;
import com.norsavex.core.shared.IHbbTvViewHost;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;

/**
 * Stand-in for the browser engine's session behind an HbbTvView: its page, HbbTV and tuner
 * delegate hosts.
 */
public class StandInHbbTvSession extends IHbbTvSession.Default {
    private static int lastWindowId;

    final StandInBrowserService service;
    public final HbbTvSessionParams params;
    public final StandInViewHost viewHost;
    public final StandInHbbTvViewHost hbbTvHost;
    public final StandInTunerDelegateHost tunerDelegateHost;
    /** The HbbTV window of this session, unique in the service. */
    public final int windowId = ++lastWindowId;

    StandInHbbTvSession(StandInBrowserService service, HbbTvSessionParams params) {
        this.service = service;
        this.params = params;
        viewHost = new StandInViewHost(service, params.contentWidth, params.contentHeight,
                params.viewBaseHostClient, params.inputMethodManagerProxy);
        hbbTvHost = new StandInHbbTvViewHost(this);
        tunerDelegateHost = new StandInTunerDelegateHost(service, params.tunerDelegateClient);
    }

    @Override
    public IViewBaseHost getViewBaseHost() {
        return viewHost;
    }

    @Override
    public IHbbTvViewHost getHbbTvViewHost() {
        return hbbTvHost;
    }

    @Override
    public ICookieManagerHost getCookieManagerHost() {
        return service.cookieStore("");
    }

    @Override
    public ITunerDelegateHost getTunerDelegateHost() {
        return tunerDelegateHost;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
