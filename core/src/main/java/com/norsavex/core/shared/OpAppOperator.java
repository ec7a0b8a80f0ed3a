/*
 * Holds an operator's organisation id and name as an immutable Parcelable, sent in the operators
 * array of OpAppSessionParams. The int is written before the string, and CREATOR reads them in
 * that same order.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An operator whose operator application may run: its organisation id and name.
 */
public class OpAppOperator implements Parcelable {

    private final int orgId;
    private final String name;

    public OpAppOperator(int orgId, String name) {
        this.orgId = orgId;
        this.name = name;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(orgId);
        out.writeString(name);
    }

    public static final Creator<OpAppOperator> CREATOR = new Creator<OpAppOperator>() {
        @Override
        public OpAppOperator createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so readInt runs before readString, as the
            // write order needs.
            return new OpAppOperator(in.readInt(), in.readString());
        }

        @Override
        public OpAppOperator[] newArray(int size) {
            return new OpAppOperator[size];
        }
    };
}
