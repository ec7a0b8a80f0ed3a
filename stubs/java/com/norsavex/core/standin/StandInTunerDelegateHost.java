package com.norsavex.core.standin;

import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.ITunerDelegate;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.ITunerTrackerHostClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the browser engine's tuner delegate host, the engine's side of an app's
 * TunerDelegate: applies its reports to the service's state and tells the trackers. Host requests
 * that only forward (selectTrack, stop, ...) are played by calling {@link #delegate}, the app's
 * stub, as the engine would.
 */
public class StandInTunerDelegateHost extends ITunerDelegateHost.Default {
    final StandInBrowserService service;
    public final ITunerDelegate delegate;
    /** Names of the reports received, in order. */
    public final List<String> reports = new ArrayList<>();
    public int enabledFeatures;
    public boolean supportsPidFilters;
    public boolean primary;
    /** The last channel list diff, as the delegate sent it. */
    public Bundle lastDiff;
    public Channel channel;
    public int tunerState;
    public int tunerError;
    public boolean videoAvailable;
    public List<TvTrackInfo> privateTracks;
    public List<String> selectedTrackIds;
    /** The track the delegate reported selected, per type. */
    public final Map<Integer, String> selectedTrack = new HashMap<>();
    /** Per timeline selector: the status, the last position and the details reported. */
    public final Map<String, Integer> timelineStatus = new HashMap<>();
    public final Map<String, List<Object>> timelinePosition = new HashMap<>();
    public final Map<String, List<Object>> timelineDetails = new HashMap<>();
    /** The read end of the descriptor the delegate writes PID filter data into. */
    public ParcelFileDescriptor pidData;
    private final ChunkedTransactionHelper chunks = new ChunkedTransactionHelper();

    StandInTunerDelegateHost(StandInBrowserService service, ITunerDelegate delegate) {
        this.service = service;
        this.delegate = delegate;
    }

    /** Plays the engine asking the delegate to tune to a channel by its ccid. */
    public void setChannel(String ccid, int quietMode) throws RemoteException {
        delegate.setChannel(ccid, quietMode);
    }

    /** Plays the engine starting a PID filter: hands the delegate a pipe first, once. */
    public void startPidFilter(int pid) throws IOException, RemoteException {
        if (pidData == null) {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            pidData = pipe[0];
            delegate.setPidFilterDataFd(pipe[1]);
        }
        delegate.startPidFilter(pid);
    }

    @Override
    public void activateDelegate(int enabledFeatures, boolean supportsPidFilters,
                                 boolean asPrimary) {
        reports.add("activateDelegate");
        this.enabledFeatures = enabledFeatures;
        this.supportsPidFilters = supportsPidFilters;
        primary = asPrimary;
    }

    /**
     * Applies a diff: indices removed from the old list, then channels inserted at their indices
     * in the new one, both ascending. A diff that removes nothing by index (null) carries the
     * delegate's whole list, as on its first report or when it is activated again.
     */
    @Override
    public void onChannelListChanged(ChunkedTransactionData data) throws RemoteException {
        Bundle diff = chunks.receiveBundleChunk(data);
        if (diff == null) return;
        reports.add("onChannelListChanged");
        lastDiff = diff;
        List<Integer> removed = diff.getIntegerArrayList("removedChannelsIndices");
        List<Integer> added = diff.getIntegerArrayList("newChannelsIndices");
        ArrayList<Channel> channels = diff.getParcelableArrayList("newChannels");
        if (removed == null) {
            service.channels.clear();
        } else {
            for (int i = removed.size() - 1; i >= 0; i--)
                service.channels.remove((int) removed.get(i));
        }
        for (int i = 0; added != null && i < added.size(); i++)
            service.channels.add(added.get(i), channels.get(i));
        for (Object s : service.sessions) {
            if (s instanceof StandInTunerTrackerSession)
                ((StandInTunerTrackerSession) s).channelsChanged();
            if (s instanceof StandInTvMetadataTrackerSession)
                ((StandInTvMetadataTrackerSession) s).channelsChanged();
        }
    }

    private List<ITunerTrackerHostClient> trackers() {
        List<ITunerTrackerHostClient> clients = new ArrayList<>();
        for (Object s : service.sessions)
            if (s instanceof StandInTunerTrackerSession)
                clients.add(((StandInTunerTrackerSession) s).client);
        return clients;
    }

    @Override
    public void onChannelChanged(Channel channel) throws RemoteException {
        reports.add("onChannelChanged");
        this.channel = channel;
        for (ITunerTrackerHostClient c : trackers())
            c.onChannelChanged(channel);
    }

    @Override
    public void onChannelChangeError(Channel channel, int errorState) throws RemoteException {
        reports.add("onChannelChangeError");
        for (ITunerTrackerHostClient c : trackers())
            c.onChannelChangedError(channel, errorState);
    }

    @Override
    public void onTunerStateChanged(int state, int error) throws RemoteException {
        reports.add("onTunerStateChanged");
        tunerState = state;
        tunerError = error;
        for (ITunerTrackerHostClient c : trackers())
            c.onTunerStateChanged(state, error);
    }

    @Override
    public void onVideoAvailable() {
        reports.add("onVideoAvailable");
        videoAvailable = true;
    }

    @Override
    public void onVideoUnavailable(int reason) {
        reports.add("onVideoUnavailable");
        videoAvailable = false;
    }

    @Override
    public void onTracksChanged(List<TvTrackInfo> privateTracks, List<String> selectedTrackIds) {
        reports.add("onTracksChanged");
        this.privateTracks = privateTracks;
        this.selectedTrackIds = selectedTrackIds;
    }

    @Override
    public void onTrackSelected(int type, String trackId) {
        reports.add("onTrackSelected");
        selectedTrack.put(type, trackId);
    }

    @Override
    public void onTimelineEnabled(int status, String selector) {
        reports.add("onTimelineEnabled");
        timelineStatus.put(selector, status);
    }

    @Override
    public void onPositionObtained(double timeSec, double rate, long timestampUs,
                                   double originalTimeSec, String selector) {
        reports.add("onPositionObtained");
        timelinePosition.put(selector, List.of(timeSec, rate, timestampUs, originalTimeSec));
    }

    @Override
    public void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick,
            long unitsPerSecond, boolean hasUnitsPerSecond, double timelineOffset,
            boolean hasTimelineOffset, double accuracy, boolean hasAccuracy, String selector) {
        reports.add("onTimelineDetailsObtained");
        timelineDetails.put(selector, List.of(unitsPerTick, hasUnitsPerTick, unitsPerSecond,
                hasUnitsPerSecond, timelineOffset, hasTimelineOffset, accuracy, hasAccuracy));
    }
}
