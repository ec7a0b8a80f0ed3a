/*
 * Carries a single delegate binder for creating a session that has no view. The sender sets the
 * public field, and the receiver rebuilds it through the private Parcel constructor.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a session without a view is created with: the app's TunerDelegate, as its binder stub.
 */
public class WindowlessTunerDelegateSessionParams implements Parcelable {

    public ITunerDelegate tunerDelegateClient;

    public WindowlessTunerDelegateSessionParams() {
    }

    private WindowlessTunerDelegateSessionParams(Parcel in) {
        // asInterface gives back an ITunerDelegate, which is a proxy when the binder came from
        // another process.
        tunerDelegateClient = ITunerDelegate.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // tunerDelegateClient must be set before parcelling, because asBinder is called on it
        // without a null check.
        out.writeStrongBinder(tunerDelegateClient.asBinder());
    }

    public static final Creator<WindowlessTunerDelegateSessionParams> CREATOR = new Creator<WindowlessTunerDelegateSessionParams>() {
        @Override
        public WindowlessTunerDelegateSessionParams createFromParcel(Parcel in) {
            return new WindowlessTunerDelegateSessionParams(in);
        }

        @Override
        public WindowlessTunerDelegateSessionParams[] newArray(int size) {
            return new WindowlessTunerDelegateSessionParams[size];
        }
    };
}
