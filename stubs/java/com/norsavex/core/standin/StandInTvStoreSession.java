package com.norsavex.core.standin;

import android.net.Uri;
import android.os.RemoteException;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.ITvStoreSession;
import com.norsavex.core.shared.ITvStoreViewHost;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.TvStoreSessionParams;

/** Stand-in for the browser engine's session behind a TvStoreView: its page and TV store hosts. */
public class StandInTvStoreSession extends ITvStoreSession.Default {
    final StandInBrowserService service;
    public final TvStoreSessionParams params;
    public final StandInViewHost viewHost;
    public final Host tvStoreHost = new Host();

    StandInTvStoreSession(StandInBrowserService service, TvStoreSessionParams params) {
        this.service = service;
        this.params = params;
        viewHost = new StandInViewHost(service, params.contentWidth, params.contentHeight,
                params.viewBaseHostClient, params.inputMethodManagerProxy);
    }

    /**
     * The TV store part of the page: it loads the app or the portal it is asked for, and closes
     * them when a test plays the page closing.
     */
    public class Host extends ITvStoreViewHost.Default {
        /** Only a web address can be started as an app. */
        @Override
        public void startApp(String appUrl) throws RemoteException {
            String scheme = Uri.parse(appUrl).getScheme();
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                params.tvStoreViewHostClient.onAppStartError("Cannot start " + appUrl);
                return;
            }
            viewHost.loadPage(appUrl);
        }

        @Override
        public void startPortal() throws RemoteException {
            viewHost.loadPage(params.portalUrl);
        }

        /** The app closes itself. */
        public void closeApp() throws RemoteException {
            params.tvStoreViewHostClient.onAppClosed();
        }

        /** The portal closes itself. */
        public void closePortal() throws RemoteException {
            params.tvStoreViewHostClient.onPortalClosed();
        }
    }

    @Override
    public IViewBaseHost getViewBaseHost() {
        return viewHost;
    }

    @Override
    public ITvStoreViewHost getTvStoreViewHost() {
        return tvStoreHost;
    }

    @Override
    public ICookieManagerHost getCookieManagerHost() {
        return service.cookieStore("");
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
