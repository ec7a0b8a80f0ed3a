/*
 * Wraps a remote discovery session that comes from the browser's client session factory,
 * forwarding UI-thread requests to the session's host and returning each boolean outcome through a
 * ValueCallback. Events from the remote side arrive on the hostClient stub, are reposted to the UI
 * thread, converted where needed, and then passed to the registered client. The session field is
 * the shared state: init sets it, dispose clears it, and every queued event or pending result
 * rechecks it, so nothing reaches the client after disposal. Callers must call init once before
 * any request, and call dispose only after that; a RemoteException is reported as a lost browser
 * process.
 */
package com.norsavex.core.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.IOpAppDiscoveryControllerHost;
import com.norsavex.core.shared.IOpAppDiscoveryControllerHostClient;
import com.norsavex.core.shared.IOpAppDiscoverySession;
import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppDiscoverySessionParams;
import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.SyncResultReceiver;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * The class that controls Op App Discovery.
 */
public class OpAppDiscoveryController {
    /**
     * Receives the forwarded events. The constructor sets it to a no-op implementation, and the
     * setter replaces it.
     */
    OpAppDiscoveryControllerClient discoveryClient;
    /**
     * Non-null only between a successful init and dispose. It also serves as the liveness flag
     * that every deferred callback checks.
     */
    IOpAppDiscoverySession session;

    /**
     * Taken from the session in init and used by each request method.
     */
    private IOpAppDiscoveryControllerHost host;

    /**
     * Guards every public operation after init, so a call before init or after dispose throws
     * IllegalStateException.
     */
    final void checkInitialized() {
        if (session == null) {
            throw new IllegalStateException("OpAppDiscoveryController not initialized");
        }
    }

    /**
     * Binder stub handed to the remote session in init. Each method reposts its work with
     * runOnUiThread and rechecks session there, because dispose may run between the remote call
     * and the posted task.
     */
    private final IOpAppDiscoveryControllerHostClient hostClient = new IOpAppDiscoveryControllerHostClient.Stub() {
        @Override
        public void onBroadbandDiscoveryStarted(int[] orgIds, int[] discoveryMethodMasks) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    // Pairs the two arrays by index. For example, orgIds {5, 9} with masks {1, 3}
                    // yields configurations (5,1) and (9,3). The mask array must be at least as
                    // long as orgIds, or indexing throws.
                    OpAppBroadbandDiscoveryConfiguration[] configs = new OpAppBroadbandDiscoveryConfiguration[orgIds.length];
                    for (int i = 0; i < orgIds.length; i++) {
                        configs[i] = new OpAppBroadbandDiscoveryConfiguration(orgIds[i], discoveryMethodMasks[i]);
                    }
                    discoveryClient.onBroadbandDiscoveryStarted(configs);
                }
            });
        }

        @Override
        public void onDownloadFromNitOrBatNotStarted(int triggerReason) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    discoveryClient.onDownloadFromNitOrBatNotStarted(triggerReason);
                }
            });
        }

        @Override
        public void onBroadbandDiscoveryPartiallyFinished(int organisationId, int discoveryMethod, int downloadStatus) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    discoveryClient.onBroadbandDiscoveryPartiallyFinished(organisationId, discoveryMethod, downloadStatus);
                }
            });
        }

        @Override
        public void onApplicationInstallRequested(OpAppApplicationId applicationId, int usageType, int discoveryMethodMask, SyncResultReceiver resultReceiver) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    // Wraps the remote result receiver in an OpAppInstallRequest, so the client
                    // answers later by calling allow or deny. Each answer sends result code 0 with
                    // a boolean "allow" entry.
                    discoveryClient.onApplicationInstallRequested(applicationId, usageType, discoveryMethodMask, new OpAppInstallRequest(new OpAppInstallRequest.Callback() {
                        @Override
                        public void allow() {
                            ThreadUtils.assertOnUiThread();
                            // If the controller was disposed before the client answered, this
                            // throws IllegalStateException and no reply is sent.
                            checkInitialized();

                            Bundle data = new Bundle();
                            data.putBoolean("allow", true);
                            resultReceiver.send(0, data);
                        }

                        @Override
                        public void deny() {
                            ThreadUtils.assertOnUiThread();
                            checkInitialized();

                            Bundle data = new Bundle();
                            data.putBoolean("allow", false);
                            resultReceiver.send(0, data);
                        }
                    }));
                }
            });
        }

        @Override
        public void onAvailableApplicationsObtained(OpAppApplicationId[] applicationsIds, int triggerReason) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    discoveryClient.onAvailableApplicationsObtained(applicationsIds, triggerReason);
                }
            });
        }
    };

    /**
     * Must run on the UI thread, as every other entry point except the setter does.
     */
    public OpAppDiscoveryController() {
        ThreadUtils.assertOnUiThread();

        // No-op client until one is set.
        discoveryClient = new OpAppDiscoveryControllerClient() {
        };
    }

    /**
     * Queued events read this field when they run, so they reach whichever client is set at that
     * moment.
     */
    public void setOpAppDiscoveryControllerClient(OpAppDiscoveryControllerClient discoveryClient) {
        this.discoveryClient = discoveryClient;
    }

    public void init() {
        ThreadUtils.assertOnUiThread();

        // A second init without dispose is rejected here.
        if (session != null) {
            throw new IllegalStateException("OpAppDiscoveryController already initialized");
        }

        try {
            OpAppDiscoverySessionParams params = new OpAppDiscoverySessionParams();
            params.opAppDiscoveryControllerHostClient = hostClient;
            // Placing hostClient in the params is what lets the remote session deliver events back
            // to this controller.
            session = Browser.getInstance().getClientSessionFactory().createOpAppDiscoverySession(params);

            // A null session leaves the controller uninitialized and surfaces as an unchecked
            // exception.
            if (session == null) {
                throw new RuntimeException("Unable to initialize OpAppDiscoveryController");
            }

            host = session.getOpAppDiscoveryControllerHost();
        } catch (RemoteException e) {
            // Resetting session keeps the controller uninitialized, so a later init can retry. The
            // failure is reported to the browser instead of thrown.
            session = null;
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void dispose() {
        ThreadUtils.assertOnUiThread();
        checkInitialized();

        // Cleared first so that host is dropped even if the remote dispose fails.
        host = null;

        try {
            session.dispose();
            // session becomes null once the remote dispose returns or fails. From then on, queued
            // events and pending results see null and are ignored.
            session = null;
        } catch (RemoteException e) {
            // Even when the remote dispose fails, the controller ends up disposed locally, and
            // pending callbacks are ignored.
            session = null;
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void startDiscoveryService(OpAppOperator[] operators, X509Certificate terminalPackagingCertificate, PrivateKey terminalPackagingKey,
                                      final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        checkInitialized();

        try {
            // The certificate and key are sent in encoded byte form. A certificate encoding
            // failure becomes an unchecked RuntimeException, and the callback is never invoked.
            host.startDiscoveryService(operators, terminalPackagingCertificate.getEncoded(), terminalPackagingKey.getEncoded(),
                    new SyncResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            ThreadUtils.assertOnUiThread();

                            if (session != null) {
                                // Bundle.getBoolean returns false when "success" is absent, so a
                                // missing entry reads as failure. If dispose ran first, the result
                                // is dropped and the callback never fires.
                                callback.onReceiveValue(resultData.getBoolean("success"));
                            }
                        }
                    });
        } catch (CertificateEncodingException e) {
            throw new RuntimeException("Unable to get terminal packaging certificate and/or key in DER format.");
        } catch (RemoteException e) {
            // After a RemoteException the callback is never invoked, so callers should not wait on
            // it.
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void stopDiscoveryService(final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        checkInitialized();

        try {
            // Uses the same result pattern as startDiscoveryService: a UI-thread receiver reads
            // "success" and skips the callback once disposed.
            host.stopDiscoveryService(new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();

                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void startBroadbandDiscovery(int[] orgIds, final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        checkInitialized();

        try {
            // The organisation ids are passed through unchanged, and the boolean result comes back
            // on the UI thread.
            host.startBroadbandDiscovery(orgIds, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();

                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void stopBroadbandDiscovery(final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        checkInitialized();

        try {
            // Reports its outcome through the same UI-thread receiver pattern as the other
            // requests.
            host.stopBroadbandDiscovery(new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();

                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void notifyNewNitOrBat(String[] newUris, final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        checkInitialized();

        try {
            // The new URIs go to the host as given, and only the "success" flag comes back.
            host.notifyNewNitOrBat(newUris, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();

                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    public void uninstallApplication(int appId, int orgId, final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        checkInitialized();

        try {
            // The application is identified by the pair of appId and orgId. The result is
            // delivered only while the session is still set.
            host.uninstallApplication(appId, orgId, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();

                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }
}
