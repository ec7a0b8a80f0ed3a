/*
 * Holds a StandInTunerDelegateHost built from the params' client; dispose reports back to the
 * owning service.
 */
package com.norsavex.core.standin;

import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IWindowlessTunerDelegateSession;
import com.norsavex.core.shared.WindowlessTunerDelegateSessionParams;

/**
 * Stand-in for the browser engine's windowless session behind PrimaryTunerDelegate: a tuner
 * delegate host without a view.
 */
public class StandInWindowlessTunerDelegateSession extends IWindowlessTunerDelegateSession.Default {
    final StandInBrowserService service;
    public final StandInTunerDelegateHost tunerDelegateHost;

    StandInWindowlessTunerDelegateSession(StandInBrowserService service,
                                          WindowlessTunerDelegateSessionParams params) {
        this.service = service;
        tunerDelegateHost = new StandInTunerDelegateHost(service, params.tunerDelegateClient);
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
