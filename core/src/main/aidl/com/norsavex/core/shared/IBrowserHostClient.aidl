package com.norsavex.core.shared;

import android.os.Bundle;
import com.norsavex.core.shared.IClientSessionFactory;

/**
 * The answer to IBrowserHost.initialize: the service's pid, version pair, session factory and
 * BrowserInfo bundle, or an error message.
 */
interface IBrowserHostClient {
    void onInitialized(int browserPid, String serviceVersion, String serviceHash,
            IClientSessionFactory clientSessionFactory, in Bundle browserInfo);
    void onError(String errorMessage);
}
