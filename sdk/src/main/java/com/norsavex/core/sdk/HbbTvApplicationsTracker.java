/*
 * Keeps a local mirror of the running applications and of which application owns each active
 * video/broadcast object. Event methods from HbbTvView add, replace, update or remove entries, and
 * the query methods answer from this mirror. getMainApplicationInfo hands out a copy, so later
 * events do not change it. Removing an application also drops the video/broadcast objects it owns,
 * which keeps the two collections consistent.
 */
package com.norsavex.core.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the running applications through the events HbbTvView receives, so the view answers
 * its application queries without a round trip. Applications are identified by appId and orgId.
 * Used on the UI thread only.
 */
class HbbTvApplicationsTracker {
    /**
     * Running applications, in start order.
     */
    private final List<HbbTvApplicationInfo> applications = new ArrayList<>();
    /**
     * Active video/broadcast objects by id, each with the application that activated it.
     */
    private final Map<Integer, HbbTvApplicationInfo> videoBroadcasts = new HashMap<>();

    /**
     * Linear search by appId and orgId that returns null when no such application runs.
     */
    private HbbTvApplicationInfo find(int appId, int orgId) {
        for (HbbTvApplicationInfo info : applications) {
            if (info.appId == appId && info.orgId == orgId) {
                return info;
            }
        }
        return null;
    }

    private void remove(int appId, int orgId) {
        final HbbTvApplicationInfo info = find(appId, orgId);
        // When find returned null, this removes nothing. The list holds no nulls, and the map's
        // values are never null because videoBroadcastActivated only stores found entries.
        // Stopping an unknown application is therefore a no-op.
        applications.remove(info);
        // Drops every video/broadcast object the application owned, so
        // isControllingBroadcastApplicationRunning turns false once the last owner stops.
        videoBroadcasts.values().removeIf(owner -> owner == info);
    }

    /**
     * The AIT only says which applications may run. Each start and stop arrives as its own
     * event, so the AIT state changes none of the answers.
     */
    void setAitParsingCompleted() {
    }

    void setAitParsingError() {
    }

    void setAitInvalidated() {
    }

    void applicationStarted(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                            boolean isStartedAutomatically, boolean isTrusted, boolean isActive) {
        // A restart replaces the earlier entry of the same application.
        remove(appId, orgId);
        // Appending keeps start order, so a restarted application counts as the latest started.
        // Any video/broadcast objects it owned before were dropped by remove and must be activated
        // again.
        applications.add(new HbbTvApplicationInfo(appId, orgId, appUrl, isBroadcastRelated,
                isStartedAutomatically, isTrusted, isActive));
    }

    void applicationStopped(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                            boolean willLoadNewApp) {
        remove(appId, orgId);
    }

    void applicationVisibilityChanged(int appId, int orgId, String appUrl,
                                      boolean isBroadcastRelated, boolean visible) {
        final HbbTvApplicationInfo info = find(appId, orgId);
        if (info != null) {
            info.isVisible = visible;
        }
    }

    /**
     * A running application may move to another URL, or become broadcast-independent.
     */
    void applicationStatusChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated) {
        final HbbTvApplicationInfo info = find(appId, orgId);
        if (info != null) {
            info.appUrl = appUrl;
            info.isBroadcastRelated = isBroadcastRelated;
        }
    }

    void applicationKeysetChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                                  int keyset, int[] otherKeys) {
        final HbbTvApplicationInfo info = find(appId, orgId);
        if (info != null) {
            info.keyset = keyset;
            // Stored as passed, without a copy; only the copies made for callers clone it.
            info.otherKeys = otherKeys;
        }
    }

    void applicationActiveStateChanged(int appId, int orgId, String appUrl,
                                       boolean isBroadcastRelated, boolean isActive) {
        final HbbTvApplicationInfo info = find(appId, orgId);
        if (info != null) {
            info.isActive = isActive;
        }
    }

    void videoBroadcastActivated(int videoBroadcastId, int appId, int orgId, String appUrl,
                                 boolean isBroadcastRelated) {
        final HbbTvApplicationInfo info = find(appId, orgId);
        if (info != null) {
            // Activation by an unknown application is ignored, and reusing an id replaces its
            // owner.
            videoBroadcasts.put(videoBroadcastId, info);
        }
    }

    void videoBroadcastDeactivated(int videoBroadcastId, int appId, int orgId, String appUrl) {
        // Removed by id alone; the application arguments are not checked.
        videoBroadcasts.remove(videoBroadcastId);
    }

    void clear() {
        applications.clear();
        videoBroadcasts.clear();
    }

    boolean isApplicationRunning() {
        return !applications.isEmpty();
    }

    /**
     * The main application is the last started active one, or the last started one when none is
     * active; null when nothing runs.
     */
    HbbTvApplicationInfo getMainApplicationInfo() {
        HbbTvApplicationInfo main = null;
        for (HbbTvApplicationInfo info : applications) {
            // A later entry wins unless it would replace an active entry with an inactive one. For
            // example, [A active, B inactive, C active] picks A, keeps A at B, then picks C. [A
            // inactive, B inactive] ends at B, and [A active, B inactive] stays at A.
            if (main == null || info.isActive || !main.isActive) {
                main = info;
            }
        }
        return main == null ? null : new HbbTvApplicationInfo(main);
    }

    /**
     * True while a running application holds an active video/broadcast object, through which it
     * controls the broadcast.
     */
    boolean isControllingBroadcastApplicationRunning() {
        return !videoBroadcasts.isEmpty();
    }

    boolean isBroadcastIndependentApplicationRunning() {
        for (HbbTvApplicationInfo info : applications) {
            // True as soon as one application is not broadcast-related. applicationStatusChanged
            // can change this for an application that is already running.
            if (!info.isBroadcastRelated) {
                return true;
            }
        }
        return false;
    }
}
