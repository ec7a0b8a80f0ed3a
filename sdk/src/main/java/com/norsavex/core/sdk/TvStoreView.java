/*
 * Shows a store portal or store app from a remote browser session inside a ViewBase. ViewBase
 * calls createHost to open a TvStoreSession, passing the portal URL and this view's host client,
 * and calls releaseHost to dispose it. startApp and startPortal go through the view host that the
 * session exposes. Host notifications are reposted to the UI thread and dropped once session is
 * null. Back, Escape, F1 to F4, center and play/pause keys are rewritten to other key codes before
 * ViewBase dispatches them.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.ITvStoreSession;
import com.norsavex.core.shared.ITvStoreViewHost;
import com.norsavex.core.shared.ITvStoreViewHostClient;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.TvStoreSessionParams;

public class TvStoreView extends ViewBase {
    /**
     * Obtained from the session in createHost and cleared in releaseHost; startApp and startPortal
     * require it.
     */
    private ITvStoreViewHost viewHost;

    private TvStoreClient client = new TvStoreClient() {
        // do nothing client
    };

    /**
     * Each callback arrives on a binder thread, is reposted to the UI thread and is skipped once
     * session has been released.
     */
    private final ITvStoreViewHostClient viewHostClient = new ITvStoreViewHostClient.Stub() {
        @Override
        public void onAppStartError(String message) {
            ThreadUtils.postOnUiThread(() -> {
                if (session == null) {
                    return;
                }
                client.onAppStartError(message);
            });
        }

        @Override
        public void onAppClosed() {
            ThreadUtils.postOnUiThread(() -> {
                if (session == null) {
                    return;
                }
                client.onAppClosed();
            });
        }

        @Override
        public void onPortalClosed() {
            ThreadUtils.postOnUiThread(() -> {
                if (session == null) {
                    return;
                }
                client.onPortalClosed();
            });
        }
    };

    private ITvStoreSession session;
    private CookieManager cookieManager;

    /**
     * Null unless overridePortalUrl was called. It is read only when createHost builds the session
     * params.
     */
    private String portalUrl;

    public TvStoreView(Context context) {
        this(context, null);
    }

    public TvStoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvStoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    IViewBaseHost createHost(final int contentWidth, final int contentHeight, final boolean privateBrowsing,
                             final String browserContext, final IViewBaseHostClient viewBaseHostClient,
                             final IInputMethodManagerProxy inputMethodManagerProxy) {
        ThreadUtils.assertOnUiThread();
        // One live session per view; releaseHost must run before another createHost.
        if (session != null) {
            throw new IllegalStateException("TvStoreView already initialized");
        }
        // Only the default context is supported: private browsing or a named context is rejected
        // before anything is created.
        if (privateBrowsing || !browserContext.isEmpty()) {
            throw new IllegalArgumentException("Unsupported browser context configuration");
        }

        // Created before the session, but bound to a remote host only after the session exists.
        cookieManager = new CookieManager();

        try {
            TvStoreSessionParams params = new TvStoreSessionParams();
            params.contentWidth = contentWidth;
            params.contentHeight = contentHeight;
            params.viewBaseHostClient = viewBaseHostClient;
            params.inputMethodManagerProxy = inputMethodManagerProxy;
            params.faviconsEnabled = getFaviconsEnabled();
            params.tvStoreViewHostClient = viewHostClient;
            params.portalUrl = portalUrl;

            session = Browser.getInstance().getClientSessionFactory().createTvStoreSession(params);
            if (session == null) {
                throw new RuntimeException("Unable to initialize TvStoreView");
            }

            // Cookie manager and view host are both taken from the new session before its ViewBase
            // host is returned.
            cookieManager.attachHost(session.getCookieManagerHost());
            viewHost = session.getTvStoreViewHost();

            return session.getViewBaseHost();
        } catch (RemoteException e) {
            // After a RemoteException no host is returned and session is null again.
            session = null;
            Browser.getInstance().notifyBrowserProcessGone(e);
            return null;
        }
    }

    @Override
    void releaseHost() {
        ThreadUtils.assertOnUiThread();

        // viewHost is cleared first. session is cleared even if dispose fails.
        viewHost = null;
        // cookieManager is detached before the session it came from is disposed.
        cookieManager.detachHost();

        try {
            session.dispose();
            session = null;
        } catch (RemoteException e) {
            session = null;
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    /**
     * Must be called before the host is created, because the URL is only copied into the session
     * params.
     */
    public void overridePortalUrl(String portalUrl) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        this.portalUrl = portalUrl;
    }

    public void startApp(String appUrl) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            viewHost.startApp(appUrl);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    public void startPortal() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            viewHost.startPortal();
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    public void setTvStoreClient(TvStoreClient client) {
        ThreadUtils.assertOnUiThread();
        throwIfNull(client);
        this.client = client;
    }

    /**
     * Starts false, so the first play/pause press is sent as PLAY and the next as PAUSE. It flips
     * only on ACTION_DOWN, so a press's down and up events carry the same code.
     */
    private boolean playPauseToggled;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ThreadUtils.assertOnUiThread();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // Back and Escape both reach the page as DEL.
                event = changeKeyEventCode(event, KeyEvent.KEYCODE_DEL);
                break;
            case KeyEvent.KEYCODE_F1:
                event = changeKeyEventCode(event, KeyEvent.KEYCODE_PROG_RED);
                break;
            case KeyEvent.KEYCODE_F2:
                event = changeKeyEventCode(event, KeyEvent.KEYCODE_PROG_GREEN);
                break;
            case KeyEvent.KEYCODE_F3:
                event = changeKeyEventCode(event, KeyEvent.KEYCODE_PROG_YELLOW);
                break;
            case KeyEvent.KEYCODE_F4:
                event = changeKeyEventCode(event, KeyEvent.KEYCODE_PROG_BLUE);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    event = changeKeyEventCode(event, KeyEvent.KEYCODE_ENTER);
                }
                // Center is rewritten to ENTER and dispatched directly here.
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playPauseToggled = !playPauseToggled;
                }

                int key = playPauseToggled ? KeyEvent.KEYCODE_MEDIA_PLAY : KeyEvent.KEYCODE_MEDIA_PAUSE;
                event = changeKeyEventCode(event, key);
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public CookieManager getCookieManager() {
        ThreadUtils.assertOnUiThread();
        // The manager exists before initialization, but it is handed out only once the view has a
        // session.
        throwIfNotInitialized();
        return cookieManager;
    }
}
