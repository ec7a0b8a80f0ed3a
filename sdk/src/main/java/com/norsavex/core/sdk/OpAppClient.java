package com.norsavex.core.sdk;

import com.norsavex.core.shared.OpAppApplicationId;

/**
 * Callbacks for OpApp events. Every method has a default implementation, so only the
 * methods that are needed have to be overridden.
 */
public interface OpAppClient {
    /**
     * Values passed as triggerReason to the discovery callbacks.
     */
    int DISCOVERY_REASON_WINDOW_CREATION        = 0;
    int DISCOVERY_REASON_BROADBAND_FINISHED     = 1;
    int DISCOVERY_REASON_DSMCC_FINISHED         = 2;
    int DISCOVERY_REASON_NEWER_VERSION_LAUNCH_FAILED = 3;
    int DISCOVERY_REASON_UNINSTALLATION_FINISHED = 4;

    /**
     * Single-bit flags that can be combined with a bitwise OR.
     */
    int DISCOVERY_MASK_FQDN_IN_BROADCAST_NIT_OR_BAT     = 0x01;
    int DISCOVERY_MASK_URI_IN_BROADCAST_NIT_OR_BAT      = 0x02;
    int DISCOVERY_MASK_URI_IN_CICAM_NIT                 = 0x04;
    int DISCOVERY_MASK_DIRECT_FQDN                      = 0x08;
    int DISCOVERY_MASK_DIRECT_URI                       = 0x10;
    int DISCOVERY_MASK_DEFAULT_FQDN                     = 0x20;
    /**
     * Has the same value, 0x02, as DISCOVERY_MASK_URI_IN_BROADCAST_NIT_OR_BAT.
     */
    int BINARY_AIT_MASK                                 = 0x02;
    /**
     * 0x01 | 0x02 | 0x20 = 0x23.
     */
    int DISCOVERY_MASK_DEFAULT_MASK = DISCOVERY_MASK_FQDN_IN_BROADCAST_NIT_OR_BAT | DISCOVERY_MASK_URI_IN_BROADCAST_NIT_OR_BAT | DISCOVERY_MASK_DEFAULT_FQDN;
    /**
     * 0x3D = 0x01 | 0x04 | 0x08 | 0x10 | 0x20, which is every discovery bit except 0x02.
     */
    int DISCOVERY_MASK_XML_AIT_MASK = 0x3D;

    /**
     * Values passed as reason to onApplicationUpdateInterrupted.
     */
    int UPDATE_INTERRUPTION_BAT_NOT_FOUND = 0;
    int UPDATE_INTERRUPTION_URI_LINKAGE_DESCRIPTOR_NOT_FOUND = 1;

    /**
     * Called when applications are discovered.
     * Default has empty implementation.
     *
     * @param applicationIds Discovered applications
     * @param triggerReason Discovery reason
     */
    default void onApplicationsDiscovered(OpAppApplicationId[] applicationIds, int triggerReason) {
    }

    /**
     * Called when no application is discovered.
     * Default has empty implementation.
     *
     * @param triggerReason Discovery reason
     */
    default void onApplicationsNotDiscovered(int triggerReason) {
    }

    /**
     * Called with the result of an application start.
     * Default has empty implementation.
     *
     * @param appId Application identifier
     * @param orgId Organization identifier
     * @param started Whether the application was started
     */
    default void onApplicationStartResult(int appId, int orgId, boolean started) {
    }

    /**
     * Called when the application has stopped.
     * Default has empty implementation.
     */
    default void onApplicationStopped() {
    }

    /**
     * Called when the keyset of an application changes.
     * Default has empty implementation.
     *
     * @param appId Application identifier
     * @param orgId Organization identifier
     * @param keyset New keyset
     * @param otherKeys Other keys
     */
    default void onApplicationKeysetChanged(int appId, int orgId, int keyset, int[] otherKeys) {
    }

    /**
     * Called when an application update has finished.
     * Default has empty implementation.
     *
     * @param appId Application identifier
     * @param orgId Organization identifier
     * @param immediate Whether the update was immediate
     */
    default void onApplicationUpdateFinished(int appId, int orgId, boolean immediate) {
    }

    /**
     * Called whenever the state of the application changes.
     * Default has empty implementation.
     *
     * @param previousState State before it changed
     * @param currentState New state
     */
    default void onApplicationStateChanged(int previousState, int currentState) {
    }

    /**
     * Called before an application is installed or updated.
     * Default allows the installation.
     *
     * @param applicationId Identifier of the application
     * @param usageType Usage type
     * @param discoveryMethodMask Discovery method mask
     * @param request Request to allow the installation on
     */
    default void onApplicationInstallRequest(OpAppApplicationId applicationId, int usageType, int discoveryMethodMask, OpAppInstallRequest request) {
        // An override replaces this call, so the override decides how to answer request.
        request.allow();
    }

    /**
     * Called when application input is activated.
     * Default has empty implementation.
     *
     * @param gainFocus Whether focus is gained
     */
    default void onApplicationInputActivated(boolean gainFocus) {
    }

    /**
     * Called when application input is deactivated.
     * Default has empty implementation.
     */
    default void onApplicationInputDeactivated() {
    }

    /**
     * Called to request replacement of UI elements.
     * Default reports all requested elements as replaced.
     *
     * @param elementsToReplace Elements to replace
     * @param callback Callback to report the replaced elements to
     */
    default void onReplaceUiElements(int[] elementsToReplace, ReplaceUiElementsResultCallback callback) {
           // Reports back the same array that was requested, so every element counts as replaced.
           callback.onUiElementsReplaced(elementsToReplace);
    }

    /**
     * Called when a VideoBroadcast object is activated.
     * Default has empty implementation.
     *
     * @param videoBroadcastId Identifier of the VideoBroadcast object
     */
    default void onVideoBroadcastActivated(int videoBroadcastId) {
    }

    /**
     * Called when a VideoBroadcast object is deactivated.
     * Default has empty implementation.
     *
     * @param videoBroadcastId Identifier of the VideoBroadcast object
     */
    default void onVideoBroadcastDeactivated(int videoBroadcastId) {
    }

    /**
     * Called when an application update is interrupted.
     * Default has empty implementation.
     *
     * @param reason Possible values: {@link #UPDATE_INTERRUPTION_BAT_NOT_FOUND}, {@link #UPDATE_INTERRUPTION_URI_LINKAGE_DESCRIPTOR_NOT_FOUND}
     */
    default void onApplicationUpdateInterrupted(int reason) {
    }

    /**
     * Called when an application requests access to a distinctive identifier.
     * Default lets the request be handled internally.
     *
     * @param appId Application identifier
     * @param orgId Organization identifier
     * @param origin Origin of the request
     * @param callback Callback to answer the request with
     */
    default void onApplicationRequestAccessToDistinctiveIdentifier(int appId, int orgId, String origin, HbbTvRequestAccessToDistinctiveIdentifierCallback callback) {
        // An override replaces this call, so the override must answer callback itself.
        callback.handleInternally();
    }
}
