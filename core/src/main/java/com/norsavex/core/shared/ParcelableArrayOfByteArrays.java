/*
 * Wraps a byte[][] so it can cross a binder call as a Parcelable. writeToParcel lays down a count
 * and then each inner array, and CREATOR reads the same layout back in the same order.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a byte[][], such as a DER-encoded certificate chain, which AIDL cannot pass directly.
 * The payload may be null.
 */
public class ParcelableArrayOfByteArrays implements Parcelable {

    /**
     * Held as given: neither the constructor nor getPayload copies it, so callers share the same
     * arrays.
     */
    private final byte[][] payload;

    public ParcelableArrayOfByteArrays(byte[][] payload) {
        this.payload = payload;
    }

    public byte[][] getPayload() {
        return payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The count comes first, -1 for a null payload, then each array.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (payload == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(payload.length);
        // writeByteArray records each array's own length, so inner arrays may differ in size, and
        // a null inner array comes back as null from createByteArray.
        for (byte[] bytes : payload)
            out.writeByteArray(bytes);
    }

    public static final Creator<ParcelableArrayOfByteArrays> CREATOR = new Creator<ParcelableArrayOfByteArrays>() {
        @Override
        public ParcelableArrayOfByteArrays createFromParcel(Parcel in) {
            final int count = in.readInt();
            // Any negative count reads as a null payload, not only the -1 that writeToParcel
            // writes.
            if (count < 0)
                return new ParcelableArrayOfByteArrays(null);
            final byte[][] payload = new byte[count][];
            for (int i = 0; i < count; i++)
                payload[i] = in.createByteArray();
            return new ParcelableArrayOfByteArrays(payload);
        }

        @Override
        public ParcelableArrayOfByteArrays[] newArray(int size) {
            return new ParcelableArrayOfByteArrays[size];
        }
    };
}
