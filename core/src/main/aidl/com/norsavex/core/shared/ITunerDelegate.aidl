package com.norsavex.core.shared;

import android.graphics.Rect;
import android.media.tv.TvTrackInfo;
import android.os.ParcelFileDescriptor;

/**
 * Commands the browser sends to the app's TunerDelegate, through TunerDelegateClient. PID filter
 * data goes back through the descriptor given in setPidFilterDataFd.
 */
interface ITunerDelegate {
    void switchChannelByOffset(int offset);
    void setChannel(String ccid, int quietMode);
    void setChannelByDsd(in byte[] dsd, int serviceId);
    void setChannelByTriplet(String broadcastSystemType, int originalNetworkId, int transportStreamId, int serviceId);
    void selectTrack(int type, String trackId);
    void createPrivateTrack(in TvTrackInfo tvTrackInfo);
    void removePrivateTracks(in List<String> tvTrackIds);
    void setVideoWindow(in Rect rect);
    void videoBroadcastObjectReleased();
    void setVisibility(boolean visibility);
    void stop();
    void setPidFilterDataFd(in ParcelFileDescriptor fd);
    void startPidFilter(int pid);
    void stopPidFilter(int pid);
    void enableTimeline(String selector);
    void disableTimeline(String selector);
    void getTimelineDetails(String selector);
}
