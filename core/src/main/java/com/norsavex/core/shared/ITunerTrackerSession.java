/*
 * Defines the Binder handle for one tuner tracker session: the client can end the session with
 * dispose or ask for the host interface it talks to. The serving side decodes transactions in
 * Stub, and the caller side encodes them in Proxy; asInterface chooses between the two.
 * getTunerTrackerHost is the only call here that returns a result. The host is sent back as a
 * binder, and the caller side turns it into an ITunerTrackerHost. A Proxy whose remote does not
 * handle a code uses a static fallback implementation, which can be set only once.
 */
package com.norsavex.core.shared;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITunerTrackerSession extends IInterface {

    String DESCRIPTOR = "com.norsavex.core.shared.ITunerTrackerSession";

    public static abstract class Stub extends android.os.Binder implements com.norsavex.core.shared.ITunerTrackerSession {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a binder in this process gives the Stub itself; any other
         * binder is wrapped in a Proxy.
         */
        public static com.norsavex.core.shared.ITunerTrackerSession asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.norsavex.core.shared.ITunerTrackerSession))) {
                return ((com.norsavex.core.shared.ITunerTrackerSession) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxy and Stub must agree on these values, since dispatch goes by code alone.
         */
        static final int TRANSACTION_dispose = 1;
        static final int TRANSACTION_getTunerTrackerHost = 2;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_dispose: {
                    data.enforceInterface(DESCRIPTOR);
                    // dispose carries no arguments, so only the token is checked before it runs.
                    this.dispose();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTunerTrackerHost: {
                    data.enforceInterface(DESCRIPTOR);
                    com.norsavex.core.shared.ITunerTrackerHost _result = this.getTunerTrackerHost();
                    reply.writeNoException();
                    // A null host is sent as a null binder; otherwise the host's binder is
                    // written. It follows writeNoException, the order the Proxy reads in:
                    // readException, then readStrongBinder.
                    reply.writeStrongBinder(((_result != null)) ? (_result.asBinder()) : (null));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.norsavex.core.shared.ITunerTrackerSession {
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

            public void dispose() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_dispose, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().dispose();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public com.norsavex.core.shared.ITunerTrackerHost getTunerTrackerHost() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                com.norsavex.core.shared.ITunerTrackerHost _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make the call two-way, so the reply holds the host's binder once
                    // transact returns.
                    boolean _status = remote.transact(Stub.TRANSACTION_getTunerTrackerHost, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback's result is returned directly, skipping readException and
                        // the reply parcel; the finally block still recycles both parcels.
                        return getDefaultImpl().getTunerTrackerHost();
                    }
                    reply.readException();
                    // asInterface turns a null binder back into null, and a binder from this
                    // process into the host object itself rather than a Proxy.
                    _result = com.norsavex.core.shared.ITunerTrackerHost.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public static com.norsavex.core.shared.ITunerTrackerSession defaultImpl;
        }

        /**
         * A null impl returns false and stores nothing. Once a fallback is stored, any later call
         * throws, even one passing null.
         */
        public static boolean setDefaultImpl(com.norsavex.core.shared.ITunerTrackerSession impl) {
            if (Stub.Proxy.defaultImpl == null) {
                if (impl != null) {
                    Stub.Proxy.defaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static com.norsavex.core.shared.ITunerTrackerSession getDefaultImpl() {
            return Stub.Proxy.defaultImpl;
        }
    }

    void dispose() throws RemoteException;

    com.norsavex.core.shared.ITunerTrackerHost getTunerTrackerHost() throws RemoteException;

    /**
     * dispose does nothing and getTunerTrackerHost returns null, so a caller using this fallback
     * gets no host.
     */
    public static class Default implements com.norsavex.core.shared.ITunerTrackerSession {
        @Override
        public void dispose() throws RemoteException {}

        @Override
        public com.norsavex.core.shared.ITunerTrackerHost getTunerTrackerHost() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
