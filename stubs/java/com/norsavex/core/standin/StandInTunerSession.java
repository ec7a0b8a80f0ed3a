package com.norsavex.core.standin;

import com.norsavex.core.shared.ITunerSession;
import com.norsavex.core.shared.TunerSessionParams;

/** A Tuner's session. */
public class StandInTunerSession extends ITunerSession.Default {
    final StandInBrowserService service;
    public final TunerSessionParams params;

    StandInTunerSession(StandInBrowserService service, TunerSessionParams params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
