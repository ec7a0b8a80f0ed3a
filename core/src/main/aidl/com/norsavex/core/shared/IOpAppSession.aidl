package com.norsavex.core.shared;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IOpAppViewHost;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;

/** One OpAppView session, opened through IClientSessionFactory.createOpAppSession. */
interface IOpAppSession {
    void dispose();
    IViewBaseHost getViewBaseHost();
    IOpAppViewHost getOpAppViewHost();
    ICookieManagerHost getCookieManagerHost();
    ITunerDelegateHost getTunerDelegateHost();
}
