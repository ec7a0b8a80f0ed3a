/*
 * Collects what the host needs to open a TV store view session: content size, a favicon flag, a
 * portal URL and three client binders. The caller fills the public fields. The parcel carries only
 * values in order, so writeToParcel and the private Parcel constructor must agree field by field.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a TV store view's session is created with: the view's content size, its clients, and the
 * portal URL (null for the browser's own).
 */
public class TvStoreSessionParams implements Parcelable {

    public int contentWidth;
    public int contentHeight;
    public IViewBaseHostClient viewBaseHostClient;
    public IInputMethodManagerProxy inputMethodManagerProxy;
    public boolean faviconsEnabled;
    public ITvStoreViewHostClient tvStoreViewHostClient;
    public String portalUrl;

    public TvStoreSessionParams() {
    }

    private TvStoreSessionParams(Parcel in) {
        contentWidth = in.readInt();
        contentHeight = in.readInt();
        viewBaseHostClient = IViewBaseHostClient.Stub.asInterface(in.readStrongBinder());
        inputMethodManagerProxy = IInputMethodManagerProxy.Stub.asInterface(in.readStrongBinder());
        // The flag travels as an int, written as 1 or 0, and any nonzero value reads as true.
        faviconsEnabled = in.readInt() != 0;
        tvStoreViewHostClient = ITvStoreViewHostClient.Stub.asInterface(in.readStrongBinder());
        portalUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(contentWidth);
        out.writeInt(contentHeight);
        // All three clients must be non-null here, because asBinder is called on each without a
        // check. portalUrl alone may be null, since writeString accepts null.
        out.writeStrongBinder(viewBaseHostClient.asBinder());
        out.writeStrongBinder(inputMethodManagerProxy.asBinder());
        out.writeInt(faviconsEnabled ? 1 : 0);
        out.writeStrongBinder(tvStoreViewHostClient.asBinder());
        out.writeString(portalUrl);
    }

    public static final Creator<TvStoreSessionParams> CREATOR = new Creator<TvStoreSessionParams>() {
        @Override
        public TvStoreSessionParams createFromParcel(Parcel in) {
            return new TvStoreSessionParams(in);
        }

        @Override
        public TvStoreSessionParams[] newArray(int size) {
            return new TvStoreSessionParams[size];
        }
    };
}
