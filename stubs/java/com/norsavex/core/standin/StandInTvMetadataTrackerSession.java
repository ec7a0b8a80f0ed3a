package com.norsavex.core.standin;

import com.norsavex.core.shared.ITvMetadataTrackerHostClient;
import com.norsavex.core.shared.ITvMetadataTrackerSession;

/** A TvMetadataTracker's session. */
public class StandInTvMetadataTrackerSession extends ITvMetadataTrackerSession.Default {
    final StandInBrowserService service;
    public final ITvMetadataTrackerHostClient client;

    StandInTvMetadataTrackerSession(StandInBrowserService service, ITvMetadataTrackerHostClient client) {
        this.service = service;
        this.client = client;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
