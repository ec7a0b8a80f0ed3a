package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.InputEvent;
import android.view.KeyEvent;

import com.norsavex.core.standin.StandInTvStoreSession;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** TvStoreView's portal and apps, their events, and its key remapping. */
public class TvStoreViewTest extends StandInHarness {
    private static final String PORTAL = "https://store.example/portal";

    private TvStoreView view;
    /**
     * Shared by the TvStoreClient and the ViewClient, so each assertion checks the order across
     * both kinds of callback.
     */
    private final List<String> events = new ArrayList<>();

    private final TvStoreClient recorder = new TvStoreClient() {
        @Override
        public void onAppStartError(String message) {
            events.add("error " + message);
        }

        @Override
        public void onAppClosed() {
            events.add("app closed");
        }

        @Override
        public void onPortalClosed() {
            events.add("portal closed");
        }
    };

    @Before
    public void openView() {
        connect();
        view = new TvStoreView(activity());
        // Must come before init: the test expects this URL in the session's params, and a second
        // override after init throws IllegalStateException.
        view.overridePortalUrl(PORTAL);
        view.init();
        view.setTvStoreClient(recorder);
        view.setViewClient(new ViewClient() {
            @Override
            public void onPageFinished(ViewBase v, String url) {
                events.add("page " + url);
            }
        });
    }

    private StandInTvStoreSession.Host host() {
        // The newest TvStoreSession the service opened, which is the one init created for this
        // view.
        return service.last(StandInTvStoreSession.class).tvStoreHost;
    }

    @Test
    public void portalAndAppsOpenAndTheirClosingReachesTheClient() throws Exception {
        assertEquals(PORTAL, service.last(StandInTvStoreSession.class).params.portalUrl);
        assertThrows(IllegalStateException.class, () -> view.overridePortalUrl(PORTAL + "2"));
        view.startPortal();
        view.startApp("https://store.example/apps/weather");
        // A market: URL is expected to fail through onAppStartError rather than load a page.
        view.startApp("market://details?id=weather");
        idle();
        StandInTvStoreSession.Host host = host();
        host.closeApp();
        host.closePortal();
        idle();
        assertEquals(List.of("page " + PORTAL, "page https://store.example/apps/weather",
                "error Cannot start market://details?id=weather", "app closed", "portal closed"),
                events);

        // Not after release.
        host.closeApp();
        view.dispose();
        idle();
        // Still five: the closeApp sent just before dispose must not reach the recorder once the
        // view is released.
        assertEquals(5, events.size());
    }

    @Test
    public void keysAreRemappedBeforeReachingTheHost() {
        // Expected mapping: F1 becomes PROG_RED, BACK becomes DEL and DPAD_CENTER becomes ENTER.
        // PLAY_PAUSE alternates, with the first press sending MEDIA_PLAY and the second
        // MEDIA_PAUSE, each for both its down and its up event.
        int[] pressed = {KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE};
        for (int code : pressed) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        List<Integer> received = new ArrayList<>();
        for (InputEvent event : service.last(StandInTvStoreSession.class).viewHost.inputEvents) {
            received.add(((KeyEvent) event).getKeyCode());
        }
        assertEquals(List.of(KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_PROG_RED,
                KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE), received);
    }
}
