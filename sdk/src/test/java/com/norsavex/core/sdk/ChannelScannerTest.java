/*
 * Tests BrowserChannelScanner against a scanner session of the harness's service. scanner()
 * connects, installs a client that logs each scan callback into events, and inits, after which
 * service.last returns the new session. The tests then check a scan's progress, the target-region
 * lookup, and how getMdsUrl's waiting receivers are answered, including when the scanner is
 * disposed.
 */
package com.norsavex.core.sdk;

import static com.norsavex.core.sdk.TunerDelegateTest.A;
import static com.norsavex.core.sdk.TunerDelegateTest.B;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TargetRegion;
import com.norsavex.core.standin.StandInChannelScannerSession;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** BrowserChannelScanner. */
public class ChannelScannerTest extends StandInHarness {
    private final List<Object> events = new ArrayList<>();

    private BrowserChannelScanner scanner() {
        // connect comes first, so the session opened by init is the one service.last finds.
        connect();
        BrowserChannelScanner scanner = new BrowserChannelScanner();
        scanner.setClient(new BrowserChannelScannerClient() {
            @Override
            public void onChannelScanStarted() {
                events.add("started");
            }

            @Override
            public void onChannelScanProgressChanged(int percent, int channels) {
                events.add(percent + "% " + channels);
            }

            @Override
            public void onChannelScanCompleted() {
                events.add("completed");
            }
        });
        scanner.init();
        return scanner;
    }

    @Test
    public void aScanReportsItsProgressAndFindsTheChannels() throws Exception {
        // With two channels, the service reports 50% after the first and 100% after the second.
        service.channels.addAll(List.of(A, B));
        BrowserChannelScanner scanner = scanner();
        scanner.startAutoScan("DVB-T");
        assertEquals("DVB-T", service.last(StandInChannelScannerSession.class).scanType);
        // Although the list is asked for right after the start, it arrives only after "completed";
        // List.of spreads the array, so the entry compares equal to List.of(A, B).
        scanner.getChannels(channels -> events.add(List.of(channels)));
        await(() -> events.size() == 5);
        assertEquals(List.of("started", "50% 1", "100% 2", "completed", List.of(A, B)), events);
    }

    @Test
    public void targetRegionsComeBackTyped() {
        BrowserChannelScanner scanner = scanner();
        StandInChannelScannerSession session = service.last(StandInChannelScannerSession.class);
        TargetRegion wales = new TargetRegion("GBR", 3, "Wales");
        // The session answers regions from this map, keyed by the string passed to
        // getAvailableTargetRegions.
        session.regions.put("eng", new TargetRegion[] {wales});
        scanner.getAvailableTargetRegions("eng", regions -> events.add(regions[0].getName()
                + " " + regions[0].getRegionCode() + " " + regions[0].getCountryCode()));
        idle();
        assertEquals(List.of("Wales 3 GBR"), events);
        scanner.setTargetRegion(wales);
        assertEquals(wales, session.targetRegion);
    }

    @Test
    public void mdsUrlRequestsWaitForTheFirstUrl() throws Exception {
        BrowserChannelScanner scanner = scanner();
        SyncResultReceiver receiver = new SyncResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                events.add(data.getString("url") + " " + data.getBoolean("isNitParsed"));
            }
        };
        scanner.getMdsUrl(receiver);
        // No URL is known yet, so the receiver is held rather than answered.
        assertEquals(List.of(), events);
        service.last(StandInChannelScannerSession.class).client.onMdsUrlChanged("https://mds.example/", true);
        // The session's URL change answers the waiting receiver at once, with the URL and the
        // isNitParsed flag in the bundle.
        assertEquals(List.of("https://mds.example/ true"), events);
        scanner.getMdsUrl(receiver);
        // Once a URL is known, a new request is answered within the call.
        assertEquals(2, events.size());

        // A receiver still waiting when the scanner goes is answered with no URL.
        BrowserChannelScanner next = new BrowserChannelScanner();
        next.init();
        next.getMdsUrl(new SyncResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                events.add(resultCode + " " + data.getString("url"));
            }
        });
        next.dispose();
        // Disposal answers the held receiver with result code -1 and no "url" entry, so no caller
        // is left waiting.
        assertEquals("-1 null", events.get(2));
    }
}
