/*
 * Receives an OpApp discovery controller's progress: the start and partial results of broadband
 * discovery, NIT or BAT downloads that did not start, the list of available applications, and
 * install requests that need an answer.
 */
package com.norsavex.core.sdk;

import com.norsavex.core.shared.OpAppApplicationId;

/**
 * Events of an OpAppDiscoveryController. Every method has a default.
 */
public interface OpAppDiscoveryControllerClient {
    default void onBroadbandDiscoveryStarted(OpAppBroadbandDiscoveryConfiguration[] configurations) {
    }

    default void onDownloadFromNitOrBatNotStarted(int triggerReason) {
    }

    default void onBroadbandDiscoveryPartiallyFinished(int organisationId, int discoveryMethod, int downloadStatus) {
    }

    /**
     * The default allows the installation, as OpAppClient's does.
     */
    default void onApplicationInstallRequested(OpAppApplicationId applicationId, int usageType, int discoveryMethodMask, OpAppInstallRequest request) {
        // An override replaces this allow, so it must call allow or deny on the request itself.
        request.allow();
    }

    default void onAvailableApplicationsObtained(OpAppApplicationId[] applicationIds, int triggerReason) {
    }
}
