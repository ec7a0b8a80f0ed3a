/*
 * Declares the callbacks through which TvMetadataTracker hands channel, program and EIT table
 * updates to the app. Every method has a default, so an implementer overrides only what it needs,
 * and only onProgramsChanged does work by default: it acknowledges the update at once.
 */
package com.norsavex.core.sdk;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.EitTableVersion;
import com.norsavex.core.shared.Program;

import java.util.List;

public interface TvMetadataTrackerClient {
    default void onChannelsChanged(Channel[] channels) {
    }

    /**
     * An override must call callback.onUpdateCompleted itself, or the host is never told the
     * update was handled.
     */
    default void onProgramsChanged(Channel channel, Program[] programs, long startTimeFromInSeconds, long startTimeToInSeconds, int[] completedTables, EpgUpdatedCallback callback) {
        callback.onUpdateCompleted(channel.getCcid());
    }

    default void onProgramChanged(Channel channel, Program program) {
    }

    default void onPresentFollowingProgramsChanged(Channel channel, Program[] programs) {
    }

    default void onPresentProgramsChanged(Program[] programs, long queryTimestampSeconds) {
    }

    default void onEitTablesVersionsUpdated(String ccid, List<EitTableVersion> eitTableVersions) {
    }
}
