package com.norsavex.core.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.ContextHandle;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IOpAppSession;
import com.norsavex.core.shared.IOpAppViewHost;
import com.norsavex.core.shared.IOpAppViewHostClient;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.OpAppSessionParams;
import com.norsavex.core.shared.SyncResultReceiver;

import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Hosts one OpApp browser session. The configuration setters work only before createHost, because
 * createHost reads every setting into the session parameters once. Client callbacks are delivered
 * on the UI thread and are dropped once the view is released.
 */
public class OpAppView extends ViewBase {
    /**
     * Default profile. Value is 0.
     */
    public static final int DEFAULT_PROFILE = 0;

    /**
     * Default key type mask supported by OpApp keyset API calls.
     */
    public static final int DEFAULT_SUPPORTED_KEYSET = 2047;

    /**
     * By default no operators are advertised. A shared zero-length array has no slots, so nothing
     * can be written into it.
     */
    public static final OpAppOperator[] DEFAULT_OPERATORS = {};

    /**
     * Default user agent suffix. Value is an empty string
     */
    public static final String DEFAULT_USER_AGENT_SUFFIX = "";

    public OpAppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OpAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpAppView(Context context) {
        this(context, null);
    }

    /**
     * Set by a successful createHost and cleared by releaseHost. Every deferred callback and
     * result receiver checks it, so nothing reaches the client after release.
     */
    IOpAppSession session;
    IOpAppViewHost opAppViewHost;

    private CookieManager cookieManager;

    private int profile = DEFAULT_PROFILE;
    /**
     * Starts at 2047, which is 0x7FF, a mask with the eleven lowest bits set. The other-keys list
     * starts empty.
     */
    private int supportedKeyset = DEFAULT_SUPPORTED_KEYSET;
    private int[] supportedOtherKeys = new int[0];
    private String userAgentSuffix = DEFAULT_USER_AGENT_SUFFIX;
    private X509Certificate terminalPackagingCert;
    private PrivateKey terminalPackagingKey;
    private OpAppOperator[] operators = DEFAULT_OPERATORS;
    /**
     * A no-op default, so deferred callbacks can call the client without a null check when
     * setOpAppClient has not been used.
     */
    OpAppClient opAppClient = new OpAppClient() {
        // Empty implementation
    };
    private final TunerDelegateClient tunerDelegateClient =
            new TunerDelegateClient();

    /**
     * Incoming IPC calls are posted to the UI thread, where all other state of this view is read
     * and written. Each posted task checks session again, because the view may be released between
     * the post and the run. Such events are then dropped.
     */
    private final IOpAppViewHostClient viewHostClient =
            new IOpAppViewHostClient.Stub() {
                @Override
                public void onApplicationStartResult(int hbbtvAppId, int hbbtvOrgId, boolean started) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationStartResult(hbbtvAppId, hbbtvOrgId, started);
                        }
                    });
                }

                @Override
                public void onApplicationStopped() {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationStopped();
                        }
                    });
                }

                @Override
                public void onApplicationKeysetChanged(int hbbtvAppId, int hbbtvOrgId, int keyset, int[] otherKeys) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationKeysetChanged(hbbtvAppId, hbbtvOrgId, keyset, otherKeys);
                        }
                    });
                }

                @Override
                public void onApplicationUpdateFinished(int hbbtvAppId, int hbbtvOrgId, boolean immediate) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationUpdateFinished(hbbtvAppId, hbbtvOrgId, immediate);
                        }
                    });
                }

                @Override
                public void onApplicationStateChanged(int previousState, int currentState) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationStateChanged(previousState, currentState);
                        }
                    });
                }

                @Override
                public void onApplicationInputActivated(boolean gainFocus) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationInputActivated(gainFocus);
                        }
                    });
                }

                @Override
                public void onApplicationInputDeactivated() {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationInputDeactivated();
                        }
                    });
                }

                @Override
                public void onApplicationsDiscovered(
                        OpAppApplicationId[] appsOrgIds,
                        int reason) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationsDiscovered(appsOrgIds, reason);
                        }
                    });
                }

                @Override
                public void onApplicationsNotDiscovered(int reason) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationsNotDiscovered(reason);
                        }
                    });
                }

                // The remote side waits on receiver for an answer with result code 0 and a Bundle
                // holding "allow". If the session is gone when the posted task runs, the client is
                // not asked and no answer is sent.
                @Override
                public void onApplicationInstallRequest(OpAppApplicationId applicationId, int usageType, int discoveryMethodMask, SyncResultReceiver receiver) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationInstallRequest(
                                    applicationId,
                                    usageType,
                                    discoveryMethodMask,
                                    new OpAppInstallRequest(new OpAppInstallRequest.Callback() {
                                        @Override
                                        public void allow() {
                                            // The client may answer later. At that time the view
                                            // must still be initialized and the call must be on
                                            // the UI thread, or this throws instead of sending.
                                            ThreadUtils.assertOnUiThread();
                                            throwIfNotInitialized();
                                            final Bundle answer = new Bundle();
                                            answer.putBoolean("allow", true);
                                            receiver.send(0, answer);
                                        }

                                        @Override
                                        public void deny() {
                                            ThreadUtils.assertOnUiThread();
                                            throwIfNotInitialized();
                                            final Bundle answer = new Bundle();
                                            answer.putBoolean("allow", false);
                                            receiver.send(0, answer);
                                        }
                                    }));
                        }
                    });
                }

                @Override
                public void onReplaceUiElements(int[] elements, SyncResultReceiver receiver) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onReplaceUiElements(elements, new ReplaceUiElementsResultCallback() {
                                @Override
                                public void onUiElementsReplaced(int[] result) {
                                    ThreadUtils.assertOnUiThread();
                                    throwIfNotInitialized();
                                    final Bundle answer = new Bundle();
                                    // The client's replacement result goes back under "value" with
                                    // result code 0.
                                    answer.putIntArray("value", result);
                                    receiver.send(0, answer);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onVideoBroadcastActivated(int videoBroadcastId) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onVideoBroadcastActivated(videoBroadcastId);
                        }
                    });
                }

                @Override
                public void onVideoBroadcastDeactivated(int videoBroadcastId) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onVideoBroadcastDeactivated(videoBroadcastId);
                        }
                    });
                }

                @Override
                public void onApplicationUpdateInterrupted(int reason) {
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationUpdateInterrupted(reason);
                        }
                    });
                }

                @Override
                public void onApplicationRequestAccessToDistinctiveIdentifier(int hbbtvAppId, int hbbtvOrgId, String currentUrl, int requestCode) {
                    // The callback is built at once on the IPC thread. Its methods run whenever
                    // the client answers, use opAppViewHost as it is at that moment, and pass
                    // requestCode back with each answer. An answer after release is dropped: the
                    // request went with the session.
                    final HbbTvRequestAccessToDistinctiveIdentifierCallback callback =
                            new HbbTvRequestAccessToDistinctiveIdentifierCallback() {
                                @Override
                                public void allow() {
                                    if (opAppViewHost == null) return;
                                    try {
                                        opAppViewHost.requestToAccessDistinctiveIdentifierAllow(requestCode);

                                    } catch (RemoteException e) {
                                        // A failed IPC call is reported as the browser process
                                        // being gone instead of being thrown to the client.
                                        Browser.getInstance().failBrowserProcessGone(e);
                                    }
                                }

                                @Override
                                public void denyWithReason(int reason) {
                                    if (opAppViewHost == null) return;
                                    try {
                                        opAppViewHost.requestToAccessDistinctiveIdentifierDenyWithReason(requestCode, reason);
                                    } catch (RemoteException e) {
                                        Browser.getInstance().failBrowserProcessGone(e);
                                    }
                                }

                                @Override
                                public void deny() {
                                    // A plain deny is the same as denying with reason 0.
                                    denyWithReason(0);
                                }

                                @Override
                                public void handleInternally() {
                                    if (opAppViewHost == null) return;
                                    try {
                                        opAppViewHost.requestToAccessDistinctiveIdentifierHandleInternally(requestCode);
                                    } catch (RemoteException e) {
                                        Browser.getInstance().failBrowserProcessGone(e);
                                    }
                                }
                            };
                    ThreadUtils.postOnUiThread(() -> {
                        if (session != null) {
                            opAppClient.onApplicationRequestAccessToDistinctiveIdentifier(
                                    hbbtvAppId,
                                    hbbtvOrgId,
                                    currentUrl,
                                    callback);
                        }
                    });
                }
            };

    /**
     * Runs once per initialization. It rejects a second call, private browsing, a non-empty
     * browser context and a missing TunerDelegate before any remote work starts.
     */
    @Override
    IViewBaseHost createHost(int contentWidth, int contentHeight,
            boolean isPrivateBrowsing, String browserContext,
            IViewBaseHostClient viewBaseClient,
            IInputMethodManagerProxy inputMethodManagerProxy) {
        ThreadUtils.assertOnUiThread();
        if (session != null) {
            throw new IllegalStateException("OpAppView already initialized");
        }
        if (isPrivateBrowsing || !browserContext.isEmpty()) {
            throw new IllegalArgumentException("Unsupported browser context configuration");
        }
        // setTunerDelegate must have been called before this. There is no fallback delegate.
        if (tunerDelegateClient.isNullDelegate()) {
            throw new RuntimeException("TunerDelegate is not set");
        }

        // Created before the session so it can be attached as soon as the session exists.
        // releaseHost detaches it.
        cookieManager = new CookieManager();
        try {
            final OpAppSessionParams sessionParams = new OpAppSessionParams();
            sessionParams.contentWidth = contentWidth;
            sessionParams.contentHeight = contentHeight;
            sessionParams.viewBaseHostClient = viewBaseClient;
            sessionParams.inputMethodManagerProxy = inputMethodManagerProxy;
            sessionParams.faviconsEnabled = getFaviconsEnabled();
            sessionParams.tunerDelegate = tunerDelegateClient.getDelegateStub();
            sessionParams.opAppViewHostClient = viewHostClient;
            sessionParams.profile = profile;
            sessionParams.supportedKeyset = supportedKeyset;
            sessionParams.supportedOtherKeys = supportedOtherKeys;
            sessionParams.userAgentSuffix = userAgentSuffix;
            // The key is encoded only together with a certificate. setTerminalPackagingCertAndKey
            // always sets both, so a non-null certificate means a non-null key.
            if (terminalPackagingCert != null) {
                sessionParams.rawTerminalPackagingCert = terminalPackagingCert.getEncoded();
                sessionParams.rawTerminalPackagingPrivateKey = terminalPackagingKey.getEncoded();
            }
            sessionParams.operators = operators;
            // This reads the settings at this moment. Later changes go through setters that throw
            // once initialized.
            session = Browser.getInstance().getClientSessionFactory().
                    createOpAppSession(sessionParams);
            // A null session is treated as an initialization failure.
            if (session == null) {
                throw new RuntimeException("Unable to initialize OpAppView");
            }
            cookieManager.attachHost(session.getCookieManagerHost());
            opAppViewHost = session.getOpAppViewHost();
            // The host references are fetched only after session is known to be non-null.
            tunerDelegateClient.activate(session.getTunerDelegateHost(), 3, false);
            return session.getViewBaseHost();
        } catch (RemoteException e) {
            // On IPC failure the session is dropped and the browser process is reported gone,
            // which throws.
            session = null;
            Browser.getInstance().failBrowserProcessGone(e);
            return null;
        } catch (CertificateEncodingException e) {
            // A certificate encoding failure is rethrown unchecked, with the original as its
            // cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Tear-down drops the host reference, disposes the tuner client and detaches the cookie
     * manager before the session itself is disposed.
     */
    @Override
    void releaseHost() {
        ThreadUtils.assertOnUiThread();
        opAppViewHost = null;
        tunerDelegateClient.dispose();
        cookieManager.detachHost();
        try {
            session.dispose();
            // Cleared once dispose returns or fails. From then on, queued callbacks and pending
            // result receivers see a null session and drop their results.
            session = null;
        } catch (RemoteException e) {
            session = null;
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Returns the cookie manager associated with this view.
     *
     * <p>Must be called on the UI thread after initialization.
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called before initialization
     */
    @Override
    public CookieManager getCookieManager() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Null before the first createHost, hence the initialization check.
        return cookieManager;
    }

    /**
     * Set the profile used by the HBBTV operator.
     *
     * <p>Must be called on the UI thread before OpAppView initialization.</p>
     *
     * @param profile the profile used.
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called after initialization
     */
    public void setProfile(int profile) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        this.profile = profile;
    }

    /**
     * Sets key set that will be supported by all OpApp requesting HbbTvInput.
     * If not set, then the set is {@link OpAppView#DEFAULT_SUPPORTED_KEYSET}.
     *
     * <p>Must be called on the UI thread before OpAppView initialization.</p>
     *
     * @param keyset key type mask
     * @param otherKeys array of key codes which are not in the keyset should be supported.
     *        This array is not changed.
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called after initialization
     */
    public void setSupportedKeyset(int keyset, int[] otherKeys) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        supportedKeyset = keyset;
        // Kept by reference, not copied, and passed to the session parameters as the same array.
        supportedOtherKeys = otherKeys;
    }

    /**
     * Sets User Agent Suffix. This suffix text will be used as part
     * of the user agent value.
     *
     * <p>Must be called on the UI thread before OpAppView initialization.</p>
     *
     * @param userAgentSuffix the suffix to be used.
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called after initialization
     */
    public void setUserAgentSuffix(String userAgentSuffix) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        this.userAgentSuffix = userAgentSuffix;
    }

    /**
     * Sets X509 certificate with a public key corresponding to Terminal Packaging Key and
     * corresponding Terminal Packaging Key.
     *
     * <p>Must be called on the UI thread before OpAppView initialization.</p>
     *
     * @param certificate the Terminal Packaging Certificate
     * @param privateKey the corresponding RSA-based Terminal Packaging Key
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called after initialization
     * @throws InvalidParameterException if either argument is null or the key is not RSA-based
     */
    public void setTerminalPackagingCertAndKey(X509Certificate certificate, PrivateKey privateKey) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        // Both must be given together. createHost relies on this to encode the key whenever a
        // certificate is set.
        if (certificate == null || privateKey == null) {
            throw new InvalidParameterException("Both certificate and private  key must be non-null.");
        }
        // Compared case-sensitively with the standard algorithm name "RSA". Other key types are
        // refused before anything is stored.
        if (!privateKey.getAlgorithm().equals("RSA")) {
            throw new InvalidParameterException(
                    "ETSI TS 103 606 sec. 13.3.3 requires an RSA-based Terminal Packaging Key");
        }
        terminalPackagingCert = certificate;
        terminalPackagingKey = privateKey;
    }

    /**
     * Set OpApp operators list to be advertised by OpApp HbbTVInputServices.
     *
     * <p>Must be called on the UI thread before OpAppView initialization.<p/>
     *
     * @param operators the array of operators to advertise
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called after initialization
     */
    public void setOperators(OpAppOperator[] operators) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        // Kept by reference and passed to the session parameters as given.
        this.operators = operators;
    }

    /**
     * Set the OpAppClient for this view.
     *
     * <p>Must be called on the UI thread.</p>
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     */
    public void setOpAppClient(OpAppClient client) {
        ThreadUtils.assertOnUiThread();
        // Null is refused so the deferred callbacks can always call the client. Unlike the other
        // setters this one also works after initialization, and events posted later go to the new
        // client.
        throwIfNull(client);
        opAppClient = client;
    }

    /**
     * Sets a TunerDelegate that will be used for all current and upcoming sessions belonging
     * to this OpAppView.
     *
     * <p>Must be called on the UI thread before OpAppView initialization.</p>
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called after initialization
     */
    public void setTunerDelegate(TunerDelegate delegate) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        // createHost fails if this has not been called.
        tunerDelegateClient.setTunerDelegate(delegate);
    }

    /**
     * Requests the browser session to start the application specified.
     *
     * Must be called on the UI thread after initialization.
     *
     * @param hbbtvAppId the application ID of the application to start
     * @param hbbtvOrgId the organization ID of the application to start
     * @param startupLocation location of application startup (examples "AutoStart" or URL)
     * @param launchLocation location of application startup request (examples "AutoStart" or URL)
     * @param appType the application type
     * @param callback the result callback
     *
     * Callback receives the "success" value of the result.
     *
     * @see OpAppClient#onApplicationStartResult(int, int, boolean)
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called before initialization
     */
    public void startApplication(int hbbtvAppId, int hbbtvOrgId, String  startupLocation,
                                 String launchLocation, int appType, ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // Since this runs on the UI thread, the Handler is bound to the UI thread's Looper.
            // The receiver checks that it is called there.
            opAppViewHost.startApplication(hbbtvAppId, hbbtvOrgId, startupLocation, launchLocation, appType, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    // A result that arrives after releaseHost is dropped, and callback is never
                    // called.
                    if (session == null) {
                        return;
                    }
                    // Bundle.getBoolean returns false when "success" is missing. If the IPC call
                    // itself throws, callback is never called.
                    callback.onReceiveValue(resultData.getBoolean("success"));
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Requests the browser session to stop the application.
     *
     * Must be called on the UI thread after initialization.
     *
     * @param callback the result callback
     *
     * Callback receives the "success" value of the result.
     *
     * @see OpAppClient#onApplicationStopped()
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called before initialization
     */
    public void stopApplication(ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // Same pattern as startApplication: the result runs on the UI thread, is dropped after
            // release, and a missing "success" reads as false.
            opAppViewHost.stopApplication(new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session == null) {
                        return;
                    }
                    callback.onReceiveValue(resultData.getBoolean("success"));
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Requests the browser session to set the application state.
     *
     * Must be called on the UI thread after initialization.
     *
     * @param newState the state that will be set for the current application
     * @param callback the result callback
     *
     * Callback receives the "success" value of the result.
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called before initialization
     */
    public void setApplicationState(int newState, ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            opAppViewHost.setApplicationState(newState, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session == null) {
                        return;
                    }
                    callback.onReceiveValue(resultData.getBoolean("success"));
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Sets the application context, which indicates how an HbbTV application has been activated.
     *
     * <p>Must be called on the UI thread after initialization.
     *
     * @param startupLocation indicates the location where the application was started
     * (examples "AutoStart" or URL)
     * @param launchLocation indicates the location from which the application was launched
     * (examples "AutoStart" or URL)
     * @param reason the reason of the context change
     * @param callback the result callback
     *
     * Callback receives the "success" value of the result.
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called before initialization
     */
    public void setApplicationContext(String startupLocation,
                                      String launchLocation,
                                      String reason,
                                      ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            opAppViewHost.setApplicationContext(startupLocation, launchLocation, reason, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session == null) {
                        return;
                    }
                    callback.onReceiveValue(resultData.getBoolean("success"));
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Starts discovery of applications identified by organisation id.
     *
     * <p>Must be called on the UI thread after initialisation.
     *
     * @param organisationIdArray array of one or more Application Organisation Ids
     * @param callback the result callback
     *
     * Callback receives the "success" value of the result.
     *
     * @see OpAppClient#onApplicationsDiscovered(OpAppApplicationId[], int)
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called before initialisation
     */
    public void updateApplications(int[] organisationIdArray, ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            opAppViewHost.updateApplications(organisationIdArray, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session == null) {
                        return;
                    }
                    callback.onReceiveValue(resultData.getBoolean("success"));
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Abort any application discovery process currently running for this
     * OpAppView.
     *
     * <p>Must be called on the UI thread after initialisation.
     *
     * @param callback the result callback
     *
     * Callback receives the "success" value of the result.
     *
     * @see OpAppClient#onApplicationsNotDiscovered(int)
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called before initialisation
     */
    public void abortRunningDiscovery(ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            opAppViewHost.abortRunningDiscovery(new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session == null) {
                        return;
                    }
                    callback.onReceiveValue(resultData.getBoolean("success"));
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Uninstalls specified application.
     *
     * <p>Must be called on the UI thread after initialisation.
     *
     * @param hbbtvAppId the application ID of the application to uninstall
     * @param hbbtvOrgId the organization ID of the application to uninstall
     * @param callback the result callback
     *
     * Callback receives the "success" value of the result.
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called before initialisation
     */
    public void uninstallApplication(int hbbtvAppId, int hbbtvOrgId, ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            opAppViewHost.uninstallApplication(hbbtvAppId, hbbtvOrgId, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session == null) {
                        return;
                    }
                    callback.onReceiveValue(resultData.getBoolean("success"));
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Gets the application and organization IDs of the running application.
     *
     * <p>Must be called on the UI thread after initialisation.
     *
     * @param hbbtvOrgId the organization ID
     * @return the running application's IDs
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called before initialisation
     */
    public OpAppApplicationId getRunningApplicationAppIdOrgId(int hbbtvOrgId) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            return opAppViewHost.getRunningApplicationAppIdOrgId(hbbtvOrgId);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
        // Only satisfies the compiler; failBrowserProcessGone always throws.
        return new OpAppApplicationId(0,0);
    }

    /**
     * Attach HbbTV Window.
     *
     * Must be called on the UI thread after initialization.
     *
     * @param hbbtvWindowHandle object which keeps the HbbTV Window handle
     * @param callback the result callback
     *
     * Callback receives the "success" value of the result.
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     * @throws IllegalStateException if called before initialization
     */
    public void attachHbbTvWindow(ContextHandle hbbtvWindowHandle,
                                  ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        // Only the integer handle crosses the process boundary, not the ContextHandle object.
        int contentId = hbbtvWindowHandle.getHandle();

        try {
            opAppViewHost.attachHbbTvWindow(contentId,
                    new SyncResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            ThreadUtils.assertOnUiThread();
                            if (session == null) {
                                return;
                            }
                            callback.onReceiveValue(resultData.getBoolean("success"));
                        }
                    });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }
}
