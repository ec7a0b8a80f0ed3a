package com.norsavex.core.standin;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IOpAppSession;
import com.norsavex.core.shared.IOpAppViewHost;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.OpAppSessionParams;

/**
 * Stand-in for the browser engine's session behind an OpAppView: its page, OpApp and tuner
 * delegate hosts.
 */
public class StandInOpAppSession extends IOpAppSession.Default {
    final StandInBrowserService service;
    public final OpAppSessionParams params;
    public final StandInViewHost viewHost;
    public final StandInOpAppViewHost opAppHost;
    public final StandInTunerDelegateHost tunerDelegateHost;

    StandInOpAppSession(StandInBrowserService service, OpAppSessionParams params) {
        this.service = service;
        this.params = params;
        viewHost = new StandInViewHost(service, params.contentWidth, params.contentHeight,
                params.viewBaseHostClient, params.inputMethodManagerProxy);
        opAppHost = new StandInOpAppViewHost(this);
        tunerDelegateHost = new StandInTunerDelegateHost(service, params.tunerDelegate);
    }

    @Override
    public IOpAppViewHost getOpAppViewHost() {
        return opAppHost;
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
    public ITunerDelegateHost getTunerDelegateHost() {
        return tunerDelegateHost;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
