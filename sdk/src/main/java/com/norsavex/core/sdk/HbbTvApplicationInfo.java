/*
 * Describes one running application. appId, orgId, the start mode and trust are fixed, while the
 * URL, broadcast relation, activity, visibility and keys change in place as the tracker applies
 * events. Callers receive copies made by the copy constructor, so what they hold stays as it was.
 */
package com.norsavex.core.sdk;

/**
 * A running HbbTV application as the view knows it from the browser's application events.
 */
public class HbbTvApplicationInfo {
    final int appId;
    final int orgId;
    String appUrl;
    boolean isBroadcastRelated;
    final boolean isStartedAutomatically;
    final boolean isTrusted;
    boolean isActive;
    /**
     * An application starts hidden until the browser reports it shown.
     */
    boolean isVisible;
    int keyset;
    /**
     * Starts empty rather than null, so the copy constructor can clone it.
     */
    int[] otherKeys = new int[0];

    HbbTvApplicationInfo(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                         boolean isStartedAutomatically, boolean isTrusted, boolean isActive) {
        this.appId = appId;
        this.orgId = orgId;
        this.appUrl = appUrl;
        this.isBroadcastRelated = isBroadcastRelated;
        this.isStartedAutomatically = isStartedAutomatically;
        this.isTrusted = isTrusted;
        this.isActive = isActive;
    }

    /**
     * A copy, so an info handed out does not change with later events.
     */
    HbbTvApplicationInfo(HbbTvApplicationInfo other) {
        this(other.appId, other.orgId, other.appUrl, other.isBroadcastRelated,
                other.isStartedAutomatically, other.isTrusted, other.isActive);
        isVisible = other.isVisible;
        keyset = other.keyset;
        // The array is cloned so the copy does not share it with the tracked entry.
        otherKeys = other.otherKeys.clone();
    }

    public int getAppId() {
        return appId;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public boolean isBroadcastRelated() {
        return isBroadcastRelated;
    }

    public boolean isStartedAutomatically() {
        return isStartedAutomatically;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public int getKeyset() {
        return keyset;
    }

    /**
     * Returns the held array, not a copy, so changing it changes this info.
     */
    public int[] getOtherKeys() {
        return otherKeys;
    }
}
