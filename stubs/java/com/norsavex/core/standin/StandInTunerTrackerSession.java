package com.norsavex.core.standin;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.ITunerTrackerHost;
import com.norsavex.core.shared.ITunerTrackerHostClient;
import com.norsavex.core.shared.ITunerTrackerSession;
import com.norsavex.core.shared.SyncResultReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the browser engine's session behind a TunerTracker: answers from the service's
 * channel list and hears of its changes and of the tuner's from the tuner delegate hosts.
 */
public class StandInTunerTrackerSession extends ITunerTrackerSession.Default {
    final StandInBrowserService service;
    public final ITunerTrackerHostClient client;

    private final ITunerTrackerHost host = new ITunerTrackerHost.Default() {
        @Override
        public void getChannels(SyncResultReceiver resultReceiver) throws RemoteException {
            sendChannels(service.channels, false, replyTo(resultReceiver));
        }
    };

    StandInTunerTrackerSession(StandInBrowserService service, ITunerTrackerHostClient client) {
        this.service = service;
        this.client = client;
    }

    /**
     * Sends a channel list in chunks, under "channels" as an array or as a list, as the reading
     * side expects.
     */
    static void sendChannels(List<Channel> channels, boolean asArray,
                             ChunkedTransactionHelper.Sender sender) throws RemoteException {
        Bundle bundle = new Bundle();
        if (asArray) bundle.putParcelableArray("channels", channels.toArray(new Channel[0]));
        else bundle.putParcelableArrayList("channels", new ArrayList<>(channels));
        ChunkedTransactionHelper.sendBundle(bundle, sender);
    }

    /** Answers a receiver with one result per chunk, each under "data". */
    static ChunkedTransactionHelper.Sender replyTo(ResultReceiver receiver) {
        return data -> {
            Bundle result = new Bundle();
            result.putParcelable("data", data);
            receiver.send(0, result);
        };
    }

    void channelsChanged() throws RemoteException {
        sendChannels(service.channels, true, client::onChannelsChanged);
    }

    @Override
    public ITunerTrackerHost getTunerTrackerHost() {
        return host;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
