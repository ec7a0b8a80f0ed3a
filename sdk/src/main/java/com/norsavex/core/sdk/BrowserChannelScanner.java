/*
 * Wraps one channel-scanner session in the browser service. init asks Browser's client session
 * factory for a session, passing hostClient for events, and takes the session's host for commands.
 * Scan control and target-region calls go to that host, channel lists come from a lazily created
 * TvMetadataTracker, and the MDS URL the service reports is cached so getMdsUrl can answer at once
 * or queue its receiver. A non-null session serves as the initialized flag between init and
 * dispose, and service events are dropped while it is null.
 */
package com.norsavex.core.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.IBrowserChannelScannerHost;
import com.norsavex.core.shared.IBrowserChannelScannerHostClient;
import com.norsavex.core.shared.IBrowserChannelScannerSession;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TargetRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowserChannelScanner {

    private IBrowserChannelScannerSession session;
    private IBrowserChannelScannerHost host;
    private BrowserChannelScannerClient client;
    private TvMetadataTracker metadataTracker;
    private String mdsUrl;
    private boolean isNitParsed;
    /**
     * Receivers waiting for the first MDS URL. They are answered and cleared in onMdsUrlChanged, or
     * in dispose with result code -1 and no URL.
     */
    private List<SyncResultReceiver> pendingReceivers = new ArrayList();

    public BrowserChannelScanner() {
        ThreadUtils.assertOnUiThread();
        // Starts with an empty client so service events have a target before setClient is called.
        client = new BrowserChannelScannerClient() {};
    }

    private void ensureInitialized() {
        if (session == null) {
            throw new IllegalStateException("BrowserChannelScanner not initialized");
        }
    }

    public void setClient(BrowserChannelScannerClient client) {
        ThreadUtils.assertOnUiThread();
        if (client != null) {
            this.client = client;
        } else {
            throw new NullPointerException("browserChannelScannerClient must not be null");
        }
    }

    /**
     * Needs Browser to be INITIALIZED, because getClientSessionFactory throws
     * IllegalStateException otherwise; a second init without dispose throws too.
     */
    public void init() {
        ThreadUtils.assertOnUiThread();
        if (session == null) {
            try {
                session = Browser.getInstance().getClientSessionFactory()
                        .createBrowserChannelScannerSession(hostClient);
                if (session == null) {
                    throw new RuntimeException("Unable to initialize BrowserChannelScanner");
                }
                host = session.getBrowserChannelScannerHost();
            } catch (RemoteException e) {
                // Left null so the scanner stays uninitialized; failBrowserProcessGone then
                // throws.
                session = null;
                Browser.getInstance().failBrowserProcessGone(e);
            }
        } else {
            throw new IllegalStateException("BrowserChannelScanner already initialized");
        }
    }

    public void dispose() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        // Nulling session makes every hostClient callback and every pending target-region reply a
        // no-op. The next session reports its own MDS URL; receivers still waiting get none.
        host = null;
        mdsUrl = null;
        isNitParsed = false;
        // Code -1 with an empty Bundle tells each waiting receiver that no URL will come from this
        // session.
        for (SyncResultReceiver receiver : pendingReceivers) {
            receiver.send(-1, new Bundle());
        }
        pendingReceivers.clear();
        try {
            session.dispose();
            session = null;
            // The tracker is disposed only after the session's dispose succeeds.
            if (metadataTracker != null) {
                metadataTracker.dispose();
                metadataTracker = null;
            }
        } catch (RemoteException e) {
            session = null;
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void startAutoScan(String broadcastSystemType) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            host.startAutoScan(broadcastSystemType);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void stopAutoScan() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            host.stopAutoScan();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void getChannels(ValueCallback<Channel[]> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        // The tracker is created on the first getChannels and reused until dispose.
        if (metadataTracker == null) {
            metadataTracker = new TvMetadataTracker();
            metadataTracker.init();
        }
        metadataTracker.getChannels(callback);
    }

    public void getAvailableTargetRegions(String languageCode, ValueCallback<TargetRegion[]> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            host.getAvailableTargetRegions(
                    languageCode,
                    new SyncResultReceiver(new Handler()) {
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            ThreadUtils.assertOnUiThread();
                            if (session != null) {
                                // Without the SDK's class loader, the TargetRegion parcelables in
                                // the bundle could not be unparcelled.
                                resultData.setClassLoader(getClass().getClassLoader());
                                Parcelable[] parcelArray =
                                        resultData.getParcelableArray("regions");
                                TargetRegion[] targetRegions =
                                        Arrays.copyOf(
                                                parcelArray,
                                                parcelArray.length,
                                                TargetRegion[].class);
                                callback.onReceiveValue(targetRegions);
                            }
                        }
                    });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void setTargetRegion(TargetRegion region) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            host.setTargetRegion(region);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void getMdsUrl(SyncResultReceiver resultReceiver) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        // With a cached URL, the receiver is answered at once with code 0, the URL and the NIT
        // flag.
        if (mdsUrl != null) {
            Bundle resultData = new Bundle();
            resultData.putBoolean("isNitParsed", isNitParsed);
            resultData.putString("url", mdsUrl);
            resultReceiver.send(0, resultData);
        } else {
            // Queued until the service reports a URL or the scanner is disposed.
            pendingReceivers.add(resultReceiver);
        }
    }

    private final IBrowserChannelScannerHostClient hostClient =
            new IBrowserChannelScannerHostClient.Stub() {
                public void onChannelScanStarted() {
                    ThreadUtils.runOnUiThread(() -> {
                        if (session != null) {
                            client.onChannelScanStarted();
                        }
                    });
                }

                public void onChannelScanProgressChanged(int progressPercent, int numberOfChannels) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (session != null) {
                            client.onChannelScanProgressChanged(progressPercent, numberOfChannels);
                        }
                    });
                }

                public void onChannelScanCompleted() {
                    ThreadUtils.runOnUiThread(() -> {
                        if (session != null) {
                            client.onChannelScanCompleted();
                        }
                    });
                }

                public void onChannelScanError() {
                    ThreadUtils.runOnUiThread(() -> {
                        if (session != null) {
                            client.onChannelScanError();
                        }
                    });
                }

                public void onMdsUrlChanged(String url, boolean isNitParsed) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (session != null) {
                            // The client hears of the change first; then the cache is updated,
                            // every queued receiver gets the same Bundle with code 0, and later
                            // getMdsUrl calls answer from the cache.
                            client.onMdsUrlChanged(url, isNitParsed);
                            mdsUrl = url;
                            BrowserChannelScanner.this.isNitParsed = isNitParsed;
                            Bundle resultData = new Bundle();
                            resultData.putBoolean("isNitParsed", BrowserChannelScanner.this.isNitParsed);
                            resultData.putString("url", mdsUrl);
                            for (SyncResultReceiver receiver : pendingReceivers) {
                                receiver.send(0, resultData);
                            }
                            pendingReceivers.clear();
                        }
                    });
                }
            };
}
