package com.norsavex.core.shared;

import android.media.tv.TvTrackInfo;
import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionData;

/**
 * State the app's TunerDelegate reports to the browser. Channel list changes arrive as chunks of
 * a Bundle with "removedChannelsIndices", "newChannels" and "newChannelsIndices".
 */
interface ITunerDelegateHost {
    void activateDelegate(int enabledFeatures, boolean supportsPidFilters, boolean asPrimaryTunerDelegate);
    void onChannelListChanged(in ChunkedTransactionData data);
    void onChannelChanged(in Channel channel);
    void onChannelChangeError(in Channel channel, int errorState);
    void onTunerStateChanged(int state, int error);
    void onVideoAvailable();
    void onVideoUnavailable(int reason);
    void onTracksChanged(in List<TvTrackInfo> privateTracks, in List<String> selectedTrackIds);
    void onTrackSelected(int type, String trackId);
    void onTimelineEnabled(int status, String selector);
    void onPositionObtained(double timeSec, double rate, long timestampUs, double originalTimeSec, String selector);
    void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond, boolean hasUnitsPerSecond, double timelineOffset, boolean hasTimelineOffset, double accuracy, boolean hasAccuracy, String selector);
}
