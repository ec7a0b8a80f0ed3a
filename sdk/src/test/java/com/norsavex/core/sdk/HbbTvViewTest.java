/*
 * Tests HbbTvView against the session the harness's service opens on init. service.last finds that
 * session, and its host records every call the view forwards and plays the platform's side by
 * calling the view's client back. Settings made before init arrive in the session's params. After
 * init, the view's calls reach the host, and the host's requests reach the HbbTvClient, whose
 * answers the host keeps under the request ids. Most steps are synchronous; idle is needed only
 * where a page load is awaited.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.tv.TvContentRating;
import android.view.KeyEvent;

import com.norsavex.core.shared.DvbLocator;
import com.norsavex.core.shared.HandsetCapabilities;
import com.norsavex.core.shared.HbbTvSessionParams;
import com.norsavex.core.shared.KeyDescription;
import com.norsavex.core.standin.StandInHbbTvSession;
import com.norsavex.core.standin.StandInHbbTvViewHost;
import com.norsavex.core.standin.StandInWebViewSession;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** HbbTvView's settings and lifecycle, its applications, broadcast requests and keys. */
public class HbbTvViewTest extends StandInHarness {
    private static final String APP = "https://apps.example/red-button/index.html";

    private HbbTvView view;
    private final List<String> events = new ArrayList<>();
    /**
     * Holds onAitAppLoadRequest callbacks left unanswered, in arrival order, so a test can allow
     * or deny them by index.
     */
    private final List<AitAppLoadRequestCallback> aitRequests = new ArrayList<>();
    /**
     * Switches the recorder between allowing and denying URL loads.
     */
    private boolean denyUrls;

    /** Records the events the tests follow; URL loads are allowed, AIT loads kept to answer. */
    private final HbbTvClient recorder = new HbbTvClient() {
        @Override
        public void onAppUrlLoadRequest(String appUrl, int appOrigin,
                                        AppUrlLoadRequestCallback callback) {
            events.add("request " + appUrl);
            if (denyUrls) {
                callback.deny();
            } else {
                callback.allow();
            }
        }

        @Override
        public void onAitAppLoadRequest(int appId, int orgId, String appUrl,
                                        boolean isBroadcastRelated, int appOrigin,
                                        boolean autostartLaunching, TvContentRating[] ratings,
                                        String baseUrl, AitAppLoadRequestCallback callback) {
            // Kept unanswered, so the load stays pending until the test calls allow or deny.
            aitRequests.add(callback);
        }

        @Override
        public void onApplicationStarted(int appId, int orgId, String appUrl,
                                         boolean isBroadcastRelated,
                                         boolean isStartedAutomatically, boolean isTrusted,
                                         boolean isActive) {
            events.add("started " + appUrl);
        }

        @Override
        public void onApplicationNotStarted(int reason, int appId, int orgId, String appUrl,
                                            boolean isBroadcastRelated) {
            events.add("not started " + appUrl);
        }

        @Override
        public void onAitApplicationNotStarted(int reason, int appId, int orgId, String appUrl,
                                               boolean isBroadcastRelated) {
            events.add("ait not started " + appId);
        }

        @Override
        public void onApplicationStopped(int appId, int orgId, String appUrl,
                                         boolean isBroadcastRelated, boolean willLoadNewApp) {
            events.add("stopped " + appUrl);
        }

        @Override
        public void onAitParsingCompleted() {
            events.add("ait parsed");
        }

        @Override
        public void onAitParsingError() {
            events.add("ait error");
        }

        @Override
        public void onAitInvalidated() {
            events.add("ait invalidated");
        }

        @Override
        public void onHandsetStarted(boolean success) {
            events.add("handset " + success);
        }
    };

    @Before
    public void openView() {
        // Each test starts connected with a new, uninitialized view, so settings that apply only
        // before init can be made first.
        connect();
        view = new HbbTvView(activity());
    }

    private StandInHbbTvSession session() {
        // The latest HbbTv session, or null once the view is disposed.
        return service.last(StandInHbbTvSession.class);
    }

    private StandInHbbTvViewHost host() {
        return session().hbbTvHost;
    }

    /** Inits the view with the recorder as its client, and pages reported into events. */
    private void initRecorded() {
        // Clients are set after init, which shows they may change on a live view.
        view.init();
        view.setHbbTvClient(recorder);
        view.setViewClient(new ViewClient() {
            @Override
            public void onPageFinished(ViewBase v, String url) {
                events.add("page " + url);
            }
        });
    }

    @Test
    public void settingsReachTheSessionAndCallsReachTheHost() {
        int[] profiles = {3, 5};
        KeyDescription[] keys = {new KeyDescription(1001, "TEXT")};
        view.setSupportedProfiles(profiles);
        view.setSupportedKeyset(0x1F);
        view.setKeyDescriptions(keys);
        view.setUserAgentSuffix("Acme/2.0");
        view.setAitBound(false);
        view.setIsHbbtvOnlyReceiver(false);
        view.enableInternalBroadcastAutoselector(false);
        view.init();
        HbbTvSessionParams params = session().params;
        // assertSame shows the params hold the very arrays given to the setters.
        assertSame(profiles, params.platformProfiles);
        assertEquals(0x1F, params.supportedKeyset);
        assertSame(keys, params.keyDescriptions);
        assertEquals("Acme/2.0", params.userAgentSuffix);
        assertFalse(params.aitBound || params.isHbbtvOnlyReceiver
                || params.isInternalBroadcastAutoselectorEnabled);
        // Session params are fixed once init has run, so a later suffix is refused.
        assertThrows(IllegalStateException.class, () -> view.setUserAgentSuffix("late"));

        view.setHttpLoadTimeout(7);
        view.setDvbLoadTimeout(11);
        view.setCicamLoadTimeout(13);
        // The three timeouts read back as set, each independent of the others.
        assertArrayEquals(new int[] {7, 11, 13}, new int[] {view.getHttpLoadTimeout(),
                view.getDvbLoadTimeout(), view.getCicamLoadTimeout()});
        view.channelChanged(0x22, 0x33, 0x44, "ccid:7");
        view.setBroadbandStatus(2);
        view.setCicamStatus(true);
        view.enableTimeShiftMode();
        view.notifyVideoBroadcastBlocked();
        view.clearFsaDiskCache();
        view.setHbbTvClient(recorder);
        // Returns true and, through the client set just before, calls onHandsetStarted(true).
        assertTrue(view.startHandset(new HandsetCapabilities(1)));
        StandInHbbTvViewHost host = host();
        assertEquals("ccid:7", host.ccid);
        assertEquals(2, host.broadbandStatus);
        assertTrue(host.cicamAvailable && host.timeShift && host.broadcastBlocked);
        assertEquals(1, host.fsaCacheClears);
        assertEquals(List.of("handset true"), events);
        // The context handle is the window id the session was opened with.
        assertEquals(session().windowId, view.getContextHandle().getHandle());
    }

    @Test
    public void initRefusesPrivateOrNamedContextsAndWorksAgainAfterDispose() {
        // A private context and a named one are both rejected, and a rejected init leaves the view
        // uninitialized.
        assertThrows(IllegalArgumentException.class, () -> view.init(true, ""));
        assertThrows(IllegalArgumentException.class, () -> view.init(false, "kids"));
        assertFalse(view.isInitialized());
        view.init();
        int firstWindow = session().windowId;
        view.dispose();
        // dispose closes the session, so no session is current until the next init.
        assertNull(session());
        view.init();
        // Each init opens a new session with a new window id, and the handle follows it.
        assertNotEquals(firstWindow, session().windowId);
        assertEquals(session().windowId, view.getContextHandle().getHandle());
    }

    @Test
    public void urlApplicationRunsFromAllowUntilTerminated() {
        initRecorded();
        denyUrls = true;
        view.loadUrlApplication(APP);
        // With the recorder denying, the load ends in onApplicationNotStarted and nothing runs.
        assertFalse(view.isApplicationRunning());
        denyUrls = false;
        view.loadUrlApplication(APP);
        // idle lets the page load report finished.
        idle();
        assertEquals(List.of("request " + APP, "not started " + APP, "request " + APP,
                "started " + APP, "page " + APP), events);
        assertTrue(view.isApplicationRunning());
        // An application loaded by URL counts as broadcast-independent.
        assertTrue(view.isBroadcastIndependentApplicationRunning());
        assertEquals(APP, view.getMainApplicationInfo().getAppUrl());

        view.terminateApplication();
        // Stopped is reported within terminateApplication, at index 5 after the five events above.
        assertEquals("stopped " + APP, events.get(5));
        assertFalse(view.isApplicationRunning());
        assertNull(view.getMainApplicationInfo());
    }

    @Test
    public void aitLoadTakesOneAnswerAndDenyReasonsMapToTheHost() throws Exception {
        initRecorded();
        view.channelChanged(0x22, 0x33, 0x44, "ccid:7");
        view.parseAit(0x22, 0x33, 0x44, "ccid:7", new byte[0]);
        view.parseAit(0x22, 0x33, 0x44, "ccid:7", new byte[] {0x74, 0x30});
        // Expected aitDenial for deny reasons 0 to 3: reason 0 sets neither flag, reasons 1 and 2
        // set only the first, and reason 3 sets both.
        boolean[][] sent = {{false, false}, {true, false}, {true, false}, {true, true}};
        // Each pass loads app reason + 1 of org 7, and its callback is aitRequests.get(reason);
        // for example, reason 2 loads app 3 and its denial leaves {true, false}.
        for (int reason = 0; reason < 4; reason++) {
            view.loadAitApplication(reason + 1, 7);
            aitRequests.get(reason).deny(reason);
            assertArrayEquals(sent[reason], host().aitDenial);
        }
        view.loadAitApplication(9, 7);
        AitAppLoadRequestCallback last = aitRequests.get(4);
        // Reasons run from 0 to 3; 4 is refused without answering the request, so allow still
        // works afterwards.
        assertThrows(IllegalArgumentException.class, () -> last.deny(4));
        last.allow();
        // A request takes one answer: any allow or deny after it throws.
        assertThrows(IllegalStateException.class, last::allow);
        assertThrows(IllegalStateException.class, () -> last.deny(0));
        // The allowed app 9 of org 7 is now the main application, and it is not
        // broadcast-independent.
        assertEquals(9, view.getMainApplicationInfo().getAppId());
        assertFalse(view.isBroadcastIndependentApplicationRunning());
        assertFalse(view.isControllingBroadcastApplicationRunning());
        // The host reporting the video broadcast activated makes it the controlling broadcast
        // application.
        host().client.onVideoBroadcastActivated(1, 9, 7, "", true);
        assertTrue(view.isControllingBroadcastApplicationRunning());

        view.invalidateAit();
        // Only the reason-0 denial reached the client, as "ait not started 1". The URL is built
        // from the channel's 0x22, 0x33 and 0x44 written in hex, followed by org.app as 7.9.
        assertEquals(List.of("ait error", "ait parsed", "ait not started 1",
                "started dvb://22.33.44/7.9/", "page dvb://22.33.44/7.9/", "ait invalidated"),
                events);
    }

    @Test
    public void broadcastRequestsAreAnsweredUnderTheirIds() throws Exception {
        view.init();
        view.loadUrlApplication(APP);
        // Replaces the client after the load; the host's requests below go to this client.
        view.setHbbTvClient(new HbbTvClient() {
            @Override
            public void onDsmccFileRequested(int appId, int orgId, DvbLocator dvbLocator,
                                             String path, String queryString, String origin,
                                             boolean isInsideBoundary, HbbTvFileCallback callback) {
                // Answers with the locator's component tag followed by the path, so 4 and /a.js
                // give "4/a.js".
                callback.notifySuccess((dvbLocator.getComponentTag() + path).getBytes());
            }

            @Override
            public void onDsmcccSubscribeStreamEvent(boolean isXmlRegistration, String path,
                                                     String eventName, int eventId, int onid,
                                                     int tsid, int sid, int componentTag,
                                                     int videoId, int listenerId) {
                // Raises the event under the listener id the subscription carried, which is how
                // the host matches it.
                view.raiseDsmccStreamEvent(listenerId, eventName, path, "", "trigger");
            }
        });
        StandInHbbTvViewHost host = host();
        long first = host.requestDsmccFile(new DvbLocator(1, 2, 3, 4), "/a.js");
        long second = host.requestDsmccFile(new DvbLocator(1, 2, 3, 5), "/b.png");
        int listener = host.subscribeStreamEvent(new DvbLocator(1, 2, 3, 6), "/ev", "go");
        // Each answer is stored under the id its request returned, so the two files are told
        // apart.
        assertArrayEquals("4/a.js".getBytes(), (byte[]) host.answers.get(first));
        assertArrayEquals("5/b.png".getBytes(), (byte[]) host.answers.get(second));
        // The event name, path, empty argument and "trigger" are joined by spaces; the empty
        // argument leaves two spaces in a row.
        assertEquals("go /ev  trigger", host.streamEvents.get(listener));
    }

    @Test
    public void defaultClientAnswersEveryRequest() throws Exception {
        // No HbbTvClient is set, so the default client answers.
        view.init();
        view.loadUrlApplication(APP);
        StandInHbbTvViewHost host = host();
        DvbLocator locator = new DvbLocator(1, 2, 3, 4);
        List<Object> answers = new ArrayList<>();
        for (long id : new long[] {host.requestDsmccFile(locator, "/a"),
                host.requestCicamFile("ci", "/b"), host.identifyCarousel(locator, locator),
                host.requestDistinctiveIdentifier(), host.timeOutLoad()}) {
            answers.add(host.answers.get(id));
        }
        // One default answer per request, in order: the dsmcc and cicam files get "not found", the
        // carousel "other", the distinctive identifier "internal" and the load timeout "abort".
        assertEquals(List.of("not found", "not found", "other", "internal", "abort"), answers);
    }

    @Test
    public void harnessCodeOpensAWebViewOnItsUrlAndEmptyCodeDisposesIt() throws Exception {
        view.init();
        // A non-empty code is taken as a URL: a WebView session opens on it and harnessWebView
        // holds the view.
        host().client.onSetHarnessTestCode("http://harness.example/case1");
        assertEquals("http://harness.example/case1", service.last(StandInWebViewSession.class).url);
        assertTrue(view.harnessWebView.isInitialized());
        // An empty code closes that session and clears the field.
        host().client.onSetHarnessTestCode("");
        assertNull(service.last(StandInWebViewSession.class));
        assertNull(view.harnessWebView);
    }

    @Test
    public void runningApplicationKeysetDecidesWhichKeysAreDispatched() throws Exception {
        view.init();
        view.loadUrlApplication(APP);
        // The host sets the running application's keyset, passing an empty key array.
        host().setKeyset(0x1, new int[0]);
        KeyEvent red = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED);
        KeyEvent a = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // Both keys report handled, yet only A reaches the page's input, where it arrives as the
        // text "a".
        assertTrue(view.dispatchKeyEvent(red));
        assertTrue(view.dispatchKeyEvent(a));
        assertEquals(List.of(a), session().viewHost.inputEvents);
        assertEquals("a", session().viewHost.text.toString());
    }
}
