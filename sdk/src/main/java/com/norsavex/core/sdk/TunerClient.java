/*
 * Callback interface for tuner events delivered by Tuner. Every method has an empty default, so an
 * implementer overrides only the events it cares about. Tuner calls these methods on the UI
 * thread, and only while its session exists. Channel changes are split into a success method and
 * an error method. Parental ratings arrive already converted to TvContentRating objects.
 */
package com.norsavex.core.sdk;

import android.media.tv.TvContentRating;
import android.media.tv.TvTrackInfo;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.Program;

public interface TunerClient {

    default void onChannelChanged(Channel channel, int quietMode, Channel replacedChannel) {}
    default void onChannelChangeError(Channel channel, int quietMode, int errorState, Channel replacedChannel) {}
    default void onTeletextStatusChanged(int teletextStatus) {}
    default void onPresentFollowingProgramsChanged(Channel channel, Program[] programs) {}
    default void onParentalRatingChanged(TvContentRating[] ratings) {}
    default void onSignalInfoChanged(int strength, int quality) {}
    default void onTracksChanged(TvTrackInfo[] tvTrackInfos, String[] selectedTracksIds) {}
    default void onVideoAvailable() {}
    default void onVideoStopped(int reason) {}
    default void onVideoConnecting(int reason) {}
    default void onTunerStateChanged(int tunerState, int tunerError) {}
    default void onTimelineEnabled(int operationStatus, String timelineSelector) {}
    default void onPositionObtained(double timeSec, double rate, long timestampUs, double originalTimeSec, String timelineSelector) {}
    default void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond, boolean hasUnitsPerSecond, double timelineOffset, boolean hasTimelineOffset, double accuracy, boolean hasAccuracy, String timelineSelector) {}
}
