package com.norsavex.core.shared;

import com.norsavex.core.shared.SyncResultReceiver;

/** Resource events for BroadcastResource. A release request answers code 1 to give it up, else 0. */
interface IBroadcastResourceHostClient {
    void onResourceGranted(int resourceId);
    void onResourceReleaseRequested(in SyncResultReceiver resultReceiver);
}
