package com.norsavex.core.shared;

import com.norsavex.core.shared.IBroadcastResourceHost;

/** One broadcast resource session, disposed as a whole. */
interface IBroadcastResourceSession {
    void dispose();
    IBroadcastResourceHost getBroadcastResourceHost();
}
