/*
 * Tests TunerTracker and TvMetadataTracker against the service that StandInHarness connects. Each
 * tracker's init gets its session in the background, so calls made before that are queued and run
 * once, and await polls until the session is set. The events list records every client callback in
 * order. The StandInTvMetadataTrackerSession taken from service.last plays programs and table
 * versions and records acks and exported versions.
 */
package com.norsavex.core.sdk;

import static com.norsavex.core.sdk.TunerDelegateTest.A;
import static com.norsavex.core.sdk.TunerDelegateTest.B;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.EitTableVersion;
import com.norsavex.core.shared.Program;
import com.norsavex.core.standin.StandInTvMetadataTrackerSession;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** TunerTracker and TvMetadataTracker. */
public class TrackerTest extends StandInHarness {
    /**
     * Holds client callbacks and results in arrival order; each test asserts on this order.
     */
    private final List<Object> events = new ArrayList<>();

    @Test
    public void tunerTrackerCallsMadeBeforeTheSessionRunOnceItExists() throws Exception {
        connect();
        service.channels.addAll(List.of(A, B));
        TunerTracker tracker = new TunerTracker();
        tracker.init();
        // The session does not exist yet, so the call is only queued.
        tracker.getChannels(channels -> events.add(List.of(channels)));
        assertEquals(List.of(), events);
        // The queued call runs once the session arrives.
        await(() -> !events.isEmpty());
        assertEquals(List.of(List.of(A, B)), events);
    }

    @Test
    public void aChannelListTooLargeForOneTransactionArrivesWhole() throws Exception {
        connect();
        TunerTracker tracker = new TunerTracker();
        tracker.setTunerTrackerClient(new TunerTrackerClient() {
            @Override
            public void onChannelsChanged(Channel[] channels) {
                events.add(channels.length);
            }

            @Override
            public void onChannelChanged(Channel channel) {
                events.add(channel);
            }
        });
        tracker.init();
        // The delegate's list must reach a tracker that already has a session.
        await(() -> ReflectionHelpers.getField(tracker, "session") != null);
        TunerDelegateTest.AppDelegate delegate = new TunerDelegateTest.AppDelegate();
        PrimaryTunerDelegate.getInstance().setPrimaryTunerDelegate(delegate);
        List<Channel> many = new ArrayList<>();
        String name = "x".repeat(200);
        // A thousand channels with 200-character names make a list too large for one transaction,
        // yet the client still gets one onChannelsChanged carrying all 1000.
        for (int i = 0; i < 1000; i++) many.add(new Channel("ccid" + i, name, 1, 1, i));
        // The list comes from the app delegate's client and flows through the host to the tracker.
        delegate.client.onChannelListChanged(many);
        delegate.client.onChannelChanged(many.get(999));
        tracker.getChannels(channels -> events.add(List.of(channels)));
        idle();
        // First the count, then the single changed channel, then getChannels' full list, which is
        // checked with equals.
        assertEquals(List.of(1000, many.get(999)), events.subList(0, 2));
        assertTrue(many.equals(events.get(2)));
    }

    @Test
    public void programsArriveWithTheirChannelAndTheAckCarriesItsCcid() throws Exception {
        connect();
        service.channels.addAll(List.of(A, B));
        TvMetadataTracker tracker = new TvMetadataTracker();
        tracker.setTvMetadataTrackerClient(new TvMetadataTrackerClient() {
            @Override
            public void onProgramsChanged(Channel channel, Program[] programs, long from, long to,
                                          int[] completedTables, EpgUpdatedCallback callback) {
                events.add(channel);
                events.add(programs.length + " from " + from + " to " + to);
                callback.onUpdateCompleted(channel.getCcid());
            }

            @Override
            public void onEitTablesVersionsUpdated(String ccid, List<EitTableVersion> versions) {
                events.add(ccid + " " + versions.get(1).getTableId() + " v" + versions.get(1).getVersion()
                        + " " + versions.get(1).getMinStartTime() + "-" + versions.get(1).getMaxEndTime());
            }
        });
        tracker.init();
        await(() -> tracker.session != null);
        StandInTvMetadataTrackerSession session = service.last(StandInTvMetadataTrackerSession.class);
        // Programs for ccid "b" reach the client with channel B from service.channels and the
        // range 1000 to 1600.
        session.playPrograms("b", new int[] {0x50}, new Program("p1", "News", 1000, 600),
                new Program("p2", "Film", 1600, 5400));
        // The client prints only the second version: table 0x51, which is 81, at version 7.
        session.playEitVersions("b", new EitTableVersion(0x50, 1, 0, 86400),
                new EitTableVersion(0x51, 7, 86400, 172800));
        idle();
        assertEquals(List.of(B, "2 from 1000 to 1600", "b 81 v7 86400-172800"), events);
        // The client's ack with ccid "b" is recorded by the session.
        assertEquals(List.of("b"), session.epgUpdated);
    }

    @Test
    public void anEpgAckAfterDisposeIsDropped() throws Exception {
        connect();
        service.channels.add(A);
        TvMetadataTracker tracker = new TvMetadataTracker();
        tracker.setTvMetadataTrackerClient(new TvMetadataTrackerClient() {
            @Override
            public void onProgramsChanged(Channel channel, Program[] programs, long from, long to,
                                          int[] completedTables, EpgUpdatedCallback callback) {
                // Keeps the ack callback so it can be called after dispose.
                events.add(callback);
            }
        });
        tracker.init();
        await(() -> tracker.session != null);
        StandInTvMetadataTrackerSession session = service.last(StandInTvMetadataTrackerSession.class);
        session.playPrograms("a", new int[0], new Program("p1", "News", 1000, 600));
        idle();
        tracker.dispose();
        ((EpgUpdatedCallback) events.get(0)).onUpdateCompleted("a");
        idle();
        assertTrue(session.epgUpdated.isEmpty());
    }

    @Test
    public void aFailedHostFetchOrDisposeLeavesTheMetadataTrackerUninitialized() throws Exception {
        connect();
        TvMetadataTracker tracker = new TvMetadataTracker();
        tracker.init();
        await(() -> tracker.session != null);
        // Even with service.dead set, dispose clears the session.
        service.dead = true;
        tracker.dispose();
        assertNull(tracker.session);
        // Waits for a session instead of calling a host that is gone.
        tracker.getChannels(channels -> events.add(List.of(channels)));

        service.dead = false;
        // Reconnects so the next init has a Browser, then sets dead again so that init's fetch
        // fails.
        connect();
        service.dead = true;
        TvMetadataTracker failed = new TvMetadataTracker();
        // Queued before an init whose fetch will fail.
        failed.getChannels(channels -> events.add(List.of(channels)));
        failed.init();
        // The failed fetch leaves the Browser uninitialized, and the test waits for that.
        await(() -> !Browser.getInstance().isInitialized());
        idle();
        assertNull(failed.session);
        // Neither queued getChannels ever ran.
        assertEquals(List.of(), events);
    }

    @Test
    public void metadataCallsQueuedBeforeTheFirstSessionRunOnce() throws Exception {
        connect();
        service.channels.add(A);
        TvMetadataTracker tracker = new TvMetadataTracker();
        tracker.getChannels(channels -> events.add(List.of(channels)));
        ProgramTableIdVersionStateCallback.Result result = new ProgramTableIdVersionStateCallback.Result();
        result.ccid = "a";
        // Table 0x4e, version 2, times 10 to 20, which are compared field by field below.
        result.eitTableVersion = new EitTableVersion(0x4e, 2, 10, 20);
        // Also queued before init, and sent to the first session.
        tracker.setExportedTableIdVersionState(List.of(result));
        tracker.init();
        await(() -> tracker.session != null);
        assertEquals(List.of(List.of(A)), events);
        EitTableVersion exported = service.last(StandInTvMetadataTrackerSession.class).exported.get("a").get(0);
        assertArrayEquals(new long[] {0x4e, 2, 10, 20}, new long[] {exported.getTableId(),
                exported.getVersion(), exported.getMinStartTime(), exported.getMaxEndTime()});

        tracker.dispose();
        // The queue was emptied by the first session, so after dispose and a second init, events
        // stays at one and the new session gets no export.
        tracker.init();
        await(() -> tracker.session != null);
        assertEquals(1, events.size());
        assertTrue(service.last(StandInTvMetadataTrackerSession.class).exported.isEmpty());
    }
}
