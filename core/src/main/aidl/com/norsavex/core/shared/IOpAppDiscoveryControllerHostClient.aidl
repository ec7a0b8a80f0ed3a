package com.norsavex.core.shared;

import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.SyncResultReceiver;

/** Discovery events for OpAppDiscoveryController. An install request answers with "allow". */
interface IOpAppDiscoveryControllerHostClient {
    void onBroadbandDiscoveryStarted(in int[] orgIds, in int[] discoveryMethodMasks);
    void onDownloadFromNitOrBatNotStarted(int triggerReason);
    void onBroadbandDiscoveryPartiallyFinished(int organisationId, int discoveryMethod, int downloadStatus);
    void onApplicationInstallRequested(in OpAppApplicationId applicationId, int usageType, int discoveryMethodMask, in SyncResultReceiver resultReceiver);
    void onAvailableApplicationsObtained(in OpAppApplicationId[] applicationsIds, int triggerReason);
}
