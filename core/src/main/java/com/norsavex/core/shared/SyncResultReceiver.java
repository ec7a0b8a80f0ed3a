/*
 * Lets a result receiver cross more than one binder hop. The creating side sends to its own
 * handler, while a side that unparcels one gets an instance wrapping the received receiver. send
 * and writeToParcel both go to that wrapped receiver when it is present, so results still reach
 * the creator and parcelling it again passes the same underlying receiver on.
 */
package com.norsavex.core.shared;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;

/**
 * The ResultReceiver passed through the binder interfaces, whose generated code reads it back
 * with this class's own CREATOR. ResultReceiver offers no public way to read one from a Parcel,
 * so a received one wraps the plain ResultReceiver that ResultReceiver.CREATOR reads, and sends
 * and parcels through it.
 */
public class SyncResultReceiver extends ResultReceiver {

    /** Null on the side that created the receiver; the wrapped peer on a receiving side. */
    private final ResultReceiver remote;

    /**
     * Results are delivered to onReceiveResult on handler's thread.
     */
    public SyncResultReceiver(Handler handler) {
        super(handler);
        remote = null;
    }

    private SyncResultReceiver(ResultReceiver remote) {
        // No handler is needed, because send always forwards to remote here and never reaches
        // super.send.
        super(null);
        this.remote = remote;
    }

    @Override
    public void send(int resultCode, Bundle resultData) {
        if (remote != null)
            remote.send(resultCode, resultData);
        else
            super.send(resultCode, resultData);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (remote != null)
            remote.writeToParcel(out, flags);
        else
            super.writeToParcel(out, flags);
    }

    public static final Creator<SyncResultReceiver> CREATOR = new Creator<SyncResultReceiver>() {
        @Override
        public SyncResultReceiver createFromParcel(Parcel in) {
            // The parcel layout is ResultReceiver's own, so whatever a plain ResultReceiver wrote
            // is read here as well.
            return new SyncResultReceiver(ResultReceiver.CREATOR.createFromParcel(in));
        }

        @Override
        public SyncResultReceiver[] newArray(int size) {
            return new SyncResultReceiver[size];
        }
    };
}
