package com.norsavex.core.shared;

import com.norsavex.core.shared.SyncResultReceiver;

/**
 * Queries and reports of TvMetadataTracker. getChannels answers in chunks, each a Bundle whose
 * "data" is a ChunkedTransactionData; the joined Bundle holds the "channels" list.
 */
interface ITvMetadataTrackerHost {
    void getChannels(in SyncResultReceiver resultReceiver);
    void setExportedTableIdVersionState(in String[] ccids, in int[] tableIds, in int[] tableVersions, in long[] startTimes, in long[] endTimes);
    void notifyOnEpgUpdated(String ccid);
}
