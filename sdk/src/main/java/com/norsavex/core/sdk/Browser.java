/*
 * Keeps one process-wide connection from this app to a separately running browser service and
 * moves it through NOT_BOUND, BINDING, INITIALIZING and INITIALIZED. initialize reads the service
 * package and class from the app's manifest meta-data and binds. onServiceConnected then calls the
 * host's initialize, and the host answers through browserHostClient with onInitialized or onError,
 * each moved onto the UI thread. Callbacks queued while binding or initializing are answered
 * together, once, with success or failure. Once initialized, the forwarding methods call the host
 * binder and turn a RemoteException into failBrowserProcessGone, which tears the binding down,
 * tells each registered BrowserClient and throws.
 */
package com.norsavex.core.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.norsavex.core.shared.BrowserInfo;
import com.norsavex.core.shared.IBrowserHost;
import com.norsavex.core.shared.IBrowserHostClient;
import com.norsavex.core.shared.IClientSessionFactory;
import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.TraceAdapter;
import com.norsavex.core.shared.annotation.HiddenApi;
import com.norsavex.core.shared.annotation.StableFvpApi;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Browser {
    private static final String TAG = "tvsdk_Browser";

    @StableFvpApi
    public interface InitializationCallback {
        void onInitialized();
        void onError(Exception e);
    }

    /**
     * BINDING waits for onServiceConnected, INITIALIZING waits for the host's reply through
     * browserHostClient, and dispose returns to NOT_BOUND from any of the others.
     */
    private enum State { NOT_BOUND, BINDING, INITIALIZING, INITIALIZED }
    private State state;
    /**
     * Holds callbacks from initialize calls made before INITIALIZED; notifyInitialized or
     * notifyInitializationFailed drains it.
     */
    private final ArrayList<InitializationCallback> initializationCallbacks = new ArrayList();
    /**
     * Weak so the singleton does not keep the context alive; if it has been collected, dispose
     * skips unbindService.
     */
    private WeakReference<Context> contextRef;
    private IBrowserHost browserHost;
    /**
     * PID reported by the service in onInitialized; dispose resets it to 0.
     */
    private int browserPid;
    private IClientSessionFactory clientSessionFactory;
    private BrowserInfo browserInfo;

    /**
     * Created lazily by getInstance on the UI thread and never replaced, so every SDK class shares
     * one binding.
     */
    private static Browser instance;

    @StableFvpApi
    public static Browser getInstance() {
        ThreadUtils.assertOnUiThread();
        if (instance == null) {
            instance = new Browser();
        }
        return instance;
    }

    private Browser() {
        ThreadUtils.assertOnUiThread();
        state = State.NOT_BOUND;
    }

    private void notifyInitialized() {
        // Iterates the live list and clears it afterwards, so it relies on no callback adding to
        // the list during the loop; each call gets its own trace section.
        for (InitializationCallback callback : initializationCallbacks) {
            TraceAdapter.beginSection("Browser.notifyInitializationCompleted");
            callback.onInitialized();
            TraceAdapter.endSection();
        }
        initializationCallbacks.clear();
    }

    /**
     * Works on a copy and clears the queue first, so a callback that retries initialize queues its
     * new callback for the next binding.
     */
    private void notifyInitializationFailed(Exception e) {
        ArrayList<InitializationCallback> callbacks = new ArrayList<>(initializationCallbacks);
        initializationCallbacks.clear();
        for (InitializationCallback callback : callbacks) {
            callback.onError(e);
        }
    }

    private void checkInitialized() {
        // Guards every method that needs browserHost, clientSessionFactory or browserInfo, which
        // are only set in the INITIALIZED state.
        if (state != State.INITIALIZED) throwIllegalState();
    }

    private void throwIllegalState() {
        throw new IllegalStateException("Illegal state: " + state);
    }

    @StableFvpApi
    public void initialize(Context applicationContext, InitializationCallback initializationCallback) {
        ThreadUtils.assertOnUiThread();
        TraceAdapter.beginSection("Browser.initialize");

        // Only NOT_BOUND starts a bind; later calls join the queue while a bind is in flight, or
        // are answered straight away once initialized.
        switch (state) {
            case NOT_BOUND:
                state = State.BINDING;
                contextRef = new WeakReference(applicationContext);
                initializationCallbacks.add(initializationCallback);

                ApplicationInfo appInfo;
                try {
                    // GET_META_DATA is needed for metaData to hold the two service keys read
                    // below.
                    appInfo = applicationContext.getPackageManager().getApplicationInfo(
                            applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    // Closes the initialize trace section before throwing so begin and end stay
                    // paired.
                    TraceAdapter.endSection();
                    throw new RuntimeException(e);
                }
                final String browserServicePackage = appInfo.metaData.getString(
                        "com.norsavex.core.browser_service_package");
                final String browserServiceClass = appInfo.metaData.getString(
                        "com.norsavex.core.browser_service_class");
                Intent intent = new Intent();
                intent.setClassName(browserServicePackage, browserServiceClass);
                Log.i(TAG, "Establishing connection to " + intent.getComponent().flattenToString());
                TraceAdapter.beginSection("Browser.bindToBrowserService");
                // BIND_AUTO_CREATE starts the service if it is not running; false means the system
                // could not bind to that component at all.
                if (!applicationContext.bindService(
                        intent,
                        serviceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT)) {
                    String errorMessage = "Unable to bind to " +
                            intent.getComponent().flattenToShortString();
                    Log.e(TAG, errorMessage);
                    // Back to NOT_BOUND without the callback, so a later initialize tries again.
                    state = State.NOT_BOUND;
                    initializationCallbacks.remove(initializationCallback);
                    // Two endSection calls close both the bind section and the outer initialize
                    // section.
                    TraceAdapter.endSection();
                    TraceAdapter.endSection();
                    throw new RuntimeException(errorMessage);
                }
                break;

            case BINDING:
            case INITIALIZING:
                initializationCallbacks.add(initializationCallback);
                break;

            case INITIALIZED:
                // Posted rather than called directly, so the callback never runs inside this
                // initialize call.
                ThreadUtils.postOnUiThread(() -> {
                    initializationCallback.onInitialized();
                });
                break;

            default:
                TraceAdapter.endSection();
                throwIllegalState();
        }
        TraceAdapter.endSection();
    }

    /**
     * Throws if already NOT_BOUND. Does not clear browserInfo or the initialization callbacks: the
     * failure paths that call it answer those next.
     */
    public void dispose() {
        // Teardown order: mark NOT_BOUND first, then tell the host and drop its references, then
        // unbind.
        if (state == State.NOT_BOUND) throwIllegalState();
        state = State.NOT_BOUND;

        if (browserHost != null) {
            try {
                // Tells the host this client process is leaving; a RemoteException is ignored
                // because the host may already be gone.
                browserHost.disconnect(android.os.Process.myPid());
            } catch (RemoteException ignored) {
            }
        }
        browserHost = null;
        browserPid = 0;
        clientSessionFactory = null;

        Context context = contextRef.get();
        if (context != null) context.unbindService(serviceConnection);
    }

    /**
     * Connection events arrive only after bindService in initialize has succeeded.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ThreadUtils.assertOnUiThread();
            // onServiceConnected is only expected once per bind, while BINDING.
            if (state != State.BINDING) throwIllegalState();

            TraceAdapter.beginSection("Browser.mServiceConnection.onServiceConnected");
            try {
                // Set before the call because the host's reply is checked against INITIALIZING.
                state = State.INITIALIZING;
                browserHost = IBrowserHost.Stub.asInterface(service);
                // The version string and hash sent here are the same literals compared in
                // browserHostClient.onInitialized.
                browserHost.initialize(
                        android.os.Process.myPid(),
                        "4.23/arm",
                        "54bb7b11ef096c0dfb2755d90a341d04e8bc97cb78ce42743135e1b952ab7ee4",
                        browserHostClient);
            } catch (IllegalArgumentException e) {
                // dispose runs first so the state is NOT_BOUND; a callback that retries initialize
                // from onError then starts a fresh bind.
                Log.e(TAG, "Initialization error", e);
                dispose();
                notifyInitializationFailed(e);
            } catch (RemoteException e) {
                // Unlike failBrowserProcessGone, this path does not throw, so onServiceConnected
                // returns normally.
                notifyBrowserProcessGone(e);
            } finally {
                TraceAdapter.endSection();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            ThreadUtils.assertOnUiThread();
            // The state check keeps a disconnect after dispose from calling dispose again, which
            // would throw on NOT_BOUND.
            if (state != State.NOT_BOUND) {
                notifyBrowserProcessGone(null);
            }
        }
    };

    /**
     * Binder calls can arrive on a binder thread, so each method moves its work onto the UI thread
     * before touching shared state.
     */
    private IBrowserHostClient.Stub browserHostClient = new IBrowserHostClient.Stub() {
        public void onInitialized(
                int browserPid,
                String serviceVersion,
                String serviceHash,
                IClientSessionFactory clientSessionFactory,
                Bundle browserInfo) {
            ThreadUtils.runOnUiThread(() -> {
                if (state != State.INITIALIZING) throwIllegalState();

                TraceAdapter.beginSection("Browser.mBrowserHostClient.onInitialized");
                // The service must be built from exactly the same version as this client.
                if (!"4.23/arm".equals(serviceVersion)
                        || !"54bb7b11ef096c0dfb2755d90a341d04e8bc97cb78ce42743135e1b952ab7ee4".equals(serviceHash)) {
                    String errorMessage =
                            "Peer version mismatch!" +
                            "\nclient: 4.23/arm (54bb7b11ef096c0dfb2755d90a341d04e8bc97cb78ce42743135e1b952ab7ee4)" +
                            "\nservice: " + serviceVersion + " (" + serviceHash + ')';
                    Log.e(TAG, errorMessage);
                    dispose();
                    notifyInitializationFailed(new Exception(errorMessage));
                    TraceAdapter.endSection();
                    return;
                }

                Log.i(TAG, "Successfully connected to browser service at PID " + browserPid);

                // PID, session factory, state and info are all set before notifyInitialized, so
                // callbacks can call getBrowserInfo and getClientSessionFactory.
                Browser.this.browserPid = browserPid;
                Browser.this.clientSessionFactory = clientSessionFactory;
                state = State.INITIALIZED;
                Browser.this.browserInfo = new BrowserInfo(browserInfo);
                notifyInitialized();
                TraceAdapter.endSection();
            });
        }

        public void onError(String errorMessage) {
            ThreadUtils.runOnUiThread(() -> {
                // A host error during initialization disposes the binding and answers every queued
                // callback with onError.
                if (state != State.INITIALIZING) throwIllegalState();

                Log.e(TAG, errorMessage);
                dispose();
                notifyInitializationFailed(new Exception(errorMessage));
            });
        }
    };

    /**
     * A HashSet, so adding the same client twice keeps one entry and it is told of a lost process
     * once.
     */
    private final Set<BrowserClient> browserClients = new HashSet();

    @StableFvpApi
    public boolean isInitialized() {
        ThreadUtils.assertOnUiThread();
        return state == State.INITIALIZED;
    }

    @StableFvpApi
    public void setBrowserClient(BrowserClient browserClient) {
        ThreadUtils.assertOnUiThread();
        // Replaces all registered clients; passing null leaves none.
        browserClients.clear();
        if (browserClient != null) browserClients.add(browserClient);
    }

    @StableFvpApi
    public void addBrowserClient(BrowserClient browserClient) {
        ThreadUtils.assertOnUiThread();
        if (browserClient != null) {
            browserClients.add(browserClient);
        } else {
            throw new NullPointerException("Cannot add null client");
        }
    }

    @StableFvpApi
    public boolean removeBrowserClient(BrowserClient browserClient) {
        ThreadUtils.assertOnUiThread();
        // Returns false when the client was not registered.
        return browserClients.remove(browserClient);
    }

    @StableFvpApi
    public BrowserInfo getBrowserInfo() {
        ThreadUtils.assertOnUiThread();
        checkInitialized();
        return browserInfo;
    }

    public void requestMdsUserAgent(
            String vendorSuffix, int[] platformProfiles, ResultReceiver resultReceiver) {
        ThreadUtils.assertOnUiThread();
        // The answer comes back later through resultReceiver, not as a return value.
        checkInitialized();
        try {
            browserHost.requestMdsUserAgent(vendorSuffix, platformProfiles, resultReceiver);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    @StableFvpApi
    public void stopAllGlobalMedia() {
        ThreadUtils.assertOnUiThread();
        checkInitialized();
        try {
            browserHost.stopAllGlobalMedia();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void clearBrowserContext(String browserContext) {
        ThreadUtils.assertOnUiThread();
        checkInitialized();
        try {
            browserHost.clearBrowserContext(browserContext);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    @UnstableApi
    public CookieManager getCookieManager(String browserContext) {
        ThreadUtils.assertOnUiThread();
        checkInitialized();

        final ICookieManagerHost cookieManagerHost;
        try {
            cookieManagerHost = browserHost.getCookieManagerHost(browserContext);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
            return null;
        }
        CookieManager cookieManager = new CookieManager();
        cookieManager.attachHost(cookieManagerHost);
        return cookieManager;
    }

    @HiddenApi
    void requestSdid(ResultReceiver resultReceiver) {
        ThreadUtils.assertOnUiThread();
        checkInitialized();
        try {
            browserHost.requestSdid(resultReceiver);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    @HiddenApi
    void requestDaid(ResultReceiver resultReceiver) {
        ThreadUtils.assertOnUiThread();
        checkInitialized();
        try {
            browserHost.requestDaid(resultReceiver);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    @HiddenApi
    String getJsonWebTokenUrl() {
        ThreadUtils.assertOnUiThread();
        checkInitialized();
        try {
            return browserHost.getJsonWebTokenUrl();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
            return null;
        }
    }

    IClientSessionFactory getClientSessionFactory() {
        ThreadUtils.assertOnUiThread();
        checkInitialized();
        return clientSessionFactory;
    }

    /**
     * Compares this process's PID with the one the service reported; after dispose browserPid is
     * 0, so this returns true.
     */
    boolean isBrowserPidChanged() {
        ThreadUtils.assertOnUiThread();
        return android.os.Process.myPid() != browserPid;
    }

    /**
     * Notifies even if the binding is already gone (notifyBrowserProcessGone then does nothing)
     * and always throws, so callers never continue after a lost process.
     */
    void failBrowserProcessGone(RemoteException e) {
        ThreadUtils.assertOnUiThread();
        notifyBrowserProcessGone(e);
        throw new BrowserProcessGoneException("Browser process terminated unexpectedly", e);
    }

    /**
     * Runs at most once per binding, because dispose sets NOT_BOUND. e is null when called from
     * onServiceDisconnected. A loss while binding or initializing answers the queued callbacks
     * with onError.
     */
    void notifyBrowserProcessGone(RemoteException e) {
        ThreadUtils.assertOnUiThread();
        // Runs at most once per binding because dispose sets NOT_BOUND; a lost process while
        // binding or initializing also fails the queued callbacks.
        if (state != State.NOT_BOUND) {
            dispose();
            notifyInitializationFailed(
                    new BrowserProcessGoneException("Browser process terminated unexpectedly", e));
            for (BrowserClient browserClient : browserClients) {
                // Each client is told through a separate posted task, so onBrowserProcessGone runs
                // after the current call has returned.
                ThreadUtils.postOnUiThread(() -> {
                    browserClient.onBrowserProcessGone();
                });
            }
            Log.e(TAG, "Browser process terminated unexpectedly", e);
        }
    }
}
