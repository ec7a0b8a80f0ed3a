package com.norsavex.core.standin;

import com.norsavex.core.shared.IBroadcastResourceHostClient;
import com.norsavex.core.shared.IBroadcastResourceSession;

/** A BroadcastResource's session. */
public class StandInBroadcastResourceSession extends IBroadcastResourceSession.Default {
    final StandInBrowserService service;
    public final IBroadcastResourceHostClient client;

    StandInBroadcastResourceSession(StandInBrowserService service, IBroadcastResourceHostClient client) {
        this.service = service;
        this.client = client;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
