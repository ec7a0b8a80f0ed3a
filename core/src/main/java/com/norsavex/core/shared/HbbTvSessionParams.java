/*
 * Bundles everything the browser needs to create an HbbTV view's session into one Parcelable. The
 * caller fills the public fields before sending. writeToParcel writes them in a fixed order and
 * turns each client interface into its binder. The private constructor reads them back in the same
 * order and wraps each binder with its Stub.asInterface proxy.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an HbbTV view's session is created with: the view's content size and clients, and the
 * HbbTV settings made on the view before init.
 */
public class HbbTvSessionParams implements Parcelable {

    /**
     * Mutable fields that the caller sets directly; nothing checks their values.
     */
    public int contentWidth;
    public int contentHeight;
    public IViewBaseHostClient viewBaseHostClient;
    public IInputMethodManagerProxy inputMethodManagerProxy;
    public boolean faviconsEnabled;
    public ITunerDelegate tunerDelegateClient;
    public IHbbTvViewHostClient hbbTvViewHostClient;
    public int[] platformProfiles;
    public int supportedKeyset;
    public KeyDescription[] keyDescriptions;
    public String userAgentSuffix;
    public boolean aitBound;
    public boolean isHbbtvOnlyReceiver;
    public boolean isInternalBroadcastAutoselectorEnabled;

    public HbbTvSessionParams() {
    }

    private HbbTvSessionParams(Parcel in) {
        contentWidth = in.readInt();
        contentHeight = in.readInt();
        // Stub.asInterface gives back the local object within the same process and a proxy across
        // processes, so the reader can call the client either way.
        viewBaseHostClient = IViewBaseHostClient.Stub.asInterface(in.readStrongBinder());
        inputMethodManagerProxy = IInputMethodManagerProxy.Stub.asInterface(in.readStrongBinder());
        faviconsEnabled = in.readInt() != 0;
        tunerDelegateClient = ITunerDelegate.Stub.asInterface(in.readStrongBinder());
        hbbTvViewHostClient = IHbbTvViewHostClient.Stub.asInterface(in.readStrongBinder());
        platformProfiles = in.createIntArray();
        supportedKeyset = in.readInt();
        // Uses KeyDescription.CREATOR, matching writeTypedArray on the writing side.
        keyDescriptions = in.createTypedArray(KeyDescription.CREATOR);
        userAgentSuffix = in.readString();
        aitBound = in.readInt() != 0;
        isHbbtvOnlyReceiver = in.readInt() != 0;
        isInternalBroadcastAutoselectorEnabled = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(contentWidth);
        out.writeInt(contentHeight);
        // asBinder is called on each of the four clients, so all of them must be set before the
        // object is written.
        out.writeStrongBinder(viewBaseHostClient.asBinder());
        out.writeStrongBinder(inputMethodManagerProxy.asBinder());
        out.writeInt(faviconsEnabled ? 1 : 0);
        out.writeStrongBinder(tunerDelegateClient.asBinder());
        out.writeStrongBinder(hbbTvViewHostClient.asBinder());
        // A null platformProfiles array is written as null, and createIntArray reads it back as
        // null.
        out.writeIntArray(platformProfiles);
        out.writeInt(supportedKeyset);
        out.writeTypedArray(keyDescriptions, flags);
        out.writeString(userAgentSuffix);
        out.writeInt(aitBound ? 1 : 0);
        out.writeInt(isHbbtvOnlyReceiver ? 1 : 0);
        out.writeInt(isInternalBroadcastAutoselectorEnabled ? 1 : 0);
    }

    public static final Creator<HbbTvSessionParams> CREATOR = new Creator<HbbTvSessionParams>() {
        @Override
        public HbbTvSessionParams createFromParcel(Parcel in) {
            return new HbbTvSessionParams(in);
        }

        @Override
        public HbbTvSessionParams[] newArray(int size) {
            return new HbbTvSessionParams[size];
        }
    };
}
