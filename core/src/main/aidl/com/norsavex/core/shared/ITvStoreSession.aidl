package com.norsavex.core.shared;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.ITvStoreViewHost;
import com.norsavex.core.shared.IViewBaseHost;

/** One TvStoreView session, opened through IClientSessionFactory.createTvStoreSession. */
interface ITvStoreSession {
    void dispose();
    IViewBaseHost getViewBaseHost();
    ITvStoreViewHost getTvStoreViewHost();
    ICookieManagerHost getCookieManagerHost();
}
