/*
 * Collects what the browser needs to create an OpApp view's session into one Parcelable. The
 * caller fills the public fields. writeToParcel writes them in a fixed order and sends each client
 * as its binder. The private constructor reads them back in that order and wraps each binder with
 * Stub.asInterface. Any new field must go at the same place in both methods.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an OpApp view's session is created with: the view's content size and clients, and the
 * OpApp settings made on the view before init. The terminal packaging certificate and key are
 * encoded (DER, PKCS#8), or both null when none was set.
 */
public class OpAppSessionParams implements Parcelable {

    /**
     * Public and mutable; nothing here checks the values.
     */
    public int contentWidth;
    public int contentHeight;
    public IViewBaseHostClient viewBaseHostClient;
    public IInputMethodManagerProxy inputMethodManagerProxy;
    public boolean faviconsEnabled;
    public ITunerDelegate tunerDelegate;
    public IOpAppViewHostClient opAppViewHostClient;
    public int profile;
    public int supportedKeyset;
    /**
     * Written with writeIntArray and read with createIntArray, so a null array arrives as null.
     */
    public int[] supportedOtherKeys;
    public String userAgentSuffix;
    /**
     * writeByteArray and createByteArray carry null through, which keeps "none set" distinct from
     * an empty array.
     */
    public byte[] rawTerminalPackagingCert;
    public byte[] rawTerminalPackagingPrivateKey;
    public OpAppOperator[] operators;

    public OpAppSessionParams() {
    }

    private OpAppSessionParams(Parcel in) {
        contentWidth = in.readInt();
        contentHeight = in.readInt();
        viewBaseHostClient = IViewBaseHostClient.Stub.asInterface(in.readStrongBinder());
        inputMethodManagerProxy = IInputMethodManagerProxy.Stub.asInterface(in.readStrongBinder());
        faviconsEnabled = in.readInt() != 0;
        tunerDelegate = ITunerDelegate.Stub.asInterface(in.readStrongBinder());
        opAppViewHostClient = IOpAppViewHostClient.Stub.asInterface(in.readStrongBinder());
        profile = in.readInt();
        supportedKeyset = in.readInt();
        supportedOtherKeys = in.createIntArray();
        userAgentSuffix = in.readString();
        rawTerminalPackagingCert = in.createByteArray();
        rawTerminalPackagingPrivateKey = in.createByteArray();
        // Uses OpAppOperator.CREATOR, matching writeTypedArray in writeToParcel.
        operators = in.createTypedArray(OpAppOperator.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(contentWidth);
        out.writeInt(contentHeight);
        // All four clients are dereferenced with asBinder here, so each must be set before the
        // object is written.
        out.writeStrongBinder(viewBaseHostClient.asBinder());
        out.writeStrongBinder(inputMethodManagerProxy.asBinder());
        out.writeInt(faviconsEnabled ? 1 : 0);
        out.writeStrongBinder(tunerDelegate.asBinder());
        out.writeStrongBinder(opAppViewHostClient.asBinder());
        out.writeInt(profile);
        out.writeInt(supportedKeyset);
        out.writeIntArray(supportedOtherKeys);
        out.writeString(userAgentSuffix);
        out.writeByteArray(rawTerminalPackagingCert);
        out.writeByteArray(rawTerminalPackagingPrivateKey);
        out.writeTypedArray(operators, flags);
    }

    public static final Creator<OpAppSessionParams> CREATOR = new Creator<OpAppSessionParams>() {
        @Override
        public OpAppSessionParams createFromParcel(Parcel in) {
            return new OpAppSessionParams(in);
        }

        @Override
        public OpAppSessionParams[] newArray(int size) {
            return new OpAppSessionParams[size];
        }
    };
}
