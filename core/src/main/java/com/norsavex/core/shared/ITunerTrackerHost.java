/*
 * Defines the Binder contract through which a caller asks the host for its channel list; the
 * answer comes back through the SyncResultReceiver passed in, not as a return value. The serving
 * side subclasses Stub, whose onTransact decodes an incoming transaction and calls getChannels.
 * The calling side uses Proxy, which encodes the same argument in the same order. asInterface
 * chooses between the local Stub and a Proxy. All Proxies of this interface share one fallback
 * implementation, which can be set only once.
 */
package com.norsavex.core.shared;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITunerTrackerHost extends IInterface {

    /**
     * Each Proxy call writes this as the interface token, and the Stub checks it with
     * enforceInterface, so both sides must use this exact string.
     */
    String DESCRIPTOR = "com.norsavex.core.shared.ITunerTrackerHost";

    public static abstract class Stub extends android.os.Binder implements com.norsavex.core.shared.ITunerTrackerHost {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. For a binder in this process, queryLocalInterface
         * returns the Stub itself, so calls skip parceling; any other binder is wrapped in a new
         * Proxy.
         */
        public static com.norsavex.core.shared.ITunerTrackerHost asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.norsavex.core.shared.ITunerTrackerHost))) {
                return ((com.norsavex.core.shared.ITunerTrackerHost) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The Stub dispatches by this value alone, so it must be the same on both sides.
         */
        static final int TRANSACTION_getChannels = 1;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getChannels: {
                    data.enforceInterface(DESCRIPTOR);
                    com.norsavex.core.shared.SyncResultReceiver receiver;
                    // A leading int marks whether a receiver follows. A value of 0 means null and
                    // nothing more is read; any other value means the receiver's fields come next,
                    // matching the 1 or 0 the Proxy writes.
                    if ((0 != data.readInt())) {
                        receiver = com.norsavex.core.shared.SyncResultReceiver.CREATOR.createFromParcel(data);
                    } else {
                        receiver = null;
                    }
                    this.getChannels(receiver);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.norsavex.core.shared.ITunerTrackerHost {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void getChannels(SyncResultReceiver resultReceiver) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((resultReceiver != null)) {
                        data.writeInt(1);
                        resultReceiver.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // transact returns false when the remote did not handle the code. Only then,
                    // and only if a fallback was registered, the call runs locally on that
                    // fallback instead.
                    boolean _status = remote.transact(Stub.TRANSACTION_getChannels, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().getChannels(resultReceiver);
                        return;
                    }
                    // Rethrows any exception the reply carries in place of the no-exception
                    // marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static com.norsavex.core.shared.ITunerTrackerHost defaultImpl;
        }

        /**
         * A null impl returns false and stores nothing. Once an impl is stored, any later call
         * throws, even one passing null.
         */
        public static boolean setDefaultImpl(com.norsavex.core.shared.ITunerTrackerHost impl) {
            if (Stub.Proxy.defaultImpl == null) {
                if (impl != null) {
                    Stub.Proxy.defaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static com.norsavex.core.shared.ITunerTrackerHost getDefaultImpl() {
            return Stub.Proxy.defaultImpl;
        }
    }

    void getChannels(SyncResultReceiver resultReceiver) throws RemoteException;

    /**
     * No-op implementation that can be registered as the fallback; asBinder returns null because
     * no Binder stands behind it.
     */
    public static class Default implements com.norsavex.core.shared.ITunerTrackerHost {
        @Override
        public void getChannels(SyncResultReceiver resultReceiver) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
