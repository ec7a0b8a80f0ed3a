package com.norsavex.core.sdk;

import android.os.RemoteException;
import android.util.Log;

import com.norsavex.core.shared.IClientSessionFactory;
import com.norsavex.core.shared.IWindowlessTunerDelegateSession;
import com.norsavex.core.shared.WindowlessTunerDelegateSessionParams;

/**
 * Singleton that provides a TunerDelegate through a windowless tuner delegate session,
 * without the need of a ViewBase.
 */

public class PrimaryTunerDelegate {
    private static final String TAG = "tvsdk_PrimaryTunerDelegate";
    /**
     * Created lazily. Only the UI thread touches it, so there is no locking.
     */
    private static PrimaryTunerDelegate instance;
    private final TunerDelegateClient tunerDelegateClient = new TunerDelegateClient();
    private IWindowlessTunerDelegateSession windowlessSession;

    /**
     * Returns the singleton instance of this class.
     *
     * <p>Must be called on the UI thread.</p>
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     */
    public static PrimaryTunerDelegate getInstance() {
        ThreadUtils.assertOnUiThread();
        if (instance == null) {
            instance = new PrimaryTunerDelegate();
        }
        return instance;
    }


    /**
     * Sets the primary TunerDelegate, replacing any previously set one.
     *
     * <p>Must be called on the UI thread.</p>
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     */

    public void setPrimaryTunerDelegate(TunerDelegate delegate) {
        ThreadUtils.assertOnUiThread();

        final IClientSessionFactory clientFactory;
        try {
            clientFactory = Browser.getInstance().getClientSessionFactory();
        } catch (IllegalStateException e) {
            // No session factory available, exit
            return;
        }

        // Without a session factory the call returns silently, and any previous primary delegate
        // stays in place.
        if (null == clientFactory) {
            return;
        }
        // The previous session is disposed first, so at most one windowless session is held here.
        unsetPrimaryTunerDelegate();

        try {
            Log.d(TAG, "Creating Primary TunerDelegate");
            final WindowlessTunerDelegateSessionParams sessionParams =
                    new WindowlessTunerDelegateSessionParams();
            sessionParams.tunerDelegateClient = tunerDelegateClient.getDelegateStub();
            windowlessSession = clientFactory.createWindowlessTunerDelegateSession(sessionParams);

            // The stub was handed over in the params. The delegate itself is set only once the
            // session exists.
            tunerDelegateClient.setTunerDelegate(delegate);
            tunerDelegateClient.activate(windowlessSession.getTunerDelegateHost(), 3, true);

        } catch (RemoteException e) {
            // A failure is only logged, and the caller gets no signal.
            Log.i(TAG, "Can't set TunerDelegate object: " + e.toString());

        }
    }

    /**
     * Unsets previously set primary TunerDelegate if any.
     *
     * <p>Must be called on the UI thread.</p>
     *
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     */
    public void unsetPrimaryTunerDelegate() {
        ThreadUtils.assertOnUiThread();
        if (null == windowlessSession) {
            return;
        }

        Log.d(TAG, "Disposing Primary TunerDelegate");

        // As a view does when its session goes, the delegate is detached from the old host.
        tunerDelegateClient.dispose();
        try {
            windowlessSession.dispose();
            // Cleared only when dispose succeeds. After a failure, a later call tries the dispose
            // again.
            windowlessSession = null;
        } catch (RemoteException e) {
            Log.i(TAG, "Can't unset TunerDelegate object: " + e.toString());
        }
    }


    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private PrimaryTunerDelegate() {

    }
}
