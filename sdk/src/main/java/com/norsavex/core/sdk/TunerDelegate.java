/*
 * Interface of tuner operations in which every method has a do-nothing default, so an implementer
 * overrides only what it supports. Clients can be set, added or removed. Channels can be selected
 * by offset, ccid, DSD bytes or triplet. Tracks, the video window, PID filters and timelines can
 * also be managed.
 */
package com.norsavex.core.sdk;

import android.graphics.Rect;
import android.media.tv.TvTrackInfo;

import java.util.List;

public interface TunerDelegate {

    default void setClient(TunerDelegateClient client) {}
    default void addClient(TunerDelegateClient client) {}
    default void removeClient(TunerDelegateClient client) {}

    default void switchChannelByOffset(int offset) {}
    default void setChannel(String ccid) {}
    /**
     * By default quietMode is dropped and the call falls back to setChannel(ccid).
     */
    default void setChannel(String ccid, int quietMode) {
        setChannel(ccid);
    }
    default void setChannelByDsd(byte[] dsd, int serviceId) {}
    default void setChannelByTriplet(String broadcastSystemType, int originalNetworkId, int transportStreamId, int serviceId) {}
    default void selectTrack(int type, String trackId) {}
    default void createPrivateTrack(TvTrackInfo tvTrack) {}
    default void removePrivateTracks(List<String> tvTrackIds) {}
    default void setVideoWindow(Rect rect) {}
    default void videoBroadcastObjectReleased() {}
    default void setVisibility(boolean visible) {}
    default void stop() {}
    /**
     * Returns false unless overridden, so by default PID filters are reported as unsupported.
     */
    default boolean supportsPidFilters() { return false; }
    default void startPidFilter(int pid) {}
    default void stopPidFilter(int pid) {}
    default void enableTimeline(String timelineSelector) {}
    default void disableTimeline(String timelineSelector) {}
    default void getTimelineDetails(String timelineSelector) {}
}
