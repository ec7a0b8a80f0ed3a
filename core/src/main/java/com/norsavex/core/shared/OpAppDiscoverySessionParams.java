/*
 * Carries one client interface to the browser when an OpApp discovery session is created.
 * writeToParcel writes the client's binder, and the private constructor wraps the received binder
 * back into the interface with Stub.asInterface.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an OpApp discovery session is created with: the client for its events.
 */
public class OpAppDiscoverySessionParams implements Parcelable {

    /**
     * Must be set before writing, since writeToParcel calls asBinder on it.
     */
    public IOpAppDiscoveryControllerHostClient opAppDiscoveryControllerHostClient;

    public OpAppDiscoverySessionParams() {
    }

    private OpAppDiscoverySessionParams(Parcel in) {
        // Yields the local object when the binder is in this process, and a proxy otherwise.
        opAppDiscoveryControllerHostClient =
                IOpAppDiscoveryControllerHostClient.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStrongBinder(opAppDiscoveryControllerHostClient.asBinder());
    }

    public static final Creator<OpAppDiscoverySessionParams> CREATOR = new Creator<OpAppDiscoverySessionParams>() {
        @Override
        public OpAppDiscoverySessionParams createFromParcel(Parcel in) {
            return new OpAppDiscoverySessionParams(in);
        }

        @Override
        public OpAppDiscoverySessionParams[] newArray(int size) {
            return new OpAppDiscoverySessionParams[size];
        }
    };
}
