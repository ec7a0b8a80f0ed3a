package com.norsavex.core.shared;

import com.norsavex.core.shared.DvbLocator;
import com.norsavex.core.shared.HbbTvApplication;

/**
 * HbbTV events of an HbbTvView's page. Requests are answered on IHbbTvViewHost, by request id
 * where they carry one.
 */
interface IHbbTvViewHostClient {
    void onAitUpdated(in HbbTvApplication[] applications);
    void onAitParsingCompleted();
    void onAitParsingError();
    void onAitInvalidated();
    void onMheg5ApplicationStatusChanged(int originalNetworkId, int transportStreamId, int serviceId,
            boolean mheg5ApplicationPresent);
    void onAitApplicationNotStarted(int reason, int appId, int orgId, String appUrl,
            boolean isBroadcastRelated);
    void onApplicationNotStarted(int reason, int appId, int orgId, String appUrl,
            boolean isBroadcastRelated);
    void onApplicationStarted(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
            boolean isStartedAutomatically, boolean isTrusted, boolean isActive);
    void onApplicationStopped(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
            boolean willLoadNewApp);
    void onAppUrlLoadRequest(String appUrl, int appOrigin);
    /** ratings are flattened TvContentRatings. */
    void onAitAppLoadRequest(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
            int appOrigin, boolean autostartLaunching, in String[] ratings, String baseUrl);
    void onApplicationVisibilityChanged(int appId, int orgId, String appUrl,
            boolean isBroadcastRelated, boolean visible);
    void onApplicationStatusChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated);
    void onApplicationKeysetChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
            int keyset, in int[] otherKeys);
    void onApplicationActiveStateChanged(int appId, int orgId, String appUrl,
            boolean isBroadcastRelated, boolean isActive);
    void onApplicationRequestAccessToDistinctiveIdentifier(int appId, int orgId, String origin,
            int requestId);
    void onCicamFileRequested(int appId, int orgId, String domain, String path, String origin,
            boolean isInsideBoundary, long requestId);
    void onDsmccSetApplicationProfile(int applicationProfile);
    void onDsmccSetPlatformProfile(int major, int minor, int micro);
    void onDsmccSetFsaCacheLimit(int fsaCacheLimit);
    void onDsmccFileRequested(int appId, int orgId, in DvbLocator dvbLocator, String path,
            String queryString, String origin, boolean isInsideBoundary, long requestId);
    void onDsmccCarouselIdentificationRequested(in DvbLocator locator1, in DvbLocator locator2,
            long requestId);
    void onDsmcccSubscribeStreamEvent(boolean isXmlRegistration, String path, String eventName,
            int eventId, int originalNetworkId, int transportStreamId, int serviceId,
            int componentTag, int videoId, int listenerId);
    void onDsmccUnsubscribeStreamEvent(int originalNetworkId, int transportStreamId, int serviceId,
            int componentTag, String path, String eventName, int listenerId);
    void onDsmccUnsubscribeAllStreamEvents(int videoId);
    void onApplicationLoadTimedOut(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
            long windowId, long viewId);
    /** An empty code ends the harness page; any other is loaded as its URL. */
    void onSetHarnessTestCode(String code);
    void onVideoBroadcastActivated(int videoBroadcastId, int appId, int orgId, String appUrl,
            boolean isBroadcastRelated);
    void onVideoBroadcastDeactivated(int videoBroadcastId, int appId, int orgId, String appUrl);
    void onHandsetStarted(boolean success);
}
