/*
 * Carries one slice of marshalled bytes and a flag that marks the final slice.
 * ChunkedTransactionHelper creates these when sending and reads chunk and last directly when
 * reassembling.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One piece of a marshalled Bundle, sent in pieces so that each fits one binder transaction.
 * Built and read by ChunkedTransactionHelper.
 */
public class ChunkedTransactionData implements Parcelable {

    /**
     * Package-private, read without a getter by ChunkedTransactionHelper.
     */
    final byte[] chunk;
    /** True on the piece that completes the Bundle. */
    final boolean last;

    ChunkedTransactionData(byte[] chunk, boolean last) {
        this.chunk = chunk;
        this.last = last;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(chunk);
        out.writeInt(last ? 1 : 0);
    }

    public static final Creator<ChunkedTransactionData> CREATOR = new Creator<ChunkedTransactionData>() {
        @Override
        public ChunkedTransactionData createFromParcel(Parcel in) {
            // Reads the array before the int, matching writeToParcel; any nonzero value comes back
            // as true.
            return new ChunkedTransactionData(in.createByteArray(), in.readInt() != 0);
        }

        @Override
        public ChunkedTransactionData[] newArray(int size) {
            return new ChunkedTransactionData[size];
        }
    };
}
