package com.norsavex.core.shared;

import com.norsavex.core.shared.ITunerHost;

/** One tuner session, opened through IClientSessionFactory.createTunerSession. */
interface ITunerSession {
    void dispose();
    ITunerHost getTunerHost();
}
