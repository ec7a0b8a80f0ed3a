package com.norsavex.core.shared;

import android.os.ResultReceiver;
import com.norsavex.core.shared.IBrowserHostClient;
import com.norsavex.core.shared.ICookieManagerHost;

/**
 * The browser service's root binder. A client process initializes once with its version pair and
 * is answered through its IBrowserHostClient; the other calls serve that client afterwards.
 */
interface IBrowserHost {
    void initialize(int clientPid, String clientVersion, String clientHash, IBrowserHostClient client);
    void disconnect(int clientPid);
    void requestMdsUserAgent(String vendorSuffix, in int[] platformProfiles, in ResultReceiver resultReceiver);
    void stopAllGlobalMedia();
    void clearBrowserContext(String browserContext);
    ICookieManagerHost getCookieManagerHost(String browserContext);
    void requestSdid(in ResultReceiver resultReceiver);
    void requestDaid(in ResultReceiver resultReceiver);
    String getJsonWebTokenUrl();
}
