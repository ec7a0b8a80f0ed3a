package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.norsavex.core.shared.BrowserInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J1-J3: connecting to the browser service, losing it, and the browser-level calls. */
public class BrowserTest extends StandInHarness {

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
        service.info.putBoolean(BrowserInfo.KEY_USE_TEXTURE_VIEW, true);
        Browser.getInstance().initialize(app, recorder);
        idle();
        assertEquals(List.of("initialized"), events);
        assertTrue(Browser.getInstance().isInitialized());
        assertTrue(Browser.getInstance().getBrowserInfo().isUseTextureViewEnabled());
        assertEquals(1000, Browser.getInstance().getBrowserInfo().getRenderingTargetDisposeDelay());

        // A later initialize posts onInitialized again, never inside the call.
        Browser.getInstance().initialize(app, recorder);
        assertEquals(1, events.size());
        idle();
        assertEquals(List.of("initialized", "initialized"), events);

        Browser.getInstance().dispose();
        assertFalse(Browser.getInstance().isInitialized());
        assertEquals(null, service.client);
    }

    @Test
    public void anotherServiceVersionIsRefused() {
        service.version = "4.22/arm";
        Browser.getInstance().initialize(app, recorder);
        idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("error Peer version mismatch"));
        assertFalse(Browser.getInstance().isInitialized());
    }

    @Test
    public void aServiceThatCannotServeReportsItsError() {
        service.refusal = "no renderer";
        Browser.getInstance().initialize(app, recorder);
        idle();
        assertEquals(List.of("error no renderer"), events);
        assertFalse(Browser.getInstance().isInitialized());
    }

    @Test
    public void lostServiceNotifiesEveryClientOnce() {
        connect();
        final int[] calls = new int[2];
        BrowserClient first = () -> calls[0]++;
        Browser.getInstance().addBrowserClient(first);
        Browser.getInstance().addBrowserClient(first);
        Browser.getInstance().addBrowserClient(() -> calls[1]++);

        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(component);
        idle();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertFalse(Browser.getInstance().isInitialized());
    }

    @Test
    public void deadBrowserProcessThrowsFromApiCallsAndDisposeQuietlySwallowsIt() {
        connect();
        final int[] calls = new int[1];
        Browser.getInstance().setBrowserClient(() -> calls[0]++);
        HbbTvView view = new HbbTvView(activity());
        view.init();
        idle();

        service.dead = true;
        try {
            Browser.getInstance().stopAllGlobalMedia();
            fail();
        } catch (BrowserProcessGoneException expected) {
        }
        idle();
        assertEquals(1, calls[0]);
        assertFalse(Browser.getInstance().isInitialized());

        view.disposeQuietly();
        try {
            new HbbTvView(activity()).disposeQuietly();
            fail("only BrowserProcessGoneException is swallowed");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void mdsUserAgentIsBuiltFromSuffixAndProfiles() {
        connect();
        final Bundle[] answer = new Bundle[1];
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
    }

    @Test
    public void cookieManagerIsBoundToItsContextsHost() {
        connect();
        CookieManager cookies = Browser.getInstance().getCookieManager("profile-a");
        cookies.setCookie("https://a.test/", "k=v");
        assertEquals("k=v", service.cookieStores.get("profile-a").cookies.get("https://a.test/"));
        assertEquals("k=v", cookies.getCookie("https://a.test/"));
        assertNotNull(Browser.getInstance().getCookieManager("profile-b"));
        assertEquals(null, Browser.getInstance().getCookieManager("profile-b").getCookie("https://a.test/"));
        Browser.getInstance().stopAllGlobalMedia();
        assertEquals(1, service.globalMediaStops);
    }
}
