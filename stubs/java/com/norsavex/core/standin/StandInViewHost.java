package com.norsavex.core.standin;

import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;

/** The stand-in's page view host, shared by every view session: keeps what the view sends it. */
public class StandInViewHost extends IViewBaseHost.Default {
    final StandInBrowserService service;
    public final IViewBaseHostClient client;
    public final IInputMethodManagerProxy inputMethodManagerProxy;
    public int contentWidth;
    public int contentHeight;

    StandInViewHost(StandInBrowserService service, int contentWidth, int contentHeight,
                    IViewBaseHostClient client, IInputMethodManagerProxy inputMethodManagerProxy) {
        this.service = service;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.client = client;
        this.inputMethodManagerProxy = inputMethodManagerProxy;
    }
}
