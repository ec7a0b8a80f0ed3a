/*
 * Gives UI-thread code a tuner tracker. init asks the browser's session factory, off the main
 * thread, for a remote session, passing a listener that receives tuner events. When the session
 * arrives, its host is fetched and the calls queued by runWhenConnected before then are replayed
 * in order. Events from the host move to the UI thread and reach the registered TunerTrackerClient
 * only while a session is held; dispose drops both session and host. Each public method asserts it
 * is on the UI thread, where session, host, client and the pending queue are read and written.
 */
package com.norsavex.core.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.IClientSessionFactory;
import com.norsavex.core.shared.ITunerTrackerHost;
import com.norsavex.core.shared.ITunerTrackerHostClient;
import com.norsavex.core.shared.ITunerTrackerSession;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

@UnstableApi
public class TunerTracker {

    private static final String TAG = "tvsdk_TunerTracker";

    public TunerTracker() {
        ThreadUtils.assertOnUiThread();
        // The empty anonymous client keeps client non-null, so events that arrive before
        // setTunerTrackerClient have a no-op target.
        client = new TunerTrackerClient() {
        };
    }

    /**
     * Runs on the main thread, posted from init. It fetches the session's host, stores the
     * session, then replays queued calls in that order. If fetching the host fails, the tracker
     * stays unconnected and queued calls keep waiting. A null session is fatal.
     */
    private void onSessionCreated(final ITunerTrackerSession session) {
        ThreadUtils.assertOnUiThread();

        if (session != null) {
            try {
                host = session.getTunerTrackerHost();
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return;
            }
            this.session = session;

            runPendingCalls();
        } else {
            throw new RuntimeException("Unable to initialize TunerTracker");
        }
    }

    /**
     * Runs on the main thread when creating the session threw; the tracker stays unconnected, so
     * queued calls keep waiting.
     */
    private void onRemoteError(final RemoteException e) {
        Browser.getInstance().notifyBrowserProcessGone(e);
    }

    /**
     * onSessionCreated assigns session only after fetching host, so queued calls that use host
     * never run before that fetch.
     */
    private boolean isConnected() {
        return session != null;
    }

    /**
     * Connected callers run at once; otherwise the callback waits in pendingCalls for
     * runPendingCalls, so either way calls run in the order they were made.
     */
    private void runWhenConnected(final Runnable callback) {
        if (isConnected()) {
            callback.run();
        } else {
            pendingCalls.add(callback);
        }
    }

    private void runPendingCalls() {
        if (pendingCalls.isEmpty())
            return;

        Log.i(TAG, "Running " + pendingCalls.size() + " postponed TunerTrackerHost calls");

        // Runs calls in the order they were queued; the list is cleared only after all of them
        // have run.
        for (Runnable call : pendingCalls)
            call.run();
        pendingCalls.clear();
    }

    /* _____ Public API ______ */

    /**
     * Sets a callback to retrieve tuner tracker events from core.
     *
     * @param client the {@link TunerTrackerClient} implementation
     */
    public void setTunerTrackerClient(TunerTrackerClient client) {
        ThreadUtils.assertOnUiThread();
        this.client = client;
    }

    public void init() {
        ThreadUtils.assertOnUiThread();

        if (!isConnected()) {
            // Created on the UI thread, so posts through it run on that thread's looper; this is
            // how both outcomes return to the main thread.
            final Handler mainThreadHandler = new Handler();
            final IClientSessionFactory factory = Browser.getInstance().getClientSessionFactory();
            // The session request is a blocking remote call, so it runs on the common pool rather
            // than on the UI thread.
            CompletableFuture.runAsync(() -> {
                try {
                    final ITunerTrackerSession session = factory.createTunerTrackerSession(hostClientListener);
                    mainThreadHandler.post(() -> onSessionCreated(session));
                } catch (RemoteException e) {
                    mainThreadHandler.post(() -> onRemoteError(e));
                }
            });
        } else {
            throw new IllegalStateException("TunerTracker already initialized");
        }
    }

    /**
     * Clears host first so no further host calls go out. session becomes null even when the remote
     * dispose throws. Does nothing when not connected.
     */
    public void dispose() {
        ThreadUtils.assertOnUiThread();
        if (isConnected()) {
            host = null;
            try {
                session.dispose();
                session = null;
            } catch (RemoteException e) {
                session = null;
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        }
    }

    public void getChannels(final ValueCallback<Channel[]> callback) {
        ThreadUtils.assertOnUiThread();
        runWhenConnected(() -> {
            try {
                // Each request gets its own receiver and chunk helper, so the chunks of two
                // overlapping requests are reassembled separately. The Handler is created on the
                // UI thread, so results arrive there.
                host.getChannels(new SyncResultReceiver(new Handler()) {
                    private final ChunkedTransactionHelper chunkedHelper = new ChunkedTransactionHelper();

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        ThreadUtils.assertOnUiThread();
                        // Bundle unmarshals parcelables with its class loader; setting the SDK's
                        // loader lets it rebuild the ChunkedTransactionData under data.
                        resultData.setClassLoader(this.getClass().getClassLoader());

                        final ChunkedTransactionData data = resultData.getParcelable("data");

                        // A null bundle means no complete bundle is available yet. This result is
                        // then dropped, and later results for the same request are awaited.
                        final Bundle bundle = chunkedHelper.receiveBundleChunk(data);
                        if (bundle == null)
                            return;

                        // A result that arrives after dispose is dropped instead of reaching the
                        // callback.
                        if (isConnected()) {
                            bundle.setClassLoader(this.getClass().getClassLoader());
                            final ArrayList<Channel> channels = bundle.getParcelableArrayList("channels");
                            callback.onReceiveValue(channels.toArray(new Channel[channels.size()]));
                        }
                    }
                });
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        });
    }

    /* _____ Members _____ */

    private ITunerTrackerSession session;

    private ITunerTrackerHost host;

    /**
     * Replaced by setTunerTrackerClient; each event goes to whichever client is set when that
     * event reaches the UI thread.
     */
    private TunerTrackerClient client;

    /* cached calls to tracker's host iface */
    private ArrayList<Runnable> pendingCalls = new ArrayList<>();

    /* _____ Callback Handlers _____ */

    private final ITunerTrackerHostClient hostClientListener = new ITunerTrackerHostClient.Stub() {

        // One helper serves every onChannelsChanged call on this listener, so chunks are gathered
        // across successive calls.
        private final ChunkedTransactionHelper chunkedHelper = new ChunkedTransactionHelper();

        @Override
        public void onChannelsChanged(ChunkedTransactionData data) {
            // Binder calls arrive off the UI thread, so the work moves to the UI thread, where the
            // tracker state is read.
            ThreadUtils.runOnUiThread(() -> {
                final Bundle bundle = chunkedHelper.receiveBundleChunk(data);
                if (bundle == null)
                    return;

                bundle.setClassLoader(this.getClass().getClassLoader());
                final Parcelable[] channelsParcelables = bundle.getParcelableArray("channels");
                // Copies the Parcelable array into a Channel array; an element of any other type
                // raises ArrayStoreException.
                final Channel[] channels = Arrays.copyOf(channelsParcelables,
                                                         channelsParcelables.length,
                                                         Channel[].class);

                // Channel lists that arrive before the session is set or after dispose are
                // dropped, as are the other events below.
                if (isConnected())
                    client.onChannelsChanged(channels);
            });
        }

        @Override
        public void onChannelChanged(Channel channel) {
            ThreadUtils.runOnUiThread(() -> {
                if (isConnected())
                    client.onChannelChanged(channel);
            });
        }

        @Override
        public void onChannelChangedError(Channel channel, int errorState) {
            ThreadUtils.runOnUiThread(() -> {
                if (isConnected())
                    client.onChannelChangeError(channel, errorState);
            });
        }

        @Override
        public void onTunerStateChanged(int tunerState, int tunerError) {
            ThreadUtils.runOnUiThread(() -> {
                if (isConnected())
                    client.onTunerStateChanged(tunerState, tunerError);
            });
        }
    };
}
