/*
 * Sets up a Robolectric app that the SDK can find and bind to. Before each test it builds
 * StandInBrowserService, makes bindService for its component return the service's binder, and
 * writes the service's package and class into the app's meta-data. After each test it clears the
 * Browser and PrimaryTunerDelegate static instances. Subclasses call connect() first, then drive
 * the SDK and use idle() or await() to run queued main-looper work.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;


import com.norsavex.core.standin.StandInBrowserService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Android's and the app's part for the tests: builds the stand-in browser service, registers its
 * binder for bindService and names it in the app's meta-data. Tests then use the SDK as an app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInHarness {
    /**
     * Set again in installStandIn before every test; component names the service both for
     * bindService and for the meta-data.
     */
    protected Application app;
    protected StandInBrowserService service;
    protected ComponentName component;

    @Before
    public void installStandIn() {
        app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, and the binder from onBind(null) below is what
        // every bind returns.
        service = Robolectric.buildService(StandInBrowserService.class).create().get();
        component = new ComponentName(app, StandInBrowserService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(null));
        // As on a device: unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The mutable package info lets the test set the meta-data the SDK reads at runtime.
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = new Bundle();
        // The SDK finds the service by these two keys, and both values come from component so they
        // always match the bound service.
        metaData.putString("com.norsavex.core.browser_service_package", component.getPackageName());
        metaData.putString("com.norsavex.core.browser_service_class", component.getClassName());
        info.applicationInfo.metaData = metaData;
    }

    /** Browser and PrimaryTunerDelegate are singletons: each test starts without them. */
    @After
    public void resetBrowser() {
        // Without clearing, the next test's getInstance would return an object still tied to this
        // test's service.
        ReflectionHelpers.setStaticField(Browser.class, "instance", null);
        ReflectionHelpers.setStaticField(PrimaryTunerDelegate.class, "instance", null);
    }

    /** Connects the Browser to the stand-in and waits for onInitialized. */
    protected void connect() {
        // A one-element array lets the anonymous callback set the flag.
        final boolean[] done = new boolean[1];
        Browser.getInstance().initialize(app, new Browser.InitializationCallback() {
            @Override
            public void onInitialized() {
                done[0] = true;
            }

            @Override
            public void onError(Exception e) {
                // Any initialization error fails the test at once.
                throw new AssertionError(e);
            }
        });
        // The bind completes on the main looper, so onInitialized can only have run after idle; if
        // it has not, connect fails.
        idle();
        if (!done[0]) throw new AssertionError("not initialized");
    }

    protected Activity activity() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static void idle() {
        // Runs only the tasks due now, not ones scheduled for later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The trackers' init creates the session on another thread, a pool's or its own: runs the main
     * looper until the condition holds.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, before the final
        // assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
