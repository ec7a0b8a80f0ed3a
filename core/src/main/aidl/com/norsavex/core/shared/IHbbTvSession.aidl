package com.norsavex.core.shared;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IHbbTvViewHost;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;

/** One HbbTvView session, opened through IClientSessionFactory.createHbbTvSession. */
interface IHbbTvSession {
    void dispose();
    IViewBaseHost getViewBaseHost();
    IHbbTvViewHost getHbbTvViewHost();
    ICookieManagerHost getCookieManagerHost();
    ITunerDelegateHost getTunerDelegateHost();
}
