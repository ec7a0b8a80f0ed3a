package com.norsavex.core.standin;

import com.norsavex.core.shared.ITunerDelegate;
import com.norsavex.core.shared.ITunerDelegateHost;

/** The stand-in's side of an app's TunerDelegate: applies its reports to the service's state. */
public class StandInTunerDelegateHost extends ITunerDelegateHost.Default {
    final StandInBrowserService service;
    public final ITunerDelegate delegate;

    StandInTunerDelegateHost(StandInBrowserService service, ITunerDelegate delegate) {
        this.service = service;
        this.delegate = delegate;
    }
}
