package com.norsavex.core.shared;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.Program;

/**
 * Metadata events the host pushes to TvMetadataTracker. Channel and program lists come in chunks
 * of a Bundle ("channels"; "programs" and "channel"); the EIT arrays are parallel.
 */
interface ITvMetadataTrackerHostClient {
    void onChannelsChanged(in ChunkedTransactionData chunkData);
    void onProgramsChanged(in ChunkedTransactionData chunkData, long startTimeFromInSeconds, long startTimeToInSeconds, in int[] completedTables);
    void onProgramChanged(in Channel channel, in Program program);
    void onPresentFollowingProgramsChanged(in Channel channel, in Program[] programs);
    void onPresentProgramsChanged(in Program[] programs, long queryTimestampSeconds);
    void onEitTablesVersionsUpdated(String ccid, in int[] tablesIds, in int[] versions, in long[] startTimesInSeconds, in long[] endTimesInSeconds);
}
