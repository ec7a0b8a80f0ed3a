/*
 * Tests how an app's TunerDelegate is joined to the host through PrimaryTunerDelegate. setPrimary
 * registers AppDelegate and returns the StandInTunerDelegateHost of the newest windowless session.
 * The delegate reports through the client it was given, and the host's requests come back to the
 * delegate, where they are recorded as strings. A, B and C are a small channel list with distinct
 * ccids that other tests take by static import.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.tv.TvTrackInfo;
import android.os.Looper;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.standin.StandInOpAppSession;
import com.norsavex.core.standin.StandInTunerDelegateHost;
import com.norsavex.core.standin.StandInWindowlessTunerDelegateSession;

import org.junit.Test;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app's TunerDelegate behind PrimaryTunerDelegate's windowless session. */
public class TunerDelegateTest extends StandInHarness {
    static final Channel A = new Channel("a", "One", 1, 1, 1);
    static final Channel B = new Channel("b", "Two", 1, 1, 2);
    static final Channel C = new Channel("c", "Three", 1, 2, 3);

    /** An app's delegate: keeps its client and records the host's requests. */
    static class AppDelegate implements TunerDelegate {
        /**
         * Set by setClient, and null after unset.
         */
        TunerDelegateClient client;
        final List<String> requests = new ArrayList<>();

        @Override
        public void setClient(TunerDelegateClient client) {
            this.client = client;
        }

        @Override
        public void setChannel(String ccid, int quietMode) {
            // Adds " main" only when run on the main looper's thread, so tests can see which
            // thread delivered the request.
            requests.add("setChannel " + ccid + " " + quietMode
                    + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
        }

        @Override
        public void selectTrack(int type, String trackId) {
            requests.add("selectTrack " + trackId);
        }

        @Override
        public boolean supportsPidFilters() {
            // Returning true is what the host records as supportsPidFilters.
            return true;
        }

        @Override
        public void startPidFilter(int pid) {
            requests.add("startPidFilter " + pid);
        }
    }

    private final AppDelegate delegate = new AppDelegate();

    /**
     * Each call opens a new session, and service.last returns the newest.
     */
    private StandInTunerDelegateHost setPrimary() {
        PrimaryTunerDelegate.getInstance().setPrimaryTunerDelegate(delegate);
        return service.last(StandInWindowlessTunerDelegateSession.class).tunerDelegateHost;
    }

    @Test
    public void primaryDelegateOpensOneWindowlessSession() {
        connect();
        StandInTunerDelegateHost host = setPrimary();
        assertTrue(host.primary);
        assertEquals(3, host.enabledFeatures);
        assertTrue(host.supportsPidFilters);
        assertTrue(delegate.client.isListeningToChannelEvents());

        StandInWindowlessTunerDelegateSession first = service.last(StandInWindowlessTunerDelegateSession.class);
        // A second setPrimary closes the first session, leaving one.
        setPrimary();
        assertFalse(service.sessions.contains(first));
        assertEquals(1, service.sessions.size());
    }

    @Test
    public void channelListReachesTheHostAsDiffs() {
        connect();
        StandInTunerDelegateHost host = setPrimary();
        delegate.client.onChannelListChanged(List.of(A, B));
        // From an empty list, A and B are both new, at indices 0 and 1.
        assertEquals(List.of(0, 1), host.lastDiff.getIntegerArrayList("newChannelsIndices"));
        assertEquals(List.of(A, B), service.channels);
        // From A, B to B, C the diff is A removed at old index 0 and C new at index 1.
        delegate.client.onChannelListChanged(List.of(B, C));
        assertEquals(List.of(0), host.lastDiff.getIntegerArrayList("removedChannelsIndices"));
        assertEquals(List.of(1), host.lastDiff.getIntegerArrayList("newChannelsIndices"));
        assertEquals(List.of(C), host.lastDiff.getParcelableArrayList("newChannels"));
        assertEquals(List.of(B, C), service.channels);

        // A delegate may keep one list, change it and report it again.
        ArrayList<Channel> own = new ArrayList<>(List.of(C));
        delegate.client.onChannelListChanged(own);
        // The list is changed after it was reported, and the result C, A shows the second report
        // was diffed against what was sent before.
        own.add(A);
        delegate.client.onChannelListChanged(own);
        assertEquals(List.of(C, A), service.channels);

        // A reorder the diff can't carry replaces the whole list.
        delegate.client.onChannelListChanged(List.of(A, C));
        // The host ends with A alone after the reorder and the removal.
        delegate.client.onChannelListChanged(List.of(A));
        assertEquals(List.of(A), service.channels);
    }

    @Test
    public void unsetDetachesTheDelegateFromTheOldHost() {
        connect();
        StandInTunerDelegateHost host = setPrimary();
        TunerDelegateClient client = delegate.client;
        PrimaryTunerDelegate.getInstance().unsetPrimaryTunerDelegate();
        // Unset clears the delegate's client.
        assertNull(delegate.client);
        // The old client still exists, but its reports no longer reach the host.
        client.onChannelChanged(B);
        assertNull(host.channel);
    }

    @Test
    public void aViewInitializedAgainKeepsItsDelegate() {
        connect();
        OpAppView view = new OpAppView(activity());
        // The delegate set once survives dispose and a second init, and its report lands on the
        // newest OpAppSession's host.
        view.setTunerDelegate(delegate);
        view.init();
        view.dispose();
        view.init();
        delegate.client.onChannelChanged(B);
        assertEquals(B, service.last(StandInOpAppSession.class).tunerDelegateHost.channel);
    }

    @Test
    public void hostRequestsReachTheDelegateOnTheMainThread() throws Exception {
        connect();
        StandInTunerDelegateHost host = setPrimary();
        // Calls the host from a thread other than main, as a binder call arrives.
        Thread binder = new Thread(() -> {
            try {
                host.setChannel("b", 2);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        binder.start();
        binder.join();
        // Nothing reaches the delegate until the main looper runs.
        assertEquals(List.of(), delegate.requests);
        idle();
        // No track was reported yet.
        host.delegate.selectTrack(TvTrackInfo.TYPE_AUDIO, "en");
        // Both requests arrive in call order; selectTrack records no thread.
        assertEquals(List.of("setChannel b 2 main", "selectTrack en"), delegate.requests);

        delegate.client.onChannelChanged(B);
        // Tuner state 2 with error 0.
        delegate.client.onTunerStateChanged(2, 0);
        delegate.client.onTrackSelected(TvTrackInfo.TYPE_AUDIO, "de");
        delegate.client.onTimelineEnabled(TunerDelegateClient.TIMELINE_OPERATION_STATUS_OK,
                "urn:dvb:css:timeline:pts");
        assertEquals(B, host.channel);
        assertEquals(2, host.tunerState);
        assertEquals("de", host.selectedTrack.get(TvTrackInfo.TYPE_AUDIO));
        assertEquals(TunerDelegateClient.TIMELINE_OPERATION_STATUS_OK,
                (int) host.timelineStatus.get("urn:dvb:css:timeline:pts"));
    }

    @Test
    public void activationReplaysCachedStateInOrder() {
        connect();
        setPrimary();
        TvTrackInfo track = new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, "sub").build();
        // These reports are made before the second setPrimary, so the new host has to get them
        // from the cache.
        delegate.client.onTracksChanged(List.of(track), Map.of(TvTrackInfo.TYPE_SUBTITLE, "sub"));
        delegate.client.onVideoAvailable();
        delegate.client.onTunerStateChanged(1, 4);
        delegate.client.onChannelListChanged(List.of(A, B));

        StandInTunerDelegateHost host = setPrimary();
        // The new host first gets activateDelegate, then the cached state as channel list, tuner
        // state, video and tracks, which is the reverse of the order they were reported.
        assertEquals(List.of("activateDelegate", "onChannelListChanged", "onTunerStateChanged",
                "onVideoAvailable", "onTracksChanged"), host.reports);
        assertEquals(List.of(A, B), service.channels);
        // The 4 comes from onTunerStateChanged(1, 4).
        assertEquals(4, host.tunerError);
        assertTrue(host.videoAvailable);
        assertEquals(List.of("sub"), host.selectedTrackIds);
        // The reported track reached the host as a private track.
        assertEquals("sub", host.privateTracks.get(0).getId());
    }

    @Test
    public void pidDataLandsInTheHostsDescriptor() throws Exception {
        connect();
        StandInTunerDelegateHost host = setPrimary();
        // 0x12 is 18, as the request string shows.
        host.startPidFilter(0x12);
        assertEquals(List.of("startPidFilter 18"), delegate.requests);
        // Data the delegate reports is written to a descriptor that the host reads.
        delegate.client.onPidFilterData(ByteBuffer.wrap(new byte[] {0x47, 0x00, 0x12}));
        byte[] read = new byte[3];
        // Reads back exactly the three bytes written.
        assertEquals(3, new FileInputStream(host.pidData.getFileDescriptor()).read(read));
        assertArrayEquals(new byte[] {0x47, 0x00, 0x12}, read);
    }
}
