/*
 * Connects the SDK to a remote metadata-tracking service and passes its channel, program and EIT
 * table updates to a TvMetadataTrackerClient. init creates the remote session on a background
 * thread and hands it to onSessionCreated on the UI thread; that method fetches the host and then
 * replays any calls that runOrPostpone queued while session was still null. Notifications arriving
 * on hostClient are reposted to the UI thread and dropped once session is null, so dispose
 * silences the client. A RemoteException anywhere is reported to Browser as the browser process
 * being gone.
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
import com.norsavex.core.shared.EitTableVersion;
import com.norsavex.core.shared.IClientSessionFactory;
import com.norsavex.core.shared.ITvMetadataTrackerHost;
import com.norsavex.core.shared.ITvMetadataTrackerHostClient;
import com.norsavex.core.shared.ITvMetadataTrackerSession;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.SyncResultReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class TvMetadataTracker {

    private static final String TAG = "tvsdk_TvMetadataTracker";

    /**
     * Non-null only from a successful onSessionCreated until dispose; each hostClient callback and
     * each result handler tests it before reaching the client.
     */
    ITvMetadataTrackerSession session;
    /**
     * Set in onSessionCreated before session, so queued calls replayed there can use it. Cleared
     * in dispose.
     */
    ITvMetadataTrackerHost host;
    /**
     * Starts as an empty client that relies on the interface defaults, so notifications have a
     * receiver before setTvMetadataTrackerClient is called.
     */
    TvMetadataTrackerClient client;

    /**
     * Calls made while session is null, kept in call order until runPostponedCalls runs and clears
     * them.
     */
    private ArrayList<Runnable> postponedCalls = new ArrayList<>();

    private final ITvMetadataTrackerHostClient hostClient = new ITvMetadataTrackerHostClient.Stub() {
        // Channel and program streams each get their own helper, so chunks of one stream are never
        // merged into a bundle of the other.
        private final ChunkedTransactionHelper channelHelper = new ChunkedTransactionHelper();
        private final ChunkedTransactionHelper programHelper = new ChunkedTransactionHelper();

        @Override
        public void onChannelsChanged(ChunkedTransactionData chunkData) {
            // Stub methods run on a binder thread; posting keeps the helper, session and client on
            // the UI thread.
            ThreadUtils.postOnUiThread(() -> {
                Bundle bundle = channelHelper.receiveBundleChunk(chunkData);
                // A null bundle means the helper did not yield a complete bundle from this chunk,
                // so nothing is delivered yet.
                if (bundle == null) return;
                bundle.setClassLoader(this.getClass().getClassLoader());
                Parcelable[] parcelables = bundle.getParcelableArray("channels");
                // Converts the Parcelable[] into a typed Channel[]; an element that is not a
                // Channel raises ArrayStoreException.
                Channel[] channels = Arrays.copyOf(parcelables, parcelables.length, Channel[].class);

                // The chunk is taken in before this check, so the helper still receives it after
                // dispose; only delivery is dropped.
                if (session == null) {
                    return;
                }
                client.onChannelsChanged(channels);
            });
        }

        @Override
        public void onProgramsChanged(ChunkedTransactionData chunkData, long startTimeFromInSeconds, long startTimeToInSeconds, int[] completedTables) {
            ThreadUtils.postOnUiThread(() -> {
                Bundle bundle = programHelper.receiveBundleChunk(chunkData);
                if (bundle == null) return;
                bundle.setClassLoader(this.getClass().getClassLoader());
                Parcelable[] parcelables = bundle.getParcelableArray("programs");
                Program[] programs = Arrays.copyOf(parcelables, parcelables.length, Program[].class);
                // The channel these programs belong to travels inside the same reassembled bundle.
                Channel channel = bundle.getParcelable("channel");

                if (session == null) {
                    return;
                }
                // The reply to the host uses the ccid of the channel decoded from this bundle, not
                // the argument. It is posted to the UI thread, so the client may complete from any
                // thread, and dropped once the tracker is disposed.
                EpgUpdatedCallback callback = new EpgUpdatedCallback() {
                    @Override
                    public void onUpdateCompleted(String ccid) {
                        ThreadUtils.postOnUiThread(() -> {
                            if (session == null) {
                                return;
                            }
                            try {
                                host.notifyOnEpgUpdated(channel.getCcid());
                            } catch (RemoteException e) {
                                Browser.getInstance().notifyBrowserProcessGone(e);
                            }
                        });
                    }
                };
                // The host is told the update finished only when the client calls
                // callback.onUpdateCompleted; the default client does so at once.
                client.onProgramsChanged(channel, programs, startTimeFromInSeconds, startTimeToInSeconds, completedTables, callback);
            });
        }

        @Override
        public void onProgramChanged(final Channel channel, final Program program) {
            // These arrive as complete parcelables, with no chunking.
            ThreadUtils.postOnUiThread(() -> {
                if (session == null) {
                    return;
                }
                client.onProgramChanged(channel, program);
            });
        }

        @Override
        public void onPresentFollowingProgramsChanged(final Channel channel, final Program[] programs) {
            ThreadUtils.postOnUiThread(() -> {
                if (session == null) {
                    return;
                }
                client.onPresentFollowingProgramsChanged(channel, programs);
            });
        }

        @Override
        public void onPresentProgramsChanged(final Program[] programs, final long queryTimestampSeconds) {
            ThreadUtils.postOnUiThread(() -> {
                if (session == null) {
                    return;
                }
                client.onPresentProgramsChanged(programs, queryTimestampSeconds);
            });
        }

        @Override
        public void onEitTablesVersionsUpdated(final String ccid, final int[] tablesIds, final int[] versions,
                                               final long[] startTimesInSeconds, final long[] endTimesInSeconds) {
            ThreadUtils.postOnUiThread(() -> {
                if (session == null) {
                    return;
                }
                // The four arrays are zipped by index, and the loop length comes from tablesIds.
                // For example, two table ids give two EitTableVersion entries, and entry i is
                // built from element i of each array.
                List<EitTableVersion> eitTableVersions = new ArrayList<>();
                for (int i = 0; i < tablesIds.length; i++) {
                    eitTableVersions.add(new EitTableVersion(tablesIds[i], versions[i],
                            startTimesInSeconds[i], endTimesInSeconds[i]));
                }
                client.onEitTablesVersionsUpdated(ccid, eitTableVersions);
            });
        }
    };

    /**
     * Does no remote work; the session exists only after init.
     */
    public TvMetadataTracker() {
        ThreadUtils.assertOnUiThread();
        this.client = new TvMetadataTrackerClient() {
        };
    }

    /**
     * session is assigned before runPostponedCalls so that runOrPostpone sees the tracker as
     * initialized. If fetching the host fails, the error is reported, the tracker stays
     * uninitialized and queued calls keep waiting. A null session is fatal.
     */
    private void onSessionCreated(ITvMetadataTrackerSession session) {
        ThreadUtils.assertOnUiThread();

        if (session != null) {
            try {
                host = session.getTvMetadataTrackerHost();
            } catch(RemoteException e) {
                reportError(e);
                return;
            }
            this.session = session;

            runPostponedCalls();
        } else {
            throw new RuntimeException("Unable to initialize TvMetadataTracker");
        }
    }

    /**
     * Every remote failure in this class goes through Browser.notifyBrowserProcessGone.
     */
    private void reportError(RemoteException e) {
        Browser.getInstance().notifyBrowserProcessGone(e);
    }

    final void checkInitialized() {
        if (session == null) {
            throw new IllegalStateException("TvMetadataTracker not initialized");
        }
    }

    private boolean isInitialized() {
        return session != null;
    }

    /**
     * After dispose, session is null again, so calls are queued again and run only if a later init
     * succeeds.
     */
    private void runOrPostpone(Runnable r) {
        if (isInitialized()) {
            r.run();
        } else {
            postponedCalls.add(r);
        }
    }

    private void runPostponedCalls() {
        if (postponedCalls.isEmpty()) {
            return;
        }

        Log.i(TAG, "Running " + postponedCalls.size() + " postponed TvMetadataTrackerHost calls");
        // session is already set when this loop runs, so a runnable that calls runOrPostpone runs
        // at once instead of adding to the list being iterated.
        for (Runnable r : postponedCalls) {
            r.run();
        }
        postponedCalls.clear();
    }

    public void setTvMetadataTrackerClient(TvMetadataTrackerClient client) {
        ThreadUtils.assertOnUiThread();
        this.client = client;
    }

    public void init() {
        ThreadUtils.assertOnUiThread();

        // Only a live session is rejected here; session is set later, in onSessionCreated.
        if (session != null) {
            throw new IllegalStateException("TvMetadataTracker already initialized");
        }

        // The no-argument Handler binds to the calling UI thread's looper, which brings the
        // background result back to that thread.
        Handler handler = new Handler();
        IClientSessionFactory factory = Browser.getInstance().getClientSessionFactory();
        // With no executor given, runAsync uses the common ForkJoinPool, so the blocking remote
        // create runs off the UI thread.
        CompletableFuture.runAsync(() -> {
            try {
                // hostClient is registered here, so the service can call back into this tracker.
                ITvMetadataTrackerSession session = factory.createTvMetadataTrackerSession(hostClient);
                handler.post(() -> {
                    onSessionCreated(session);
                });
            } catch (RemoteException e) {
                handler.post(() -> reportError(e));
            }
        });
    }

    /**
     * session is cleared even when the remote dispose fails. Callbacks that are already posted see
     * null and drop their work.
     */
    public void dispose() {
        ThreadUtils.assertOnUiThread();

        if (isInitialized()) {
            // host is dropped before the remote dispose so no later call reaches it.
            host = null;
            try {
                session.dispose();
                session = null;
            } catch(RemoteException e) {
                session = null;
                reportError(e);
            }
        }
    }

    public void setExportedTableIdVersionState(List<ProgramTableIdVersionStateCallback.Result> result) {
        // The list is read when the queued runnable runs, not when this method is called, so
        // changes made to it while the call is postponed are sent.
        runOrPostpone(() -> {
            // Five parallel arrays that share one index per result entry, which is the form the
            // host call takes.
            String[] ccids = new String[result.size()];
            int[] tableIds = new int[result.size()];
            int[] tableVersions = new int[result.size()];
            long[] startTimes = new long[result.size()];
            long[] endTimes = new long[result.size()];
            for (int i = 0; i < result.size(); i++) {
                ccids[i] = result.get(i).ccid;
                tableIds[i] = result.get(i).eitTableVersion.getTableId();
                tableVersions[i] = result.get(i).eitTableVersion.getVersion();
                startTimes[i] = result.get(i).eitTableVersion.getMinStartTime();
                endTimes[i] = result.get(i).eitTableVersion.getMaxEndTime();
            }
            try {
                host.setExportedTableIdVersionState(ccids, tableIds, tableVersions, startTimes, endTimes);
            } catch(RemoteException e) {
                reportError(e);
            }
        });
    }

    public void getChannels(final ValueCallback<Channel[]> callback) {
        ThreadUtils.assertOnUiThread();
        runOrPostpone(() -> {
            try {
                // The Handler is created in the thread running the runnable: the UI thread, either
                // directly or through onSessionCreated. That is why onReceiveResult can assert it.
                host.getChannels(new SyncResultReceiver(new Handler()) {
                    // Each request gets its own helper, so chunks from overlapping getChannels
                    // calls are kept apart.
                    private final ChunkedTransactionHelper chunkedTransactionHelper = new ChunkedTransactionHelper();

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle bundle) {
                        ThreadUtils.assertOnUiThread();

                        bundle.setClassLoader(this.getClass().getClassLoader());
                        // Each result carries one chunk under "data". The callback fires only when
                        // the helper returns a full bundle.
                        ChunkedTransactionData chunkData = bundle.getParcelable("data");
                        Bundle responseBundle = chunkedTransactionHelper.receiveBundleChunk(chunkData);

                        if (responseBundle == null) return;

                        if (session == null) {
                            return;
                        }

                        responseBundle.setClassLoader(this.getClass().getClassLoader());

                        ArrayList<Channel> channels = responseBundle.getParcelableArrayList("channels");
                        callback.onReceiveValue(channels.toArray(new Channel[channels.size()]));
                    }
                });
            } catch(RemoteException e) {
                reportError(e);
            }
        });
    }
}
