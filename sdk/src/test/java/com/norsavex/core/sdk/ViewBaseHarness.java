/*
 * Gives subclasses an HbbTvView that is set as the Activity's content and initialized, with host
 * pointing at the view host of the newest HbbTV session; beforeInit is the hook for settings that
 * init must see.
 */
package com.norsavex.core.sdk;

import android.app.Activity;

import com.norsavex.core.standin.StandInHbbTvSession;
import com.norsavex.core.standin.StandInViewHost;

import org.junit.Before;

/** Opens an initialized HbbTvView in an Activity, and finds the stand-in's host behind it. */
public abstract class ViewBaseHarness extends StandInHarness {
    protected HbbTvView view;
    protected StandInViewHost host;

    @Before
    public void openView() {
        connect();
        final Activity activity = activity();
        view = new HbbTvView(activity);
        beforeInit();
        activity.setContentView(view);
        view.init();
        idle();
        host = service.last(StandInHbbTvSession.class).viewHost;
    }

    /** Settings that must be made before init. */
    protected void beforeInit() {
    }
}
