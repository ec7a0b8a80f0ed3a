package com.norsavex.core.shared;

import com.norsavex.core.shared.IOpAppDiscoveryControllerHost;

/** One OpApp discovery session, disposed as a whole. */
interface IOpAppDiscoverySession {
    void dispose();
    IOpAppDiscoveryControllerHost getOpAppDiscoveryControllerHost();
}
