package com.norsavex.core.standin;

import android.os.Bundle;
import android.os.RemoteException;

import com.norsavex.core.shared.IBrowserChannelScannerHost;
import com.norsavex.core.shared.IBrowserChannelScannerHostClient;
import com.norsavex.core.shared.IBrowserChannelScannerSession;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TargetRegion;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the browser engine's session behind a BrowserChannelScanner: a scan finds the
 * service's channels; the MDS URL is played through {@link #client}.
 */
public class StandInChannelScannerSession extends IBrowserChannelScannerSession.Default {
    final StandInBrowserService service;
    public final IBrowserChannelScannerHostClient client;
    /** The target regions the broadcast names, by the language of their names. */
    public final Map<String, TargetRegion[]> regions = new HashMap<>();
    public String scanType;
    public TargetRegion targetRegion;

    private final IBrowserChannelScannerHost host = new IBrowserChannelScannerHost.Default() {
        /** Reports progress once per channel found, then completion. */
        @Override
        public void startAutoScan(String broadcastSystemType) throws RemoteException {
            scanType = broadcastSystemType;
            client.onChannelScanStarted();
            int found = service.channels.size();
            for (int i = 1; i <= found; i++)
                client.onChannelScanProgressChanged(i * 100 / found, i);
            client.onChannelScanCompleted();
        }

        @Override
        public void getAvailableTargetRegions(String languageCode, SyncResultReceiver receiver) {
            Bundle result = new Bundle();
            result.putParcelableArray("regions",
                    regions.getOrDefault(languageCode, new TargetRegion[0]));
            receiver.send(0, result);
        }

        @Override
        public void setTargetRegion(TargetRegion region) {
            targetRegion = region;
        }
    };

    StandInChannelScannerSession(StandInBrowserService service,
                                 IBrowserChannelScannerHostClient client) {
        this.service = service;
        this.client = client;
    }

    @Override
    public IBrowserChannelScannerHost getBrowserChannelScannerHost() {
        return host;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
