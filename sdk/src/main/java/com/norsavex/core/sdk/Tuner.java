/*
 * Wraps a remote tuner session for one TV input and drives it from the UI thread. init asks the
 * browser's client session factory for an ITunerSession, passing the input id and a host-client
 * stub, and keeps that session's ITunerHost. Each command method then forwards its arguments to
 * that host, and dispose tears the session down. Host events arrive on the stub, move to the UI
 * thread and reach the current TunerClient only while a session exists. A RemoteException from any
 * remote call is handed to Browser.failBrowserProcessGone instead of being thrown to the caller.
 */
package com.norsavex.core.sdk;

import android.media.tv.TvContentRating;
import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Surface;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ITunerHost;
import com.norsavex.core.shared.ITunerHostClient;
import com.norsavex.core.shared.ITunerSession;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TunerSessionParams;

/**
 * Calls must go in the order init, then commands, then dispose. Commands outside that window throw
 * IllegalStateException from ensureInitialized, and init may run again once dispose has cleared
 * the session.
 */
public class Tuner {

    private final String inputId;

    /**
     * Receives forwarded events. It starts as the no-op implementation built in the constructor
     * and is replaced by setTunerClient.
     */
    private TunerClient client;
    private ITunerHost tunerHost;
    /**
     * Non-null only from a successful init until dispose or a failed remote call clears it; every
     * guarded command and every forwarded event is gated on it.
     */
    private ITunerSession session;

    /**
     * Binder stub handed to the host in init. Incoming binder calls run on binder threads, so each
     * method hands its work to ThreadUtils.runOnUiThread and checks session inside that work, so
     * an event handled after dispose is dropped.
     */
    private final ITunerHostClient tunerHostClient = new ITunerHostClient.Stub() {
        public void onChannelChanged(Channel channel, int quietMode, boolean successful, int errorState, Channel replacedChannel) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    // Success and failure go to separate client methods, and errorState is passed
                    // on only in the failure case.
                    if (successful)
                        client.onChannelChanged(channel, quietMode, replacedChannel);
                    else
                        client.onChannelChangeError(channel, quietMode, errorState, replacedChannel);
                }
            });
        }

        public void onTeletextStatusChanged(int teletextStatus) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null)
                    client.onTeletextStatusChanged(teletextStatus);
            });
        }

        public void onPresentFollowingProgramsChanged(Channel channel, Program[] programs) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null)
                    client.onPresentFollowingProgramsChanged(channel, programs);
            });
        }

        public void onParentalRatingChanged(String[] ratings) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    // Ratings cross the binder as flattened strings and are rebuilt one-to-one
                    // with TvContentRating.unflattenFromString, keeping their order. For example,
                    // two strings give a two-element array, and an empty array gives an empty one.
                    TvContentRating[] contentRatings = new TvContentRating[ratings.length];
                    for (int i = 0; i < ratings.length; i++) {
                        contentRatings[i] = TvContentRating.unflattenFromString(ratings[i]);
                    }
                    client.onParentalRatingChanged(contentRatings);
                }
            });
        }

        public void onSignalInfoChanged(int strength, int quality) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null)
                    client.onSignalInfoChanged(strength, quality);
            });
        }

        public void onTracksChanged(TvTrackInfo[] tvTrackInfos, String[] selectedTracksIds) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null)
                    client.onTracksChanged(tvTrackInfos, selectedTracksIds);
            });
        }

        public void onVideoAvailable() {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    client.onVideoAvailable();
                }
            });
        }

        public void onVideoStopped(int reason) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    client.onVideoStopped(reason);
                }
            });
        }

        public void onVideoConnecting(int reason) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    client.onVideoConnecting(reason);
                }
            });
        }

        public void onTunerStateChanged(int tunerState, int tunerError) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null)
                    client.onTunerStateChanged(tunerState, tunerError);
            });
        }

        public void onTimelineEnabled(int operationStatus, String timelineSelector) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    client.onTimelineEnabled(operationStatus, timelineSelector);
                }
            });
        }

        @Override
        public void onPositionObtained(double timeSec, double rate, long timestampUs, double originalTimeSec, String timelineSelector) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    client.onPositionObtained(timeSec, rate, timestampUs, originalTimeSec, timelineSelector);
                }
            });
        }

        @Override
        public void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond, boolean hasUnitsPerSecond, double timelineOffset, boolean hasTimelineOffset, double accuracy, boolean hasAccuracy, String timelineSelector) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    client.onTimelineDetailsObtained(unitsPerTick, hasUnitsPerTick, unitsPerSecond, hasUnitsPerSecond, timelineOffset, hasTimelineOffset, accuracy, hasAccuracy, timelineSelector);
                }
            });
        }
    };

    public Tuner(String inputId) {
        ThreadUtils.assertOnUiThread();

        this.inputId = inputId;

        // All methods of this client are the empty interface defaults, so events that arrive
        // before setTunerClient are discarded instead of reaching a null reference.
        client = new TunerClient() {};
    }

    /**
     * Guard for the command methods. It throws before init and after dispose, because both leave
     * session null.
     */
    private void ensureInitialized() {
        if (session != null)
            return;
        throw new IllegalStateException("Tuner not initialized");
    }

    public void setTunerClient(TunerClient client) {
        ThreadUtils.assertOnUiThread();

        // The new client receives every event handled after this call, whether it is set before or
        // after init.
        this.client = client;
    }

    public void init() {
        ThreadUtils.assertOnUiThread();

        // A second init while a session is live throws in the else branch. After dispose, session
        // is null again, so init builds a fresh session.
        if (session == null) {
            try {
                TunerSessionParams params = new TunerSessionParams();
                params.inputId = inputId;
                // The stub goes to the host so that host events can call back into this Tuner.
                params.tunerHostClient = tunerHostClient;

                session = Browser.getInstance().getClientSessionFactory().createTunerSession(params);

                // A null session from the factory counts as a hard failure. The host is fetched
                // once here and reused by every command.
                if (session != null)
                    tunerHost = session.getTunerHost();
                else
                    throw new RuntimeException("Unable to initialize Tuner");
            } catch (RemoteException e) {
                // session is assigned before getTunerHost, so a RemoteException from either call
                // must clear it here. Otherwise the next init would throw "already initialized"
                // and ensureInitialized would pass while tunerHost is null.
                session = null;
                Browser.getInstance().failBrowserProcessGone(e);
            }
        } else {
            throw new IllegalStateException("Tuner already initialized");
        }
    }

    /**
     * tunerHost is dropped first. session is cleared even when the remote dispose fails, and
     * clearing it silences late host events and pending result receivers.
     */
    public void dispose() {
        ThreadUtils.assertOnUiThread();

        // A second dispose throws here, because the first one left session null.
        ensureInitialized();

        tunerHost = null;
        try {
            session.dispose();
            session = null;
        } catch (RemoteException e) {
            session = null;
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public Bundle getConfiguration() {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            // Returns the host's configuration Bundle, or null when the remote call fails.
            return tunerHost.getConfiguration();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
        return null;
    }

    public void setSurface(Surface surface) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            tunerHost.setSurface(surface);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void setBroadcastRect(int left, int top, int right, int bottom) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            // Coordinates are forwarded unchanged, with no check of their order here.
            tunerHost.setBroadcastRect(left, top, right, bottom);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void tuneToChannel(Channel channel, int quietMode, final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            // The receiver gets a Handler on the UI thread's looper. new Handler() binds to the
            // calling thread, and this method has already asserted that it is the UI thread.
            tunerHost.tuneToChannel(channel, quietMode, new SyncResultReceiver(new Handler()) {
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    // If dispose ran before the result came back, the callback is never invoked.
                    // Only the "success" entry is read and resultCode is ignored; a bundle without
                    // that key reads as false.
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void unbindFromChannel(final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            // Result handling matches tuneToChannel: the value is false when "success" is absent,
            // and there is no call at all after dispose.
            tunerHost.unbindFromChannel(new SyncResultReceiver(new Handler()) {
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void selectTrack(int type, String trackId) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            tunerHost.selectTrack(type, trackId);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void unselectTrack(int type) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            tunerHost.unselectTrack(type);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void unblockSubtitles() {
    	ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            tunerHost.unblockSubtitles();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void blockSubtitles() {
    	ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            tunerHost.blockSubtitles();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }
    
    public void setMediaComponentsPreferences(String[] preferredAudioLanguages, boolean enableAudioDescriptions, boolean enableSubtitles, String[] preferredSubtitlesLanguages, boolean timeShiftSynchronized, boolean enableSpokenSubtitles) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            // All six preferences go to the host in one call, with the arrays passed through as
            // given.
            tunerHost.setMediaComponentsPreferences(preferredAudioLanguages, enableAudioDescriptions, enableSubtitles, preferredSubtitlesLanguages, timeShiftSynchronized, enableSpokenSubtitles);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void setAudioDescriptionsVolume(float audioDescriptionsVolume) {
        try {
            tunerHost.setAudioDescriptionsVolume(audioDescriptionsVolume);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void setDialogueEnhancementLevel(int dialogueEnhancementLevel) {
        try {
            tunerHost.setDialogueEnhancementLevel(dialogueEnhancementLevel);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }
    
    public void dispatchTeletextKeyEvent(KeyEvent keyEvent, final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            // Result handling matches tuneToChannel: the callback gets the "success" flag, and is
            // skipped if the tuner was disposed first.
            tunerHost.dispatchTeletextKeyEvent(keyEvent, new SyncResultReceiver(new Handler()) {
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void setTeletextActive(boolean active, final ValueCallback<Boolean> callback) {
    	ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            // Result handling matches tuneToChannel: the callback gets the "success" flag, and is
            // skipped if the tuner was disposed first.
            tunerHost.setTeletextActive(active, new SyncResultReceiver(new Handler()) {
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
  }
    
    public void setVolume(float volume) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            tunerHost.setVolume(volume);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void enableTimeline(String timelineSelector) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            // Nothing is returned here. Any answer from the host can come back only through the
            // tunerHostClient callbacks, such as onTimelineEnabled.
            tunerHost.enableTimeline(timelineSelector);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void disableTimeline(String timelineSelector) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            tunerHost.disableTimeline(timelineSelector);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void getTimelineDetails(String timelineSelector) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            // The method returns nothing. Details can reach the caller only through the
            // tunerHostClient callbacks, such as onTimelineDetailsObtained.
            tunerHost.getTimelineDetails(timelineSelector);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }
    
    public void createPrivateTrack(TvTrackInfo privateTrack) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            // The track is forwarded as given, and this class keeps no local list of private
            // tracks.
            tunerHost.createPrivateTrack(privateTrack);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void removePrivateTracks(String[] privateTrackIds) {
        ThreadUtils.assertOnUiThread();

        ensureInitialized();
        try {
            tunerHost.removePrivateTracks(privateTrackIds);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

}
