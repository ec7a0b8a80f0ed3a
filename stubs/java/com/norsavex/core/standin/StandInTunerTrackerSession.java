package com.norsavex.core.standin;

import com.norsavex.core.shared.ITunerTrackerHostClient;
import com.norsavex.core.shared.ITunerTrackerSession;

/** A TunerTracker's session. */
public class StandInTunerTrackerSession extends ITunerTrackerSession.Default {
    final StandInBrowserService service;
    public final ITunerTrackerHostClient client;

    StandInTunerTrackerSession(StandInBrowserService service, ITunerTrackerHostClient client) {
        this.service = service;
        this.client = client;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
