package com.norsavex.core.standin;

import static com.norsavex.core.standin.StandInTunerTrackerSession.replyTo;
import static com.norsavex.core.standin.StandInTunerTrackerSession.sendChannels;

import android.os.Bundle;
import android.os.RemoteException;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.EitTableVersion;
import com.norsavex.core.shared.ITvMetadataTrackerHost;
import com.norsavex.core.shared.ITvMetadataTrackerHostClient;
import com.norsavex.core.shared.ITvMetadataTrackerSession;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.SyncResultReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the browser engine's session behind a TvMetadataTracker: channels from the service,
 * programs and EIT as played.
 */
public class StandInTvMetadataTrackerSession extends ITvMetadataTrackerSession.Default {
    final StandInBrowserService service;
    public final ITvMetadataTrackerHostClient client;
    /** EIT table versions the app says it has exported, by ccid. */
    public final Map<String, List<EitTableVersion>> exported = new HashMap<>();
    /** Ccids whose EPG update the app acknowledged, in order. */
    public final List<String> epgUpdated = new ArrayList<>();

    private final ITvMetadataTrackerHost host = new ITvMetadataTrackerHost.Default() {
        @Override
        public void getChannels(SyncResultReceiver resultReceiver) throws RemoteException {
            sendChannels(service.channels, false, replyTo(resultReceiver));
        }

        @Override
        public void setExportedTableIdVersionState(String[] ccids, int[] tableIds, int[] versions,
                                                   long[] startTimes, long[] endTimes) {
            for (int i = 0; i < ccids.length; i++) {
                exported.computeIfAbsent(ccids[i], c -> new ArrayList<>()).add(
                        new EitTableVersion(tableIds[i], versions[i], startTimes[i], endTimes[i]));
            }
        }

        @Override
        public void notifyOnEpgUpdated(String ccid) {
            epgUpdated.add(ccid);
        }
    };

    StandInTvMetadataTrackerSession(StandInBrowserService service,
                                    ITvMetadataTrackerHostClient client) {
        this.service = service;
        this.client = client;
    }

    void channelsChanged() throws RemoteException {
        sendChannels(service.channels, true, client::onChannelsChanged);
    }

    /**
     * Plays the EIT giving programs of a known channel: sent in chunks with the channel, over the
     * span of their start times.
     */
    public void playPrograms(String ccid, int[] completedTables, Program... programs)
            throws RemoteException {
        Bundle bundle = new Bundle();
        for (Channel c : service.channels) {
            if (c.getCcid().equals(ccid)) bundle.putParcelable("channel", c);
        }
        bundle.putParcelableArray("programs", programs);
        long from = Arrays.stream(programs).mapToLong(Program::getStartTime).min().orElse(0);
        long to = Arrays.stream(programs).mapToLong(Program::getStartTime).max().orElse(0);
        ChunkedTransactionHelper.sendBundle(bundle,
                data -> client.onProgramsChanged(data, from, to, completedTables));
    }

    /** Plays new EIT table versions of a channel, sent as parallel arrays. */
    public void playEitVersions(String ccid, EitTableVersion... versions) throws RemoteException {
        int n = versions.length;
        int[] ids = new int[n], numbers = new int[n];
        long[] starts = new long[n], ends = new long[n];
        for (int i = 0; i < n; i++) {
            ids[i] = versions[i].getTableId();
            numbers[i] = versions[i].getVersion();
            starts[i] = versions[i].getMinStartTime();
            ends[i] = versions[i].getMaxEndTime();
        }
        client.onEitTablesVersionsUpdated(ccid, ids, numbers, starts, ends);
    }

    @Override
    public ITvMetadataTrackerHost getTvMetadataTrackerHost() throws RemoteException {
        service.checkAlive();
        return host;
    }

    @Override
    public void dispose() throws RemoteException {
        service.checkAlive();
        service.closed(this);
    }
}
