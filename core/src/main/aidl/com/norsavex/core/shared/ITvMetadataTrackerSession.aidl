package com.norsavex.core.shared;

import com.norsavex.core.shared.ITvMetadataTrackerHost;

/** One metadata tracker session, disposed as a whole. */
interface ITvMetadataTrackerSession {
    void dispose();
    ITvMetadataTrackerHost getTvMetadataTrackerHost();
}
