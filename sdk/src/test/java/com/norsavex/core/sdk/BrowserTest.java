/*
 * Drives the Browser singleton against the harness's service. initialize binds and checks the
 * service, queues callbacks until the outcome is known, and posts the answers to the main looper,
 * which idle runs. Losing the service, by a disconnect or by a failing call, clears the
 * initialized state and notifies each registered BrowserClient once, and later view calls throw
 * BrowserProcessGoneException. The last test covers calls made once connected: the user agent
 * request, per-profile cookie managers and the global media stop.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.norsavex.core.shared.BrowserInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Connecting to the browser service, losing it, and the browser-level calls. */
public class BrowserTest extends StandInHarness {

    /**
     * Callback outcomes in arrival order, as "initialized" or as "error " followed by the
     * exception's message.
     */
    private final List<String> events = new ArrayList<>();

    private final Browser.InitializationCallback recorder = new Browser.InitializationCallback() {
        @Override
        public void onInitialized() {
            events.add("initialized");
        }

        @Override
        public void onError(Exception e) {
            events.add("error " + e.getMessage());
        }
    };

    @Test
    public void initializeReachesTheServiceAndReadsItsInfo() {
        // The flag is put in the service's info bundle before binding, and getBrowserInfo reflects
        // it afterwards.
        service.info.putBoolean(BrowserInfo.KEY_USE_TEXTURE_VIEW, true);
        Browser.getInstance().initialize(app, recorder);
        idle();
        assertEquals(List.of("initialized"), events);
        assertTrue(Browser.getInstance().isInitialized());
        assertTrue(Browser.getInstance().getBrowserInfo().isUseTextureViewEnabled());

        // A later initialize posts onInitialized again, never inside the call.
        Browser.getInstance().initialize(app, recorder);
        assertEquals(1, events.size());
        idle();
        assertEquals(List.of("initialized", "initialized"), events);

        Browser.getInstance().dispose();
        assertFalse(Browser.getInstance().isInitialized());
        // After dispose the service holds no client.
        assertNull(service.client);
    }

    @Test
    public void anotherServiceVersionOrAnErrorLeavesTheBrowserUnbound() {
        service.version = "4.22/arm";
        Browser.getInstance().initialize(app, recorder);
        idle();
        // The version is still the rejected one, yet the second error carries the refusal's
        // message, so the refusal is what this attempt reports.
        service.refusal = "no renderer";
        Browser.getInstance().initialize(app, recorder);
        idle();
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("error Peer version mismatch"));
        assertEquals("error no renderer", events.get(1));
        assertFalse(Browser.getInstance().isInitialized());
    }

    @Test
    public void aFailedBindCanBeRetried() {
        // Makes binding to the service's component fail, so initialize throws at once instead of
        // answering through the callback.
        shadowOf(app).declareComponentUnbindable(component);
        assertThrows(RuntimeException.class, () -> Browser.getInstance().initialize(app, recorder));
        // Not left binding: the next call tries to bind again instead of queueing.
        assertThrows(RuntimeException.class, () -> Browser.getInstance().initialize(app, recorder));
        assertEquals(List.of(), events);
    }

    @Test
    public void aServiceLostWhileInitializingAnswersEveryQueuedCallbackOnce() {
        service.dead = true;
        // Two calls are made before the outcome is known: both callbacks are queued, and each gets
        // the same error.
        Browser.getInstance().initialize(app, recorder);
        Browser.getInstance().initialize(app, recorder);
        idle();
        assertEquals(List.of("error Browser process terminated unexpectedly",
                "error Browser process terminated unexpectedly"), events);
        // With the service back, a fresh initialize succeeds, so the lost connection left no state
        // behind.
        service.dead = false;
        Browser.getInstance().initialize(app, recorder);
        idle();
        assertEquals(3, events.size());
        assertEquals("initialized", events.get(2));
    }

    @Test
    public void anOnErrorCallbackMayRetryInitialize() {
        service.version = "4.22/arm";
        Browser.getInstance().initialize(app, new Browser.InitializationCallback() {
            @Override
            public void onInitialized() {
            }

            @Override
            public void onError(Exception e) {
                // Re-enters initialize from inside onError; with the version now accepted, the
                // recorder sees only onInitialized.
                service.version = "4.23/arm";
                Browser.getInstance().initialize(app, recorder);
            }
        });
        idle();
        assertEquals(List.of("initialized"), events);
    }

    @Test
    public void lostServiceNotifiesEveryClientOnceAndViewCallsThenThrow() {
        connect();
        final int[] calls = new int[2];
        BrowserClient first = () -> calls[0]++;
        Browser.getInstance().addBrowserClient(first);
        // The same client is added twice but notified once, so calls[0] ends at 1.
        Browser.getInstance().addBrowserClient(first);
        Browser.getInstance().addBrowserClient(() -> calls[1]++);
        HbbTvView view = new HbbTvView(activity());
        view.init();
        idle();

        service.dead = true;
        // Reports the connection lost through the ServiceConnection that Robolectric recorded for
        // the bind.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(component);
        assertFalse(Browser.getInstance().isInitialized());
        assertThrows(BrowserProcessGoneException.class, view::pause);
        view.disposeQuietly();
        // Client notifications are posted, so the counts are checked only after idle.
        idle();
        assertArrayEquals(new int[] {1, 1}, calls);
        // Only BrowserProcessGoneException is swallowed.
        assertThrows(IllegalStateException.class, () -> new HbbTvView(activity()).disposeQuietly());
    }

    @Test
    public void aRemoteExceptionFromAnApiCallDisposesTheBrowser() {
        connect();
        final int[] calls = new int[1];
        Browser.getInstance().setBrowserClient(() -> calls[0]++);
        // The binder call itself now fails: the browser is disposed as if the service had been
        // lost, and the client is told once.
        service.dead = true;
        assertThrows(BrowserProcessGoneException.class, Browser.getInstance()::stopAllGlobalMedia);
        idle();
        assertEquals(1, calls[0]);
        assertFalse(Browser.getInstance().isInitialized());
    }

    @Test
    public void browserLevelCallsReachTheService() {
        connect();
        final Bundle[] answer = new Bundle[1];
        // The int array and the suffix shape the answer: {1, 3} and "Vendor/2.0" give a value
        // ending in "(1+3) Vendor/2.0", delivered under "value" in the result bundle.
        Browser.getInstance().requestMdsUserAgent("Vendor/2.0", new int[] {1, 3},
                new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        answer[0] = resultData;
                    }
                });
        idle();
        String ua = answer[0].getString("value");
        assertTrue(ua, ua.endsWith("(1+3) Vendor/2.0"));

        // Cookie managers are per profile name: profile-b sees nothing that profile-a set, and
        // clearBrowserContext empties profile-a's cookies.
        final CookieManager before = Browser.getInstance().getCookieManager("profile-a");
        before.setCookie("https://a.test/", "k=v");
        assertEquals("k=v", Browser.getInstance().getCookieManager("profile-a").getCookie("https://a.test/"));
        assertNull(Browser.getInstance().getCookieManager("profile-b").getCookie("https://a.test/"));
        Browser.getInstance().clearBrowserContext("profile-a");
        assertNull(before.getCookie("https://a.test/"));
        // A manager fetched before the clear still shares the context's cookies.
        before.setCookie("https://a.test/", "k=w");
        assertEquals("k=w", Browser.getInstance().getCookieManager("profile-a").getCookie("https://a.test/"));
        Browser.getInstance().stopAllGlobalMedia();
        assertEquals(1, service.globalMediaStops);
    }
}
