package com.norsavex.core.standin;

import static com.norsavex.core.standin.StandInBrowserService.answerSuccess;

import android.graphics.Rect;
import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Surface;

import com.norsavex.core.sdk.TunerDelegateClient;
import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ITunerHost;
import com.norsavex.core.shared.ITunerHostClient;
import com.norsavex.core.shared.ITunerSession;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TunerSessionParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the browser engine's session behind a Tuner: tunes to the service's channels and
 * answers from what was set.
 */
public class StandInTunerSession extends ITunerSession.Default {
    /** OIPF's channel change error state for a channel the tuner does not know. */
    private static final int UNKNOWN_CHANNEL = 5;

    final StandInBrowserService service;
    public final ITunerHostClient client;
    /** What was set on the tuner; getConfiguration answers a copy. */
    private final Bundle state = new Bundle();
    private Channel channel;
    private final List<TvTrackInfo> tracks = new ArrayList<>();
    private final Map<Integer, String> selected = new HashMap<>();
    private final Set<String> timelines = new HashSet<>();

    StandInTunerSession(StandInBrowserService service, TunerSessionParams params) {
        this.service = service;
        client = params.tunerHostClient;
        state.putString("inputId", params.inputId);
    }

    /**
     * Plays a DVB parental rating descriptor's ratings: rating r means a minimum age of r + 3,
     * sent flattened as TvContentRating strings.
     */
    public void playParentalRating(int... dvbRatings) throws RemoteException {
        String[] ratings = new String[dvbRatings.length];
        for (int i = 0; i < ratings.length; i++)
            ratings[i] = "com.android.tv/DVB/DVB_" + (dvbRatings[i] + 3);
        client.onParentalRatingChanged(ratings);
    }

    private void tracksChanged() throws RemoteException {
        client.onTracksChanged(tracks.toArray(new TvTrackInfo[0]),
                selected.values().toArray(new String[0]));
    }

    private final ITunerHost host = new ITunerHost.Default() {
        @Override
        public Bundle getConfiguration() {
            return new Bundle(state);
        }

        @Override
        public void setSurface(Surface surface) {
            state.putParcelable("surface", surface);
        }

        @Override
        public void setBroadcastRect(int left, int top, int right, int bottom) {
            state.putParcelable("broadcastRect", new Rect(left, top, right, bottom));
        }

        /** A channel of the service's list tunes; any other fails as unknown. */
        @Override
        public void tuneToChannel(Channel requested, int quietMode, SyncResultReceiver receiver)
                throws RemoteException {
            boolean known = service.channels.contains(requested);
            answerSuccess(receiver, known);
            client.onChannelChanged(requested, quietMode, known, known ? 0 : UNKNOWN_CHANNEL,
                    channel);
            if (known) {
                channel = requested;
                state.putString("ccid", requested.getCcid());
            }
        }

        @Override
        public void unbindFromChannel(SyncResultReceiver receiver) {
            answerSuccess(receiver, channel != null);
            channel = null;
            state.remove("ccid");
        }

        @Override
        public void selectTrack(int type, String trackId) throws RemoteException {
            for (TvTrackInfo t : tracks) {
                if (t.getType() == type && t.getId().equals(trackId)) {
                    selected.put(type, trackId);
                    tracksChanged();
                }
            }
        }

        @Override
        public void unselectTrack(int type) throws RemoteException {
            if (selected.remove(type) != null) tracksChanged();
        }

        @Override
        public void createPrivateTrack(TvTrackInfo privateTrack) throws RemoteException {
            tracks.add(privateTrack);
            tracksChanged();
        }

        @Override
        public void removePrivateTracks(String[] privateTrackIds) throws RemoteException {
            List<String> ids = Arrays.asList(privateTrackIds);
            tracks.removeIf(t -> ids.contains(t.getId()));
            selected.values().removeIf(ids::contains);
            tracksChanged();
        }

        @Override
        public void unblockSubtitles() {
            state.putBoolean("subtitlesBlocked", false);
        }

        @Override
        public void blockSubtitles() {
            state.putBoolean("subtitlesBlocked", true);
        }

        @Override
        public void setMediaComponentsPreferences(String[] audioLanguages, boolean audioDescriptions,
                boolean subtitles, String[] subtitlesLanguages, boolean timeShiftSynchronized,
                boolean spokenSubtitles) {
            state.putStringArray("preferredAudioLanguages", audioLanguages);
            state.putBoolean("enableAudioDescriptions", audioDescriptions);
            state.putBoolean("enableSubtitles", subtitles);
            state.putStringArray("preferredSubtitlesLanguages", subtitlesLanguages);
            state.putBoolean("timeShiftSynchronized", timeShiftSynchronized);
            state.putBoolean("enableSpokenSubtitles", spokenSubtitles);
        }

        @Override
        public void setAudioDescriptionsVolume(float volume) {
            state.putFloat("audioDescriptionsVolume", volume);
        }

        @Override
        public void setDialogueEnhancementLevel(int level) {
            state.putInt("dialogueEnhancementLevel", level);
        }

        @Override
        public void setVolume(float volume) {
            state.putFloat("volume", volume);
        }

        /** Teletext opens only over a tuned channel. */
        @Override
        public void setTeletextActive(boolean active, SyncResultReceiver receiver)
                throws RemoteException {
            boolean success = channel != null || !active;
            if (success) {
                state.putBoolean("teletextActive", active);
                client.onTeletextStatusChanged(active ? 1 : 0);
            }
            answerSuccess(receiver, success);
        }

        /** Teletext consumes keys only while it is active. */
        @Override
        public void dispatchTeletextKeyEvent(KeyEvent keyEvent, SyncResultReceiver receiver) {
            answerSuccess(receiver, state.getBoolean("teletextActive"));
        }

        /** Enabling a timeline already enabled is an error. */
        @Override
        public void enableTimeline(String selector) throws RemoteException {
            client.onTimelineEnabled(timelines.add(selector)
                    ? TunerDelegateClient.TIMELINE_OPERATION_STATUS_OK
                    : TunerDelegateClient.TIMELINE_OPERATION_STATUS_ERROR, selector);
        }

        @Override
        public void disableTimeline(String selector) {
            timelines.remove(selector);
        }

        /**
         * An enabled timeline's details: one unit a tick, and for the PTS timeline its 90 kHz
         * rate. A selector not enabled gets no details, the answer for an error.
         */
        @Override
        public void getTimelineDetails(String selector) throws RemoteException {
            boolean enabled = timelines.contains(selector);
            client.onTimelineDetailsObtained(1, enabled, 90000,
                    enabled && selector.endsWith(":pts"), 0, false, 0, false, selector);
        }
    };

    @Override
    public ITunerHost getTunerHost() {
        return host;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
