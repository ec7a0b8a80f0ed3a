/*
 * Reports an HbbTV view's application, AIT, DSM-CC and broadcast events to the embedding app, and
 * asks it to decide requests. Plain notifications return nothing and default to doing nothing, so
 * a client overrides only the ones it needs. Request methods pass a callback object instead of
 * returning a value. Each default answers that callback at once, and an override takes on the duty
 * of answering it, now or later. Application events name the application by appId, orgId and URL,
 * and say whether it is broadcast-related.
 */
package com.norsavex.core.sdk;

import android.media.tv.TvContentRating;

import com.norsavex.core.shared.ApplicationLaunchError;
import com.norsavex.core.shared.DvbLocator;
import com.norsavex.core.shared.HbbTvApplication;

/**
 * Events of an HbbTvView, delivered on the UI thread. Every method has a default; a request's
 * default answers it, so the browser is never left waiting.
 */
public interface HbbTvClient {
    /**
     * Receives the application list of the AIT; the default drops it, so nothing is kept here for
     * later calls.
     */
    default void onAitUpdated(HbbTvApplication[] applications) {
    }

    default void onAitParsingCompleted() {
    }

    default void onAitParsingError() {
    }

    default void onAitInvalidated() {
    }

    default void onMheg5ApplicationStatusChanged(int originalNetworkId, int transportStreamId,
                                                 int serviceId, boolean mheg5ApplicationPresent) {
    }

    /**
     * Both not-started methods carry an ApplicationLaunchError reason; the defaults discard it, so
     * a failed launch goes unnoticed unless one of them is overridden.
     */
    default void onAitApplicationNotStarted(@ApplicationLaunchError int reason, int appId, int orgId,
                                            String appUrl, boolean isBroadcastRelated) {
    }

    default void onApplicationNotStarted(@ApplicationLaunchError int reason, int appId, int orgId,
                                         String appUrl, boolean isBroadcastRelated) {
    }

    default void onApplicationStarted(int appId, int orgId, String appUrl,
                                      boolean isBroadcastRelated, boolean isStartedAutomatically,
                                      boolean isTrusted, boolean isActive) {
    }

    default void onApplicationStopped(int appId, int orgId, String appUrl,
                                      boolean isBroadcastRelated, boolean willLoadNewApp) {
    }

    /**
     * The default allows the load, as OpAppClient allows an installation.
     */
    default void onAppUrlLoadRequest(String appUrl, int appOrigin,
                                     AppUrlLoadRequestCallback callback) {
        // An override replaces this call, so it must answer the callback itself; a callback left
        // unanswered leaves the load undecided.
        callback.allow();
    }

    /**
     * The default allows the load under the normal security policy.
     */
    default void onAitAppLoadRequest(int appId, int orgId, String appUrl,
                                     boolean isBroadcastRelated, int appOrigin,
                                     boolean autostartLaunching, TvContentRating[] ratings,
                                     String baseUrl, AitAppLoadRequestCallback callback) {
        // The default allows whatever autostartLaunching, ratings or baseUrl say; an override is
        // where such checks belong, and it too must answer the callback.
        callback.allow();
    }

    default void onApplicationVisibilityChanged(int appId, int orgId, String appUrl,
                                                boolean isBroadcastRelated, boolean visible) {
    }

    default void onApplicationStatusChanged(int appId, int orgId, String appUrl,
                                            boolean isBroadcastRelated) {
    }

    default void onApplicationKeysetChanged(int appId, int orgId, String appUrl,
                                            boolean isBroadcastRelated, int keyset,
                                            int[] otherKeys) {
    }

    default void onApplicationActiveStateChanged(int appId, int orgId, String appUrl,
                                                 boolean isBroadcastRelated, boolean isActive) {
    }

    /**
     * The default lets the browser handle the request, as OpAppClient's does.
     */
    default void onApplicationRequestAccessToDistinctiveIdentifier(
            int appId, int orgId, String origin,
            HbbTvRequestAccessToDistinctiveIdentifierCallback callback) {
        // handleInternally hands the decision back to the browser; allow, deny or denyWithReason
        // let an override decide instead.
        callback.handleInternally();
    }

    /**
     * The default has no CICAM files, so it answers not found.
     */
    default void onCicamFileRequested(int appId, int orgId, String domain, String path,
                                      String origin, boolean isInsideBoundary,
                                      HbbTvFileCallback callback) {
        // An override that can serve the file answers notifySuccess with its bytes, or
        // notifyFailure.
        callback.notifyNotFound();
    }

    default void onDsmccSetApplicationProfile(int applicationProfile) {
    }

    default void onDsmccSetPlatformProfile(int major, int minor, int micro) {
    }

    default void onDsmccSetFsaCacheLimit(int fsaCacheLimit) {
    }

    /**
     * The default has no carousel access, so it answers not found.
     */
    default void onDsmccFileRequested(int appId, int orgId, DvbLocator dvbLocator, String path,
                                      String queryString, String origin,
                                      boolean isInsideBoundary, HbbTvFileCallback callback) {
        // The default does not look at the locator, path, query string or boundary flag before it
        // answers.
        callback.notifyNotFound();
    }

    /**
     * The default cannot tell that the two locators share a carousel, so it answers other.
     */
    default void onDsmccCarouselIdentificationRequested(
            DvbLocator locator1, DvbLocator locator2, DsmccCarouselIdentificationCallback callback) {
        // The default gives this answer for any pair, even two equal locators.
        callback.notifyOtherCarousel();
    }

    /**
     * The default keeps no subscription, so the unsubscribe methods below have nothing to undo and
     * also do nothing.
     */
    default void onDsmcccSubscribeStreamEvent(boolean isXmlRegistration, String path,
                                              String eventName, int eventId,
                                              int originalNetworkId, int transportStreamId,
                                              int serviceId, int componentTag, int videoId,
                                              int listenerId) {
    }

    default void onDsmccUnsubscribeStreamEvent(int originalNetworkId, int transportStreamId,
                                               int serviceId, int componentTag, String path,
                                               String eventName, int listenerId) {
    }

    /**
     * Takes only the videoId, the same value passed when subscribing, so an override that tracks
     * subscriptions can drop all of one video's at once.
     */
    default void onDsmccUnsubscribeAllStreamEvents(int videoId) {
    }

    /**
     * The default aborts: the load timeout is the limit the view was configured with.
     */
    default void onApplicationLoadTimedOut(int appId, int orgId, String appUrl,
                                           boolean isBroadcastRelated,
                                           HbbTvApplicationLoadTimedOutCallback callback) {
        // The default gives up on every timed-out load, broadcast-related or not.
        callback.abort();
    }

    /**
     * Both video broadcast calls carry videoBroadcastId, so an override can match a deactivation
     * to its activation.
     */
    default void onVideoBroadcastActivated(int videoBroadcastId, int appId, int orgId,
                                           String appUrl, boolean isBroadcastRelated) {
    }

    default void onVideoBroadcastDeactivated(int videoBroadcastId, int appId, int orgId,
                                             String appUrl) {
    }

    default void onHandsetStarted(boolean success) {
    }
}
