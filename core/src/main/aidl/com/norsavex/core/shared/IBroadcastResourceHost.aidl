package com.norsavex.core.shared;

/** Claims of BroadcastResource. usedResourceId is -1 when nothing is owned yet. */
interface IBroadcastResourceHost {
    void register(int usedResourceId, in int[] resourceCandidates);
    void unregister();
    void setResourceNeeded();
    void setResourceNotNeeded();
    void forceRequestBroadcastResource();
}
