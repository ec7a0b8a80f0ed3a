package com.norsavex.core.standin;

import com.norsavex.core.shared.IWindowlessTunerDelegateSession;
import com.norsavex.core.shared.WindowlessTunerDelegateSessionParams;

/** PrimaryTunerDelegate's windowless session: a tuner delegate host without a view. */
public class StandInWindowlessTunerDelegateSession extends IWindowlessTunerDelegateSession.Default {
    final StandInBrowserService service;
    public final WindowlessTunerDelegateSessionParams params;
    public final StandInTunerDelegateHost tunerDelegateHost;

    StandInWindowlessTunerDelegateSession(StandInBrowserService service, WindowlessTunerDelegateSessionParams params) {
        this.service = service;
        this.params = params;
        tunerDelegateHost = new StandInTunerDelegateHost(service, params.tunerDelegateClient);
    }

    @Override
    public com.norsavex.core.shared.ITunerDelegateHost getTunerDelegateHost() {
        return tunerDelegateHost;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
