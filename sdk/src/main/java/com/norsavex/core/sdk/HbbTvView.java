/*
 * Connects an Android view to an HbbTV session reached through AIDL-style interfaces that can fail
 * with RemoteException. createHost copies the settings stored by the setters into
 * HbbTvSessionParams, asks the client session factory for a session, and keeps that session's view
 * host, cookie host and tuner delegate host. releaseHost tears these down again. Session events
 * arrive on the IHbbTvViewHostClient stub and are posted through ThreadUtils.runOnUiThread; they
 * update the applications tracker and reach the HbbTvClient only while a session exists. App
 * commands go the other way through hbbTvViewHost, and a RemoteException is reported to Browser as
 * a lost browser process.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.media.tv.TvContentRating;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.norsavex.core.shared.ApplicationLaunchError;
import com.norsavex.core.shared.BrowserInfo;
import com.norsavex.core.shared.ContextHandle;
import com.norsavex.core.shared.DvbLocator;
import com.norsavex.core.shared.HandsetCapabilities;
import com.norsavex.core.shared.HbbTvApplication;
import com.norsavex.core.shared.HbbTvSessionParams;
import com.norsavex.core.shared.IHbbTvSession;
import com.norsavex.core.shared.IHbbTvViewHost;
import com.norsavex.core.shared.IHbbTvViewHostClient;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.KeyDescription;

/**
 * A view that displays HbbTV applications and hosts TV player functionality
 **/
public class HbbTvView extends ViewBase {

    /**
     * Initial value of supportedKeyset. createHost passes it to the session unchanged unless
     * setSupportedKeyset replaced it before initialization.
     */
    public static final int DEFAULT_SUPPORTED_KEYSET = 2047;

    /**
     * Initial userAgentSuffix, used until setUserAgentSuffix replaces it before initialization.
     */
    public static final String DEFAULT_USER_AGENT_SUFFIX = "";
    /**
     * Shared static zero-length array used as the initial platformProfiles, so every view that
     * never calls setSupportedProfiles hands this same instance to its session.
     */
    public static final int[] DEFAULT_PLATFORM_PROFILES = new int[0];

    /**
     * Receives session events on the Binder side. Each method captures its arguments in a task for
     * ThreadUtils.runOnUiThread, and the task tests hbbTvSession when it runs, so events that land
     * after releaseHost cleared the session never reach hbbTvClient. Request-style events also
     * build a callback object whose methods send the app's answer back through hbbTvViewHost.
     */
    private final IHbbTvViewHostClient hbbTvViewHostClient = new IHbbTvViewHostClient.Stub() {
        @Override
        public void onAitUpdated(final HbbTvApplication[] applications) {
            // Only forwarded; unlike the parsing-state events below, this one leaves
            // applicationsTracker untouched.
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onAitUpdated(applications);
                }
            });
        }

        @Override
        public void onAitParsingCompleted() {
            ThreadUtils.runOnUiThread(() -> {
                // The tracker is updated before the session test, so it records parsing completion
                // even when the client is not told.
                applicationsTracker.setAitParsingCompleted();
                if (hbbTvSession != null) {
                    hbbTvClient.onAitParsingCompleted();
                }
            });
        }

        @Override
        public void onAitParsingError() {
            ThreadUtils.runOnUiThread(() -> {
                // Same order as parsing completion: tracker first, and the client only while a
                // session is live.
                applicationsTracker.setAitParsingError();
                if (hbbTvSession != null) {
                    hbbTvClient.onAitParsingError();
                }
            });
        }

        @Override
        public void onAitInvalidated() {
            ThreadUtils.runOnUiThread(() -> {
                // Invalidation follows the same order, so the tracker state and the client
                // notification stay in step while a session exists.
                applicationsTracker.setAitInvalidated();
                if (hbbTvSession != null) {
                    hbbTvClient.onAitInvalidated();
                }
            });
        }

        @Override
        public void onMheg5ApplicationStatusChanged(
                final int originalNetworkId, final int transportStreamId,
                final int serviceId, final boolean mheg5ApplicationPresent) {
            // MHEG-5 presence is forwarded only; the tracker keeps no record of it.
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onMheg5ApplicationStatusChanged(
                            originalNetworkId, transportStreamId, serviceId,
                            mheg5ApplicationPresent);
                }
            });
        }

        @Override
        public void onAitApplicationNotStarted(
                final @ApplicationLaunchError int reason,
                final int appId,
                final int orgId,
                final String appUrl,
                final boolean isBroadcastRelated) {
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onAitApplicationNotStarted(
                            reason, appId, orgId, appUrl, isBroadcastRelated);
                }
            });
        }

        @Override
        public void onApplicationNotStarted(
                final @ApplicationLaunchError int reason,
                final int appId,
                final int orgId,
                final String appUrl,
                final boolean isBroadcastRelated) {
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onApplicationNotStarted(
                            reason, appId, orgId, appUrl, isBroadcastRelated);
                }
            });
        }

        @Override
        public void onApplicationStarted(
                final int appId,
                final int orgId,
                final String appUrl,
                final boolean isBroadcastRelated,
                final boolean isStartedAutomatically,
                final boolean isTrusted,
                final boolean isActive) {
            ThreadUtils.runOnUiThread(() -> {
                // The tracker's record of started applications is what getMainApplicationInfo and
                // the isXxxRunning queries read, so it is updated before the client hears of the
                // start.
                applicationsTracker.applicationStarted(appId, orgId,
                        appUrl, isBroadcastRelated, isStartedAutomatically, isTrusted, isActive);
                if (hbbTvSession != null) {
                    hbbTvClient.onApplicationStarted(
                            appId, orgId, appUrl,
                            isBroadcastRelated,
                            isStartedAutomatically,
                            isTrusted,
                            isActive);
                }
            });
        }

        @Override
        public void onApplicationStopped(
                final int appId,
                final int orgId,
                final String appUrl,
                final boolean isBroadcastRelated,
                final boolean willLoadNewApp) {
            ThreadUtils.runOnUiThread(() -> {
                // Updated before the client callback, so a client that queries the view from
                // inside onApplicationStopped already sees the tracker changed by this stop.
                applicationsTracker.applicationStopped(
                        appId, orgId, appUrl, isBroadcastRelated, willLoadNewApp);
                if (hbbTvSession != null) {
                    hbbTvClient.onApplicationStopped(
                            appId, orgId, appUrl, isBroadcastRelated, willLoadNewApp);
                }
            });
        }

        @Override
        public void onAppUrlLoadRequest(final String appUrl, final int appOrigin) {
            // Built on the calling thread, but every answer method asserts the UI thread, so the
            // client must answer from there. No request id is captured: each answer goes to
            // hbbTvViewHost as a bare call.
            final AppUrlLoadRequestCallback callback = new AppUrlLoadRequestCallback() {
                @Override
                public void allow() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.appUrlLoadRequestCallbackAllow();
                    } catch (RemoteException e) {
                        // The RemoteException is not rethrown; Browser is told the browser process
                        // is gone and allow() returns normally.
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }

                @Override
                public void deny() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.appUrlLoadRequestCallbackDeny();
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }

                @Override
                public void denyUser() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.appUrlLoadRequestCallbackDenyUser();
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }
            };
            // The callback is created before posting, so the same instance reaches the client
            // whenever the task runs.
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onAppUrlLoadRequest(appUrl, appOrigin, callback);
                }
            });
        }

        @Override
        public void onAitAppLoadRequest(final int appId,
                                 final int orgId,
                                 final String appUrl,
                                 final boolean isBroadcastRelated,
                                 final int appOrigin,
                                 final boolean autostartLaunching,
                                 final String[] ratings,
                                 final String baseUrl) {
            // This callback accepts a single answer. responded is set once the remote call returns
            // or its RemoteException has been reported, and any later allow,
            // allowAndOverrideSecurityPolicy, allowAsTivuPrivileged or deny then throws
            // IllegalStateException.
            final AitAppLoadRequestCallback callback = new AitAppLoadRequestCallback() {
                private boolean responded;

                // Returns on the first answer and throws once responded is true. It runs before
                // the remote call, so a rejected second answer never reaches the host.
                private void ensureNotResponded() {
                    if (!responded) {
                        return;
                    }
                    throw new IllegalStateException("Only one response is allowed");
                }

                @Override
                public void allow() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    ensureNotResponded();
                    try {
                        hbbTvViewHost.aitAppLoadRequestCallbackAllow();
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                    // Set only after the host call, so if the thread assertion or
                    // throwIfNotInitialized throws, the callback can still be answered later.
                    responded = true;
                }

                @Override
                public void allowAndOverrideSecurityPolicy(final boolean isTrusted) {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    ensureNotResponded();
                    try {
                        // isTrusted is passed to the host as given; the single-answer rule applies
                        // as for allow().
                        hbbTvViewHost.aitAppLoadRequestCallbackAllowAndOverrideSecPolicy(isTrusted);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                    responded = true;
                }

                @Override
                public void allowAsTivuPrivileged() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    ensureNotResponded();
                    try {
                        hbbTvViewHost.aitAppLoadRequestCallbackAllowAsTivuPrivileged();
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                    responded = true;
                }

                @Override
                public void deny(final int reason) {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    ensureNotResponded();
                    // Maps reason onto the two flags the host takes: 0 sets neither, 1 and 2 set
                    // silent only, 3 sets silent and connection error. For example deny(2) sends
                    // (true, false) and deny(3) sends (true, true).
                    boolean isSilent = false;
                    boolean isConnectionError = false;
                    switch (reason) {
                        case 0:
                            break;
                        case 1:
                        case 2:
                            isSilent = true;
                            break;
                        case 3:
                            isSilent = true;
                            isConnectionError = true;
                            break;
                        default:
                            // Thrown before responded is set, so after an invalid reason such as
                            // deny(4) the client can still send one valid answer.
                            throw new IllegalArgumentException(
                                    "Invalid reason argument in " +
                                            "AitAppLoadRequestCallback::deny(int reason) call.");
                    }
                    try {
                        hbbTvViewHost.aitAppLoadRequestCallbackDeny(isSilent, isConnectionError);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                    responded = true;
                }
            };

            // Ratings are converted on the calling thread before the task is posted, each string
            // parsed with TvContentRating.unflattenFromString. A null ratings array fails here
            // with NullPointerException and nothing is posted.
            final TvContentRating[] contentRatings = new TvContentRating[ratings.length];
            for (int i = 0; i < ratings.length; ++i) {
                contentRatings[i] = TvContentRating.unflattenFromString(ratings[i]);
            }
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    // The client gets the converted TvContentRating array, not the raw strings
                    // received from the session.
                    hbbTvClient.onAitAppLoadRequest(
                            appId, orgId, appUrl, isBroadcastRelated, appOrigin,
                            autostartLaunching, contentRatings, baseUrl, callback);
                }
            });
        }

        @Override
        public void onApplicationVisibilityChanged(
                final int appId,
                final int orgId,
                final String appUrl,
                final boolean isBroadcastRelated,
                final boolean visible) {
            ThreadUtils.runOnUiThread(() -> {
                // Visibility is mirrored into the tracker first, then forwarded with the same
                // arguments.
                applicationsTracker.applicationVisibilityChanged(
                        appId, orgId, appUrl, isBroadcastRelated, visible);
                if (hbbTvSession != null) {
                    hbbTvClient.onApplicationVisibilityChanged(
                            appId, orgId, appUrl, isBroadcastRelated, visible);
                }
            });
        }

        @Override
        public void onApplicationStatusChanged(
                final int appId,
                final int orgId,
                final String appUrl,
                final boolean isBroadcastRelated) {
            ThreadUtils.runOnUiThread(() -> {
                // Tracker first, client second, the same order as the other application lifecycle
                // events.
                applicationsTracker.applicationStatusChanged(
                        appId, orgId, appUrl, isBroadcastRelated);
                if (hbbTvSession != null) {
                    hbbTvClient.onApplicationStatusChanged(
                            appId, orgId, appUrl, isBroadcastRelated);
                }
            });
        }

        @Override
        public void onApplicationKeysetChanged(
                final int appId,
                final int orgId,
                final String appUrl,
                final boolean isBroadcastRelated,
                final int keyset,
                final int[] otherKeys) {
            ThreadUtils.runOnUiThread(() -> {
                // The same otherKeys array instance goes to the tracker and to the client.
                applicationsTracker.applicationKeysetChanged(
                        appId, orgId, appUrl, isBroadcastRelated, keyset, otherKeys);
                if (hbbTvSession != null) {
                    hbbTvClient.onApplicationKeysetChanged(
                            appId, orgId, appUrl, isBroadcastRelated, keyset, otherKeys);
                }
            });
        }

        @Override
        public void onApplicationActiveStateChanged(
                final int appId,
                final int orgId,
                final String appUrl,
                final boolean isBroadcastRelated,
                final boolean isActive) {
            ThreadUtils.runOnUiThread(() -> {
                // Active state is tracked as well as forwarded, and also arrives as an argument of
                // onApplicationStarted.
                applicationsTracker.applicationActiveStateChanged(
                        appId, orgId, appUrl, isBroadcastRelated, isActive);
                if (hbbTvSession != null) {
                    hbbTvClient.onApplicationActiveStateChanged(
                            appId, orgId, appUrl, isBroadcastRelated, isActive);
                }
            });
        }

        @Override
        public void onApplicationRequestAccessToDistinctiveIdentifier(
                final int appId, final int orgId, final String origin, final int requestId) {
            // These responses carry requestId, which lets the host match the answer to its
            // request. Unlike the other callbacks, these methods do not assert the UI thread, and
            // an answer after release is dropped instead of thrown: the request went with the
            // session.
            final HbbTvRequestAccessToDistinctiveIdentifierCallback callback =
                new HbbTvRequestAccessToDistinctiveIdentifierCallback() {
                @Override
                public void allow() {
                    // hbbTvViewHost is cleared as the first step of releaseHost, so an answer that
                    // arrives afterwards returns here instead of reaching the host.
                    if (hbbTvViewHost == null) return;
                    try {
                        hbbTvViewHost.requestToAccessDistinctiveIdentifierAllow(requestId);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }

                @Override
                public void denyWithReason(int reason) {
                    if (hbbTvViewHost == null) return;
                    try {
                        hbbTvViewHost.requestToAccessDistinctiveIdentifierDenyWithReason(
                            requestId, reason);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }

                @Override
                public void deny() {
                    // deny() is denyWithReason(0), so it shares that method's null check and
                    // request id.
                    denyWithReason(0);
                }

                @Override
                public void handleInternally() {
                    if (hbbTvViewHost == null) return;
                    try {
                        hbbTvViewHost.requestToAccessDistinctiveIdentifierHandleInternally(
                                requestId);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }
            };
            // Unlike the callback's own methods, the delivery to the client still depends on
            // hbbTvSession.
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onApplicationRequestAccessToDistinctiveIdentifier(appId, orgId,
                        origin, callback);
                }
            });
        }

        @Override
        public void onCicamFileRequested(
                final int appId, final int orgId, final String domain, final String path,
                final String origin, final boolean isInsideBoundary, final long requestId) {
            // Each of the three answers is sent with the requestId captured here, which ties the
            // response to this CICAM file request.
            final HbbTvFileCallback callback = new HbbTvFileCallback() {
                @Override
                public void notifySuccess(final byte[] fileContent) {
                    // Answers must come from the UI thread and while initialized; a
                    // RemoteException is reported and the answer returns normally.
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.cicamFileRequestCallbackSuccess(requestId, fileContent);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }

                @Override
                public void notifyNotFound() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.cicamFileRequestCallbackNotFound(requestId);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }

                @Override
                public void notifyFailure() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.cicamFileRequestCallbackFailure(requestId);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }
            };

            // domain, path, origin and the boundary flag stay with the client; only requestId and,
            // on success, the file bytes go back to the host.
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onCicamFileRequested(
                            appId, orgId, domain, path, origin, isInsideBoundary, callback);
                }
            });
        }

        @Override
        public void onDsmccSetApplicationProfile(final int applicationProfile) {
            // Profile values from the session are forwarded only; nothing here stores them.
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onDsmccSetApplicationProfile(applicationProfile);
                }
            });
        }

        @Override
        public void onDsmccSetPlatformProfile(final int major, final int minor, final int micro) {
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onDsmccSetPlatformProfile(major, minor, micro);
                }
            });
        }

        @Override
        public void onDsmccSetFsaCacheLimit(final int fsaCacheLimit) {
            // The cache limit is forwarded as given; this class does not apply it.
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onDsmccSetFsaCacheLimit(fsaCacheLimit);
                }
            });
        }

        @Override
        public void onDsmccFileRequested(
                final int appId, final int orgId, final DvbLocator dvbLocator,
                final String path, final String queryString, final String origin,
                final boolean isInsideBoundary, final long requestId) {
            // dvbLocator, path and queryString stay with the client; each answer returns only
            // requestId, plus the bytes for notifySuccess.
            final HbbTvFileCallback callback = new HbbTvFileCallback() {
                @Override
                public void notifySuccess(final byte[] fileContent) {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.dsmccFileRequestCallbackSuccess(requestId, fileContent);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }

                @Override
                public void notifyNotFound() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.dsmccFileRequestCallbackNotFound(requestId);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }

                @Override
                public void notifyFailure() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.dsmccFileRequestCallbackFailure(requestId);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }
            };

            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onDsmccFileRequested(
                            appId, orgId, dvbLocator, path, queryString, origin,
                            isInsideBoundary, callback);
                }
            });
        }

        @Override
        public void onDsmccCarouselIdentificationRequested(
                final DvbLocator locator1, final DvbLocator locator2, final long requestId) {
            // The client decides whether the two locators name the same carousel; either answer
            // sends back just requestId.
            final DsmccCarouselIdentificationCallback callback =
                new DsmccCarouselIdentificationCallback() {
                @Override
                public void notifySameCarousel() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.dsmccCarouselIdentificationCallbackSameCarousel(requestId);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }

                @Override
                public void notifyOtherCarousel() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.dsmccCarouselIdentificationCallbackOtherCarousel(requestId);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }
            };
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onDsmccCarouselIdentificationRequested(locator1, locator2,
                            callback);
                }
            });
        }

        @Override
        public void onDsmcccSubscribeStreamEvent(
                final boolean isXmlRegistration, final String path, final String eventName,
                final int eventId, final int originalNetworkId, final int transportStreamId,
                final int serviceId, final int componentTag, final int videoId,
                final int listenerId) {
            // Subscription details go to the client as received; the tracker keeps no record of
            // stream-event subscriptions.
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onDsmcccSubscribeStreamEvent(
                            isXmlRegistration, path, eventName, eventId, originalNetworkId,
                            transportStreamId, serviceId, componentTag, videoId, listenerId);
                }
            });
        }

        @Override
        public void onDsmccUnsubscribeStreamEvent(
                final int originalNetworkId, final int transportStreamId, final int serviceId,
                final int componentTag, final String path, final String eventName,
                final int listenerId) {
            // Unsubscribe is forwarded with the same identifying fields that were used to
            // subscribe.
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onDsmccUnsubscribeStreamEvent(
                            originalNetworkId, transportStreamId, serviceId, componentTag,
                            path, eventName, listenerId);
                }
            });
        }

        @Override
        public void onDsmccUnsubscribeAllStreamEvents(final int videoId) {
            // Removes all subscriptions tied to one videoId at once; forwarded only.
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onDsmccUnsubscribeAllStreamEvents(videoId);
                }
            });
        }

        @Override
        public void onApplicationLoadTimedOut(
                final int appId,
                final int orgId,
                final String appUrl,
                final boolean isBroadcastRelated,
                final long windowId,
                final long viewId) {
            // windowId and viewId are captured here and returned with either answer; the client
            // sees only the application identity, never these ids.
            final HbbTvApplicationLoadTimedOutCallback callback =
                    new HbbTvApplicationLoadTimedOutCallback() {
                @Override
                public void continueWaiting() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.applicationLoadTimedOutCallbackContinueWaiting(
                                windowId, viewId);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }

                @Override
                public void abort() {
                    ThreadUtils.assertOnUiThread();
                    throwIfNotInitialized();
                    try {
                        hbbTvViewHost.applicationLoadTimedOutCallbackAbort(windowId, viewId);
                    } catch (RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }
            };
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    hbbTvClient.onApplicationLoadTimedOut(
                            appId, orgId, appUrl, isBroadcastRelated, callback);
                }
            });
        }

        @Override
        public void onSetHarnessTestCode(final String code) {
            ThreadUtils.runOnUiThread(() -> {
                if (hbbTvSession != null) {
                    // An empty code disposes and drops the harness WebView. A non-empty code
                    // creates and initializes the WebView on first use and then loads the code as
                    // a URL, so later codes reuse one WebView. A null code throws here inside the
                    // posted task.
                    if (code.isEmpty()) {
                        if (harnessWebView != null) {
                            harnessWebView.dispose();
                            harnessWebView = null;
                        }
                    } else {
                        if (harnessWebView == null) {
                            harnessWebView = new WebView(getContext());
                            harnessWebView.init();
                        }
                        harnessWebView.loadUrl(code);
                    }
                }
            });
        }

        @Override
        public void onVideoBroadcastActivated(
                final int videoBroadcastId, final int appId, final int orgId,
                final String appUrl, final boolean isBroadcastRelated) {
            ThreadUtils.runOnUiThread(() -> {
                // Video broadcast activation is recorded in the tracker before the client hears of
                // it.
                applicationsTracker.videoBroadcastActivated(
                        videoBroadcastId, appId, orgId, appUrl, isBroadcastRelated);
                if (hbbTvSession != null) {
                    hbbTvClient.onVideoBroadcastActivated(
                            videoBroadcastId, appId, orgId, appUrl, isBroadcastRelated);
                }
            });
        }

        @Override
        public void onVideoBroadcastDeactivated(final int videoBroadcastId, final int appId,
                final int orgId, final String appUrl) {
            ThreadUtils.runOnUiThread(() -> {
                // Deactivation is tracked the same way, with the broadcast id and the owning
                // application.
                applicationsTracker.videoBroadcastDeactivated(
                        videoBroadcastId, appId, orgId, appUrl);
                if (hbbTvSession != null) {
                    hbbTvClient.onVideoBroadcastDeactivated(videoBroadcastId, appId, orgId, appUrl);
                }
            });
        }

        @Override
        public void onHandsetStarted(final boolean success) {
            ThreadUtils.runOnUiThread(() -> {
                // Handset start results are forwarded only; startHandset's return value is the
                // synchronous part of the same operation.
                if (hbbTvSession != null) {
                    hbbTvClient.onHandsetStarted(success);
                }
            });
        }
    };

    /**
     * An empty anonymous subclass, so until setHbbTvClient replaces it, events reach HbbTvClient's
     * own default methods. Package-visible and read by each event task when it runs.
     */
    HbbTvClient hbbTvClient = new HbbTvClient() {};
    /**
     * Wraps the app's TunerDelegate. createHost puts its stub into the session params and may
     * activate it against the session's tuner host; releaseHost disposes it.
     */
    private final TunerDelegateClient tunerDelegateClient = new TunerDelegateClient();
    /**
     * Mirror of application state built from the events above; the query methods read it instead
     * of calling the host, and releaseHost clears it.
     */
    final HbbTvApplicationsTracker applicationsTracker = new HbbTvApplicationsTracker();
    /**
     * These settings are read only by createHost when it fills HbbTvSessionParams, so changing
     * them affects the next session only; most of their setters refuse once a session exists.
     */
    private int[] platformProfiles = DEFAULT_PLATFORM_PROFILES;
    private int supportedKeyset = DEFAULT_SUPPORTED_KEYSET;
    /**
     * Null unless setKeyDescriptions is called, in which case null is what the session params
     * carry.
     */
    private KeyDescription[] keyDescriptions;
    private String userAgentSuffix = DEFAULT_USER_AGENT_SUFFIX;
    private boolean aitBound = true;
    private boolean isHbbtvOnlyReceiver = true;
    private boolean internalBroadcastAutoselectorEnabled = true;
    /**
     * Created lazily by onSetHarnessTestCode and disposed by an empty code or by releaseHost.
     */
    WebView harnessWebView;
    /**
     * Replaced with a new instance by each createHost and detached from its host in releaseHost.
     */
    private CookieManager cookieManager;
    /**
     * Set by createHost and cleared by releaseHost or a failed createHost; createHost uses it to
     * reject double initialization and event tasks use it to drop late events.
     */
    IHbbTvSession hbbTvSession;
    /**
     * Command channel into the session, taken from it in createHost and cleared first in
     * releaseHost.
     */
    IHbbTvViewHost hbbTvViewHost;
    /**
     * Cached by getContextHandle and reset in releaseHost so the next session's window id is
     * fetched again.
     */
    private ContextHandle contextHandle;

    /**
     * Creates a new HbbTvView with default HbbTvClient.
     *
     * @param context   the context to create the view from
     **/
    public HbbTvView(final Context context) {
        this(context, null);
    }

    /**
     * Creates a new HbbTvView with default HbbTvClient.
     *
     * @param context   the context to create the view from
     * @param attrs     a set of XML attributes from which the rest of the
     *                  properties of the view should be initialized
     **/
    public HbbTvView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new HbbTvView with default HbbTvClient.
     *
     * @param context   the context to create the view from
     * @param attrs     a set of XML attributes from which the rest of the
     *                  properties of the view should be initialized
     * @param defStyle  a default style to apply to this view, or 0. This
     *                  value will only be used if the styled attributes would
     *                  not specify all the properties of the view
     **/
    public HbbTvView(final Context context, final AttributeSet attrs, final int defStyle) {
        // No session is created here; the setters can still configure the view until createHost
        // runs.
        super(context, attrs, defStyle);
    }

    @Override
    IViewBaseHost createHost(
            final int contentWidth, final int contentHeight, final boolean isPrivate,
            final String windowContext, final IViewBaseHostClient viewBaseHostClient,
            final IInputMethodManagerProxy inputMethodManagerProxy) {
        ThreadUtils.assertOnUiThread();

        // A second createHost without releaseHost in between throws, because hbbTvSession is still
        // set.
        if (hbbTvSession != null) {
            throw new IllegalStateException("HbbTvView already initialized");
        }

        // Only the default context is accepted: a private context or any non-empty windowContext
        // throws before anything is created.
        if (isPrivate || !windowContext.isEmpty()) {
            throw new IllegalArgumentException("Unsupported browser context configuration");
        }

        // Created before the session so getCookieManager always has an instance once initialized;
        // it is attached only after the session exists.
        cookieManager = new CookieManager();

        try {
            // Snapshot of the stored settings and of the two client stubs; later changes to the
            // view's fields don't reach this session.
            final HbbTvSessionParams sessionParams = new HbbTvSessionParams();
            sessionParams.contentWidth = contentWidth;
            sessionParams.contentHeight = contentHeight;
            sessionParams.viewBaseHostClient = viewBaseHostClient;
            sessionParams.inputMethodManagerProxy = inputMethodManagerProxy;
            sessionParams.faviconsEnabled = getFaviconsEnabled();
            sessionParams.tunerDelegateClient = tunerDelegateClient.getDelegateStub();
            sessionParams.hbbTvViewHostClient = hbbTvViewHostClient;
            sessionParams.platformProfiles = platformProfiles;
            sessionParams.supportedKeyset = supportedKeyset;
            sessionParams.keyDescriptions = keyDescriptions;
            sessionParams.userAgentSuffix = userAgentSuffix;
            sessionParams.aitBound = aitBound;
            sessionParams.isHbbtvOnlyReceiver = isHbbtvOnlyReceiver;
            sessionParams.isInternalBroadcastAutoselectorEnabled =
                    internalBroadcastAutoselectorEnabled;

            // A null session is thrown as a RuntimeException, unlike a RemoteException, which is
            // reported and makes createHost return null.
            hbbTvSession = Browser.getInstance().getClientSessionFactory()
                .createHbbTvSession(sessionParams);
            if (hbbTvSession == null) {
                throw new RuntimeException("Unable to initialize HbbTvView");
            }

            // The cookie host and the view host are taken from the new session before the tuner is
            // wired up, so both are in place if activation fails.
            cookieManager.attachHost(hbbTvSession.getCookieManagerHost());
            hbbTvViewHost = hbbTvSession.getHbbTvViewHost();

            final ITunerDelegateHost tunerDelegateHost = hbbTvSession.getTunerDelegateHost();
            final BrowserInfo browserInfo = Browser.getInstance().getBrowserInfo();
            // Call rerouting takes precedence over rect rerouting when both are enabled; with
            // neither flag set the tuner delegate client is never activated for this session.
            if (browserInfo.isHbbtvCallReroutingEnabled()) {
                tunerDelegateClient.activate(tunerDelegateHost, 3, false);
            } else if (browserInfo.isBroadcastRectReroutingEnabled()) {
                tunerDelegateClient.activate(tunerDelegateHost, 1, false);
            }
            // ViewBase receives the session's own view host, while hbbTvViewHost keeps the
            // HbbTV-specific one.
            return hbbTvSession.getViewBaseHost();
        } catch (RemoteException e) {
            // Clearing the session lets a later createHost pass the already-initialized check, and
            // makes pending event tasks drop their events.
            hbbTvSession = null;
            Browser.getInstance().failBrowserProcessGone(e);
            return null;
        }
    }

    @Override
    void releaseHost() {
        ThreadUtils.assertOnUiThread();

        // Cleared first so distinctive-identifier answers from here on are dropped by their null
        // checks.
        hbbTvViewHost = null;
        // Clearing the tracker makes the queries start from an empty state for the next session.
        applicationsTracker.clear();
        tunerDelegateClient.dispose();
        cookieManager.detachHost();
        if (harnessWebView != null) {
            harnessWebView.dispose();
            harnessWebView = null;
        }
        // The cached handle belongs to this session's window; the next getContextHandle call asks
        // the new host.
        contextHandle = null;
        // hbbTvSession is cleared whether dispose returns normally or throws; a failure is
        // reported.
        try {
            hbbTvSession.dispose();
            hbbTvSession = null;
        } catch (RemoteException e) {
            hbbTvSession = null;
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Sets a listener that will be notified of HbbTV application events.
     *
     * @param client    listener that will be notified of application events.
     **/
    public void setHbbTvClient(final HbbTvClient client) {
        // Allowed before or after initialization. Each event task reads hbbTvClient when it runs,
        // so tasks already posted but not yet run go to the new client.
        ThreadUtils.assertOnUiThread();
        throwIfNull(client);

        hbbTvClient = client;
    }

    /**
     * Sets a delegate that will be used for a TV player control.
     *
     * @param delegate  delegate implementing TV player functionality
     **/
    public void setTunerDelegate(final TunerDelegate delegate) {
        // Must precede initialization, because createHost hands the delegate client's stub to the
        // session only once.
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();

        tunerDelegateClient.setTunerDelegate(delegate);
    }

    /**
     * Sets supported platform profiles.
     *
     * @param profiles  array of integers representing supported profiles
     **/
    public void setSupportedProfiles(final int[] profiles) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();

        // Stores the caller's array itself, so changes to it before createHost change what the
        // session is given.
        platformProfiles = profiles;
    }

    /**
     * Sets supported keyset.
     *
     * @param keyset    bitmask of keys supported by the platform
     **/
    public void setSupportedKeyset(final int keyset) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();

        // The bitmask replaces DEFAULT_SUPPORTED_KEYSET wholesale; nothing here combines the two.
        supportedKeyset = keyset;
    }

    /**
     * Sets a key descriptions table declaring additional keys
     * supported by the platform.
     *
     * @param keys  array of non-standard key code descriptions
     **/
    public void setKeyDescriptions(final KeyDescription[] keys) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();

        // No null check: passing null restores the default of sending no key descriptions.
        keyDescriptions = keys;
    }

    /**
     * Sets a suffix that will be appended to HbbTV user-agent string.
     *
     * @param suffix    the suffix to be appended
     **/
    public void setUserAgentSuffix(final String suffix) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();

        // The suffix is passed to the session as given; nothing here adds a separator.
        userAgentSuffix = suffix;
    }

    /**
     * Specifies if a session is bound to the AIT.
     *
     * @param isBound   true if the session is bound to the AIT
     **/
    public void setAitBound(final boolean isBound) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();

        // Stored for createHost; the AIT methods below work whatever this value is.
        aitBound = isBound;
    }

    /**
     * Specifies if the receiver is an HbbTV-only receiver.
     *
     * @param isOnly    true for an HbbTV-only receiver
     **/
    public void setIsHbbtvOnlyReceiver(final boolean isOnly) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        // Stored for createHost only; no remote call is made.
        isHbbtvOnlyReceiver = isOnly;
    }

    /**
     * Parses AIT data received from DVB or other transport mechanisms.
     *
     * @param nid       NID describing the network
     * @param tid       TID describing the transport stream
     * @param sid       SID describing the service
     * @param ccid      CCID describing the channel
     * @param aitData   the AIT data to parse
     **/
    public void parseAit(final int nid, final int tid, final int sid, final String ccid,
                         final byte[] aitData) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Nothing is returned; parsing outcomes reach the app only as the AIT events handled
            // by hbbTvViewHostClient.
            hbbTvViewHost.parseAit(nid, tid, sid, ccid, aitData);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Invalidates AIT data.
     **/
    public void invalidateAit() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Results of invalidation arrive through onAitInvalidated, which also resets the
            // tracker's AIT state.
            hbbTvViewHost.invalidateAit();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Loads the HbbTV application from URL specified.
     * Equivalent to {@link #loadUrlApplication(String, boolean)} call
     * with autoTransit set to true.
     *
     * @param url   the URL to be loaded
     **/
    public void loadUrlApplication(final String url) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Same remote call as the two-argument form with autoTransit fixed at true.
            hbbTvViewHost.loadUrlApplication(url, true);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Loads the HbbTV application from URL specified.
     *
     * @param url           the URL to be loaded
     * @param autoTransit   whether to immediately try to switch to loaded
     *                      application if another is running or not
     **/
    public void loadUrlApplication(final String url, final boolean autoTransit) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Only requests the load; whether it started is reported through onApplicationStarted
            // or onApplicationNotStarted.
            hbbTvViewHost.loadUrlApplication(url, autoTransit);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Loads the HbbTV application from AIT data.
     *
     * @param appId the ID of the application to load
     * @param orgId the ID of the organization owning the application
     **/
    public void loadAitApplication(final int appId, final int orgId) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // The application is named by its AIT identity rather than a URL; the outcome arrives
            // as events.
            hbbTvViewHost.loadAitApplication(appId, orgId);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Stops all running applications.
     **/
    public void terminateApplication() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // The resulting stops arrive as onApplicationStopped events, which update the tracker.
            hbbTvViewHost.terminateApplication();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Stops all running applications and starts an AIT application
     * with an autostart control code.
     **/
    public void terminateApplicationAndLaunchAutostart() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Both the stop and the autostart launch are done by the host in one call; their
            // effects arrive as events.
            hbbTvViewHost.terminateApplicationAndLaunchAutostart();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Returns information about a running primary application.
     *
     * @return Information about a running primary application.
     **/
    public HbbTvApplicationInfo getMainApplicationInfo() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Read from the local tracker, so no remote call is made and no RemoteException can occur;
        // the answer reflects the events the UI thread has processed so far.
        return applicationsTracker.getMainApplicationInfo();
    }

    /**
     * Returns an HbbTV application running state.
     *
     * @return true if an HbbTV application is currently running
     **/
    public boolean isApplicationRunning() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Tracker-based like getMainApplicationInfo; a start event still queued on the UI thread
        // is not yet counted.
        return applicationsTracker.isApplicationRunning();
    }

    /**
     * Returns a controlling broadcast application running state.
     *
     * @return true if a controlling broadcast application is currently running
     **/
    public boolean isControllingBroadcastApplicationRunning() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Answered from the tracker without a remote call.
        return applicationsTracker.isControllingBroadcastApplicationRunning();
    }

    /**
     * Returns a broadcast-independent application state.
     *
     * @return true if a broadcast-independent application is currently running
     **/
    public boolean isBroadcastIndependentApplicationRunning() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Answered from the tracker without a remote call.
        return applicationsTracker.isBroadcastIndependentApplicationRunning();
    }

    /**
     * Sends a DSM-CC stream event to a registered listener.
     *
     * @param listenerId    the ID of the listener
     * @param eventName     the name of the event
     * @param eventData     the data of the event
     * @param eventText     the text of the event
     * @param eventStatus   the status of the event
     **/
    public void raiseDsmccStreamEvent(final int listenerId, final String eventName,
                                      final String eventData, final String eventText,
                                      final String eventStatus) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // listenerId is passed as given; nothing here checks it against subscriptions seen in
            // onDsmcccSubscribeStreamEvent.
            hbbTvViewHost.raiseDsmccStreamEvent(listenerId, eventName, eventData, eventText,
                    eventStatus);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Notifies that a new internal broadcast channel was selected.
     *
     * @param originalNetworkId Original Network ID of a channel
     * @param transportStreamId Transport Stream ID of a channel
     * @param serviceId         Service ID of a channel
     * @param ccId              Common Channel ID of a channel
     **/
    public void channelChanged(final int originalNetworkId, final int transportStreamId,
                               final int serviceId, final String ccId) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Forwarded only; the tracker is not reset on a channel change.
            hbbTvViewHost.channelChanged(originalNetworkId, transportStreamId, serviceId, ccId);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Sets broadband connection availability and maximum speed.
     *
     * @param status    broadband availability status code
     **/
    public void setBroadbandStatus(final int status) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // The status code is passed through unchecked.
            hbbTvViewHost.setBroadbandStatus(status);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Specifies if a CICAM card is installed in the device or not.
     *
     * @param isAvailable is set to true if a CICAM card in the device
     *                    and false otherwise
     **/
    public void setCicamStatus(final boolean isAvailable) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Forwarded only; CICAM file requests still arrive through onCicamFileRequested
            // whatever this flag is.
            hbbTvViewHost.setCicamStatus(isAvailable);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Enables time shift mode.
     **/
    public void enableTimeShiftMode() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Time shift mode is held by the host; this class keeps no flag for it.
            hbbTvViewHost.enableTimeShiftMode();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Disables time shift mode.
     **/
    public void disableTimeShiftMode() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Forwarded only; no local state changes.
            hbbTvViewHost.disableTimeShiftMode();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Clears the FSA disk cache.
     **/
    public void clearFsaDiskCache() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Cache clearing is done remotely; the cache limit comes from onDsmccSetFsaCacheLimit.
            hbbTvViewHost.clearFsaDiskCache();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    @Override
    public CookieManager getCookieManager() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Returns the instance created and attached in this session's createHost.
        return cookieManager;
    }

    /**
     * Returns a currently active HTTP load timeout.
     *
     * @return HTTP load timeout
     **/
    public int getHttpLoadTimeout() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // On a lost browser process the failure is reported and 0 is returned, so a failed
            // read and a timeout of 0 look the same to the caller.
            return hbbTvViewHost.getHttpLoadTimeout();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
            return 0;
        }
    }

    /**
     * Sets a HTTP load timeout.
     *
     * @param seconds   HTTP load timeout value in seconds
     **/
    public void setHttpLoadTimeout(final int seconds) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // The value is passed through without a range check.
            hbbTvViewHost.setHttpLoadTimeout(seconds);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Returns a currently active DVB load timeout.
     *
     * @return DVB load timeout in seconds
     **/
    public int getDvbLoadTimeout() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Same failure rule as getHttpLoadTimeout: 0 after a reported RemoteException.
            return hbbTvViewHost.getDvbLoadTimeout();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
            return 0;
        }
    }

    /**
     * Sets a DVB load timeout.
     *
     * @param seconds   DVB load timeout value in seconds
     **/
    public void setDvbLoadTimeout(final int seconds) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // The value is passed through without a range check.
            hbbTvViewHost.setDvbLoadTimeout(seconds);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Returns a currently active CICAM load timeout.
     *
     * @return CICAM load timeout in seconds
     **/
    public int getCicamLoadTimeout() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Same failure rule: 0 after a reported RemoteException.
            return hbbTvViewHost.getCicamLoadTimeout();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
            return 0;
        }
    }

    /**
     * Sets a CICAM load timeout.
     *
     * @param seconds   CICAM load timeout value in seconds
     **/
    public void setCicamLoadTimeout(final int seconds) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // The value is passed through without a range check.
            hbbTvViewHost.setCicamLoadTimeout(seconds);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Starts a Handset service.
     *
     * @param capabilities  device capabilities
     *
     * @return true if service started successfully
     **/
    public boolean startHandset(final HandsetCapabilities capabilities) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // A RemoteException is reported and the method returns false, the same value as a
            // start the host refused; onHandsetStarted also reports the outcome.
            return hbbTvViewHost.startHandset(capabilities);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
            return false;
        }
    }

    /**
     * Stops a running handset service.
     **/
    public void stopHandset() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Forwarded only; no local handset state is kept.
            hbbTvViewHost.stopHandset();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Enables/disables internal broadcast auto-selector.
     **/
    public void enableInternalBroadcastAutoselector(final boolean isEnabled) {
        // Takes effect at the next createHost, since the field is read only there; unlike the
        // other pre-initialization setters, nothing here checks the thread or the initialization
        // state.
        internalBroadcastAutoselectorEnabled = isEnabled;
    }

    /**
     * Notifies that the video broadcast is blocked.
     **/
    public void notifyVideoBroadcastBlocked() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // The blocked state is held by the host; this class only forwards it.
            hbbTvViewHost.notifyVideoBroadcastBlocked();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Notifies that the video broadcast is no longer blocked.
     **/
    public void notifyVideoBroadcastUnblocked() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Forwarded only, the counterpart of notifyVideoBroadcastBlocked.
            hbbTvViewHost.notifyVideoBroadcastUnblocked();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Gets a platform window handle associated with the view.
     *
     * @return platform window handle associated with the view
     **/
    public ContextHandle getContextHandle() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // The window id is fetched once per session and then served from the cache.
            if (contextHandle == null) {
                contextHandle = new ContextHandle(hbbTvViewHost.getHbbTvWindowId());
            }
        } catch (RemoteException e) {
            // The fallback handle with id 0 is cached too, so later calls return it without asking
            // the host again until releaseHost resets the cache.
            contextHandle = new ContextHandle(0);
            Browser.getInstance().failBrowserProcessGone(e);
        }
        return contextHandle;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        ThreadUtils.assertOnUiThread();
        // Taken up front because it is the unicode value used when there is no host to ask.
        final int unicodeChar = event.getUnicodeChar();
        try {
            // Read once into a local so the null check and the remote call use the same reference.
            final IHbbTvViewHost host = hbbTvViewHost;
            if (host != null) {
                final int returnCode = host.preHandleKeyEvent(event);
                // A return of -1 makes the method report the event handled without dispatching it.
                // Any other value replaces the event's own unicode character in ViewBase's
                // dispatch; a host returning 65 dispatches the event with 65.
                if (returnCode == -1) {
                    return true;
                } else {
                    return super.dispatchKeyEventWithUnicode(event, returnCode);
                }
            }
        } catch (RemoteException e) {
            // Reported with notifyBrowserProcessGone rather than failBrowserProcessGone, and the
            // key is returned as unhandled.
            Browser.getInstance().notifyBrowserProcessGone(e);
            return false;
        }

        // Reached before initialization or after release, when hbbTvViewHost is null; the event
        // keeps its own unicode character.
        return super.dispatchKeyEventWithUnicode(event, unicodeChar);
    }
}
