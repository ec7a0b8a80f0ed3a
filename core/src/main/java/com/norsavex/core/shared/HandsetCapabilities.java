/*
 * Wraps a bit mask of the device's handset-service capabilities so it can cross binder; the parcel
 * holds the mask as one int.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the device offers a handset service, as a bit mask.
 */
public class HandsetCapabilities implements Parcelable {

    /**
     * Carried as is; this class defines no bit meanings and tests no bits.
     */
    private final int capabilities;

    public HandsetCapabilities(int capabilities) {
        this.capabilities = capabilities;
    }

    public int getCapabilities() {
        return capabilities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(capabilities);
    }

    public static final Creator<HandsetCapabilities> CREATOR = new Creator<HandsetCapabilities>() {
        @Override
        public HandsetCapabilities createFromParcel(Parcel in) {
            // Reads the single int that writeToParcel wrote.
            return new HandsetCapabilities(in.readInt());
        }

        @Override
        public HandsetCapabilities[] newArray(int size) {
            return new HandsetCapabilities[size];
        }
    };
}
