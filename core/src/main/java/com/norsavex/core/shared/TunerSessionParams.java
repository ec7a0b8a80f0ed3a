/*
 * Bundles a TV input id and a host client binder for creating a session. The sender fills the
 * public fields, and the receiving side rebuilds them through the private Parcel constructor in
 * the same order.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a Tuner session is created with: the TV input to tune and the client for its events.
 */
public class TunerSessionParams implements Parcelable {

    public String inputId;
    public ITunerHostClient tunerHostClient;

    public TunerSessionParams() {
    }

    private TunerSessionParams(Parcel in) {
        inputId = in.readString();
        // asInterface turns the received binder back into an ITunerHostClient, which is a proxy
        // when the binder came from another process.
        tunerHostClient = ITunerHostClient.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(inputId);
        // tunerHostClient must be set before parcelling, since its binder is taken without a null
        // check.
        out.writeStrongBinder(tunerHostClient.asBinder());
    }

    public static final Creator<TunerSessionParams> CREATOR = new Creator<TunerSessionParams>() {
        @Override
        public TunerSessionParams createFromParcel(Parcel in) {
            return new TunerSessionParams(in);
        }

        @Override
        public TunerSessionParams[] newArray(int size) {
            return new TunerSessionParams[size];
        }
    };
}
