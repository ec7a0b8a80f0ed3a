/*
 * Receives the tuner tracker events that TunerTracker delivers on the UI thread; each method has
 * an empty default, so implementers override only the events they need.
 */
package com.norsavex.core.sdk;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * Callback which gets tuner tracker events
 */
@UnstableApi
public interface TunerTrackerClient {

    default void onChannelsChanged(Channel[] channels) {}
    default void onChannelChanged(Channel channel) {}
    default void onChannelChangeError(Channel channel, int errorState) {}
    default void onTunerStateChanged(int tunerState, int tunerError) {}

}
