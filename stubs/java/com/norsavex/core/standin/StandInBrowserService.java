package com.norsavex.core.standin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.norsavex.core.shared.BrowserInfo;
import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.HbbTvSessionParams;
import com.norsavex.core.shared.IBroadcastResourceHostClient;
import com.norsavex.core.shared.IBroadcastResourceSession;
import com.norsavex.core.shared.IBrowserChannelScannerHostClient;
import com.norsavex.core.shared.IBrowserChannelScannerSession;
import com.norsavex.core.shared.IBrowserHost;
import com.norsavex.core.shared.IBrowserHostClient;
import com.norsavex.core.shared.IClientSessionFactory;
import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IHbbTvSession;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IOpAppDiscoverySession;
import com.norsavex.core.shared.IOpAppSession;
import com.norsavex.core.shared.ITunerSession;
import com.norsavex.core.shared.ITunerTrackerHostClient;
import com.norsavex.core.shared.ITunerTrackerSession;
import com.norsavex.core.shared.ITvMetadataTrackerHostClient;
import com.norsavex.core.shared.ITvMetadataTrackerSession;
import com.norsavex.core.shared.ITvStoreSession;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.IWebViewSession;
import com.norsavex.core.shared.IWindowlessTunerDelegateSession;
import com.norsavex.core.shared.OpAppDiscoverySessionParams;
import com.norsavex.core.shared.OpAppSessionParams;
import com.norsavex.core.shared.TunerSessionParams;
import com.norsavex.core.shared.TvStoreSessionParams;
import com.norsavex.core.shared.WindowlessTunerDelegateSessionParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the browser engine's service process. It is not a browser: it renders nothing,
 * runs no JavaScript and uses no network. It answers the SDK's binder calls from the state those
 * calls give it, so that the SDK can run end to end in tests and the example. Events a real engine
 * starts by itself are sent when a test or the example asks the session objects for them.
 */
public class StandInBrowserService extends Service {

    /** The version pair the SDK was built as; a real service must report exactly this. */
    private static final String SDK_VERSION = "4.23/arm";
    private static final String SDK_HASH =
            "54bb7b11ef096c0dfb2755d90a341d04e8bc97cb78ce42743135e1b952ab7ee4";

    /** The version this service reports; set another to make the SDK refuse it. */
    public String version = SDK_VERSION;
    /** When set, initialize answers onError with this message instead of serving. */
    public String refusal;
    /** The info bundle sent on initialization, read by the SDK as BrowserInfo. */
    public final Bundle info = new Bundle();

    /** The channel list the app's tuner delegates report; tuners, trackers and scanner read it. */
    public final List<Channel> channels = new ArrayList<>();
    /** Every session opened, oldest first, so tests can play events through them. */
    public final List<Object> sessions = new ArrayList<>();
    /** Cookie stores, one per browser context. */
    public final Map<String, CookieStore> cookieStores = new HashMap<>();

    /**
     * Set to make initialize, stopAllGlobalMedia, the view host's pause and the metadata tracker
     * session's host fetch and dispose answer as if the browser process had died.
     */
    public boolean dead;

    public IBrowserHostClient client;
    public int clientPid;
    public int globalMediaStops;
    /** This device's id, made once per service. */
    private final String deviceId = UUID.randomUUID().toString();

    public StandInBrowserService() {
        info.putBoolean(BrowserInfo.KEY_HBBTV_CALL_REROUTING, true);
        info.putInt(BrowserInfo.KEY_RENDERING_TARGET_DISPOSE_DELAY, 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return host;
    }

    /** The newest open session of the given type, or null. */
    public <T> T last(Class<T> type) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (type.isInstance(sessions.get(i))) return type.cast(sessions.get(i));
        }
        return null;
    }

    /** Answers a host call's receiver with its outcome, under "success" as the SDK reads it. */
    static void answerSuccess(ResultReceiver receiver, boolean success) {
        Bundle result = new Bundle();
        result.putBoolean("success", success);
        receiver.send(0, result);
    }

    /** Hosts call this first where a dead browser process must show. */
    void checkAlive() throws DeadObjectException {
        if (dead) throw new DeadObjectException();
    }

    /** Called by a session's dispose. */
    void closed(Object session) {
        sessions.remove(session);
    }

    private <T> T open(T session) {
        sessions.add(session);
        return session;
    }

    CookieStore cookieStore(String browserContext) {
        return cookieStores.computeIfAbsent(browserContext, c -> new CookieStore());
    }

    /** Cookies of one browser context, by URL. */
    public static class CookieStore extends ICookieManagerHost.Stub {
        public final Map<String, String> cookies = new HashMap<>();

        @Override
        public void setCookie(String url, String value) {
            cookies.put(url, value);
        }

        @Override
        public String getCookie(String url) {
            return cookies.get(url);
        }
    }

    private final IBrowserHost.Stub host = new IBrowserHost.Stub() {
        @Override
        public void initialize(int pid, String clientVersion, String clientHash,
                               IBrowserHostClient browserHostClient) throws RemoteException {
            checkAlive();
            if (refusal != null) {
                browserHostClient.onError(refusal);
                return;
            }
            client = browserHostClient;
            clientPid = pid;
            client.onInitialized(Process.myPid(), version, SDK_HASH, factory, info);
        }

        @Override
        public void disconnect(int pid) {
            if (pid == clientPid) client = null;
        }

        @Override
        public void requestMdsUserAgent(String vendorSuffix, int[] platformProfiles,
                                        ResultReceiver resultReceiver) {
            StringBuilder ua = new StringBuilder("Mozilla/5.0 (Linux) HbbTV/1.6.1 (");
            for (int i = 0; i < platformProfiles.length; i++) {
                ua.append(i == 0 ? "" : "+").append(platformProfiles[i]);
            }
            ua.append(") ").append(vendorSuffix);
            Bundle result = new Bundle();
            result.putString("value", ua.toString());
            resultReceiver.send(0, result);
        }

        @Override
        public void stopAllGlobalMedia() throws DeadObjectException {
            checkAlive();
            globalMediaStops++;
        }

        @Override
        public void clearBrowserContext(String browserContext) {
            cookieStore(browserContext).cookies.clear();
        }

        @Override
        public ICookieManagerHost getCookieManagerHost(String browserContext) {
            return cookieStore(browserContext);
        }

        @Override
        public void requestSdid(ResultReceiver resultReceiver) {
            Bundle result = new Bundle();
            result.putString("value", deviceId);
            resultReceiver.send(0, result);
        }

        /** The app's id is derived from the device's and the client's, as a browser keys it. */
        @Override
        public void requestDaid(ResultReceiver resultReceiver) {
            Bundle result = new Bundle();
            result.putString("value", Integer.toHexString((deviceId + clientPid).hashCode()));
            resultReceiver.send(0, result);
        }

        @Override
        public String getJsonWebTokenUrl() {
            return "https://localhost/jwt/" + deviceId;
        }
    };

    private final IClientSessionFactory.Stub factory = new IClientSessionFactory.Stub() {
        @Override
        public ITunerSession createTunerSession(TunerSessionParams params) {
            return open(new StandInTunerSession(StandInBrowserService.this, params));
        }

        @Override
        public ITunerTrackerSession createTunerTrackerSession(ITunerTrackerHostClient hostClient) {
            return open(new StandInTunerTrackerSession(StandInBrowserService.this, hostClient));
        }

        @Override
        public ITvMetadataTrackerSession createTvMetadataTrackerSession(
                ITvMetadataTrackerHostClient hostClient) {
            return open(new StandInTvMetadataTrackerSession(StandInBrowserService.this, hostClient));
        }

        @Override
        public IBrowserChannelScannerSession createBrowserChannelScannerSession(
                IBrowserChannelScannerHostClient hostClient) {
            return open(new StandInChannelScannerSession(StandInBrowserService.this, hostClient));
        }

        @Override
        public IBroadcastResourceSession createBroadcastResourceSession(
                IBroadcastResourceHostClient hostClient) {
            return open(new StandInBroadcastResourceSession(StandInBrowserService.this, hostClient));
        }

        @Override
        public IOpAppDiscoverySession createOpAppDiscoverySession(OpAppDiscoverySessionParams params) {
            return open(new StandInOpAppDiscoverySession(StandInBrowserService.this, params));
        }

        @Override
        public IWindowlessTunerDelegateSession createWindowlessTunerDelegateSession(
                WindowlessTunerDelegateSessionParams params) {
            return open(new StandInWindowlessTunerDelegateSession(StandInBrowserService.this, params));
        }

        @Override
        public IHbbTvSession createHbbTvSession(HbbTvSessionParams params) {
            return open(new StandInHbbTvSession(StandInBrowserService.this, params));
        }

        @Override
        public IOpAppSession createOpAppSession(OpAppSessionParams params) {
            return open(new StandInOpAppSession(StandInBrowserService.this, params));
        }

        @Override
        public ITvStoreSession createTvStoreSession(TvStoreSessionParams params) {
            return open(new StandInTvStoreSession(StandInBrowserService.this, params));
        }

        @Override
        public IWebViewSession createWebViewSession(int contentWidth, int contentHeight,
                IViewBaseHostClient viewBaseHostClient,
                IInputMethodManagerProxy inputMethodManagerProxy) {
            return open(new StandInWebViewSession(StandInBrowserService.this, contentWidth,
                    contentHeight, viewBaseHostClient, inputMethodManagerProxy));
        }
    };
}
