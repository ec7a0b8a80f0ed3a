package com.norsavex.core.shared;

import android.view.KeyEvent;
import com.norsavex.core.shared.HandsetCapabilities;

/**
 * The HbbTV part of an HbbTvView's page: AIT and application control, broadcast state, timeouts,
 * and the answers to the requests its IHbbTvViewHostClient received.
 */
interface IHbbTvViewHost {
    void parseAit(int nid, int tid, int sid, String ccid, in byte[] aitData);
    void invalidateAit();
    void loadUrlApplication(String url, boolean autoTransit);
    void loadAitApplication(int appId, int orgId);
    void terminateApplication();
    void terminateApplicationAndLaunchAutostart();
    void raiseDsmccStreamEvent(int listenerId, String eventName, String eventData, String eventText,
            String eventStatus);
    void channelChanged(int originalNetworkId, int transportStreamId, int serviceId, String ccId);
    void setBroadbandStatus(int status);
    void setCicamStatus(boolean isAvailable);
    void enableTimeShiftMode();
    void disableTimeShiftMode();
    void clearFsaDiskCache();
    int getHttpLoadTimeout();
    void setHttpLoadTimeout(int seconds);
    int getDvbLoadTimeout();
    void setDvbLoadTimeout(int seconds);
    int getCicamLoadTimeout();
    void setCicamLoadTimeout(int seconds);
    boolean startHandset(in HandsetCapabilities capabilities);
    void stopHandset();
    void notifyVideoBroadcastBlocked();
    void notifyVideoBroadcastUnblocked();
    int getHbbTvWindowId();
    /** -1 when the host consumed the key, else the unicode character to dispatch it with. */
    int preHandleKeyEvent(in KeyEvent event);
    void appUrlLoadRequestCallbackAllow();
    void appUrlLoadRequestCallbackDeny();
    void appUrlLoadRequestCallbackDenyUser();
    void aitAppLoadRequestCallbackAllow();
    void aitAppLoadRequestCallbackAllowAndOverrideSecPolicy(boolean isTrusted);
    void aitAppLoadRequestCallbackAllowAsTivuPrivileged();
    void aitAppLoadRequestCallbackDeny(boolean isSilent, boolean isConnectionError);
    void requestToAccessDistinctiveIdentifierAllow(int requestId);
    void requestToAccessDistinctiveIdentifierDenyWithReason(int requestId, int reason);
    void requestToAccessDistinctiveIdentifierHandleInternally(int requestId);
    void cicamFileRequestCallbackSuccess(long requestId, in byte[] fileContent);
    void cicamFileRequestCallbackNotFound(long requestId);
    void cicamFileRequestCallbackFailure(long requestId);
    void dsmccFileRequestCallbackSuccess(long requestId, in byte[] fileContent);
    void dsmccFileRequestCallbackNotFound(long requestId);
    void dsmccFileRequestCallbackFailure(long requestId);
    void dsmccCarouselIdentificationCallbackSameCarousel(long requestId);
    void dsmccCarouselIdentificationCallbackOtherCarousel(long requestId);
    void applicationLoadTimedOutCallbackContinueWaiting(long windowId, long viewId);
    void applicationLoadTimedOutCallbackAbort(long windowId, long viewId);
}
