package com.norsavex.core.shared;

import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Surface;
import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.SyncResultReceiver;

/** Tuner commands from Tuner. Requests with a receiver answer with the "success" boolean. */
interface ITunerHost {
    Bundle getConfiguration();
    void setSurface(in Surface surface);
    void setBroadcastRect(int left, int top, int right, int bottom);
    void tuneToChannel(in Channel channel, int quietMode, in SyncResultReceiver resultReceiver);
    void unbindFromChannel(in SyncResultReceiver resultReceiver);
    void selectTrack(int type, String trackId);
    void unselectTrack(int type);
    void unblockSubtitles();
    void blockSubtitles();
    void setMediaComponentsPreferences(in String[] preferredAudioLanguages, boolean enableAudioDescriptions, boolean enableSubtitles, in String[] preferredSubtitlesLanguages, boolean timeShiftSynchronized, boolean enableSpokenSubtitles);
    void setAudioDescriptionsVolume(float audioDescriptionsVolume);
    void setDialogueEnhancementLevel(int dialogueEnhancementLevel);
    void dispatchTeletextKeyEvent(in KeyEvent keyEvent, in SyncResultReceiver resultReceiver);
    void setTeletextActive(boolean active, in SyncResultReceiver resultReceiver);
    void setVolume(float volume);
    void enableTimeline(String timelineSelector);
    void disableTimeline(String timelineSelector);
    void getTimelineDetails(String timelineSelector);
    void createPrivateTrack(in TvTrackInfo privateTrack);
    void removePrivateTracks(in String[] privateTrackIds);
}
