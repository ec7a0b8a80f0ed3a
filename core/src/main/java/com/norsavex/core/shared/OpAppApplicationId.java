/*
 * Pairs an operator application's app id and organisation id in one immutable Parcelable.
 * writeToParcel writes appId and then orgId, and CREATOR reads them back in that order, relying on
 * Java's left-to-right argument evaluation. Swapping either side would swap the two ids.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies an operator application by its application and organisation ids.
 */
public class OpAppApplicationId implements Parcelable {

    /**
     * equals is not overridden, so instances with the same ids compare by identity.
     */
    private final int appId;
    private final int orgId;

    public OpAppApplicationId(int appId, int orgId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public int getAppId() {
        return appId;
    }

    public int getOrgId() {
        return orgId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(appId);
        out.writeInt(orgId);
    }

    public static final Creator<OpAppApplicationId> CREATOR = new Creator<OpAppApplicationId>() {
        @Override
        public OpAppApplicationId createFromParcel(Parcel in) {
            return new OpAppApplicationId(in.readInt(), in.readInt());
        }

        @Override
        public OpAppApplicationId[] newArray(int size) {
            return new OpAppApplicationId[size];
        }
    };
}
