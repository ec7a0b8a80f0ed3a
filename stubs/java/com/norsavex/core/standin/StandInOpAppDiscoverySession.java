package com.norsavex.core.standin;

import com.norsavex.core.shared.IOpAppDiscoverySession;
import com.norsavex.core.shared.OpAppDiscoverySessionParams;

/** An OpAppDiscoveryController's session. */
public class StandInOpAppDiscoverySession extends IOpAppDiscoverySession.Default {
    final StandInBrowserService service;
    public final OpAppDiscoverySessionParams params;

    StandInOpAppDiscoverySession(StandInBrowserService service, OpAppDiscoverySessionParams params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
