/*
 * Pairs an organisation id with the mask of discovery methods used for it; both are final and are
 * set only in the constructor.
 */
package com.norsavex.core.sdk;

/**
 * An organisation whose OpApp broadband discovery started, with the discovery methods used for it
 * (OpAppClient.DISCOVERY_MASK_* bits).
 */
public class OpAppBroadbandDiscoveryConfiguration {
    private final int orgId;
    /**
     * A bit set; test a method by ANDing with one of the mask constants.
     */
    private final int discoveryMethodMask;

    public OpAppBroadbandDiscoveryConfiguration(int orgId, int discoveryMethodMask) {
        this.orgId = orgId;
        this.discoveryMethodMask = discoveryMethodMask;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getDiscoveryMethodMask() {
        return discoveryMethodMask;
    }
}
