package com.norsavex.core.shared;

import com.norsavex.core.shared.ITunerDelegateHost;

/** Session that carries PrimaryTunerDelegate's delegate without a view. */
interface IWindowlessTunerDelegateSession {
    void dispose();
    ITunerDelegateHost getTunerDelegateHost();
}
