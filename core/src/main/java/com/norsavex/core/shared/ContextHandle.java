/*
 * Wraps an int handle for a browser window so it can be passed across binder as a Parcelable; the
 * parcel holds just that int.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies a browser window, such as an HbbTV view's, to another view of the same browser.
 */
public class ContextHandle implements Parcelable {

    /**
     * Nothing in this class interprets the number.
     */
    private final int handle;

    public ContextHandle(int handle) {
        this.handle = handle;
    }

    public int getHandle() {
        return handle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(handle);
    }

    public static final Creator<ContextHandle> CREATOR = new Creator<ContextHandle>() {
        @Override
        public ContextHandle createFromParcel(Parcel in) {
            // Reads the single int that writeToParcel wrote.
            return new ContextHandle(in.readInt());
        }

        @Override
        public ContextHandle[] newArray(int size) {
            return new ContextHandle[size];
        }
    };
}
