/*
 * Defines the Binder callback contract the host uses to push tuner events to a client: a chunk of
 * the full channel list, a single channel change, a failed channel change with an error state, and
 * a tuner state with its error. The host holds a Proxy and calls these methods; the client
 * subclasses Stub, whose onTransact unpacks each transaction and calls the matching method. The
 * Proxy writes each argument in the same order the Stub reads it. Each nullable parcelable is
 * preceded by a 1 or 0 flag that says whether it is present. If the remote does not handle a code,
 * the Proxy falls back to the one default implementation shared by all Proxies of this interface.
 */
package com.norsavex.core.shared;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITunerTrackerHostClient extends IInterface {

    /**
     * Tags and verifies every transaction; a token that does not match makes enforceInterface
     * reject the call.
     */
    String DESCRIPTOR = "com.norsavex.core.shared.ITunerTrackerHostClient";

    public static abstract class Stub extends android.os.Binder implements com.norsavex.core.shared.ITunerTrackerHostClient {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process is returned as the Stub itself, so
         * calls stay direct; any other binder is wrapped in a Proxy.
         */
        public static com.norsavex.core.shared.ITunerTrackerHostClient asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.norsavex.core.shared.ITunerTrackerHostClient))) {
                return ((com.norsavex.core.shared.ITunerTrackerHostClient) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxy and Stub match these codes by value alone. Renumbering one side without the other
         * sends calls to the wrong method.
         */
        static final int TRANSACTION_onChannelsChanged = 1;
        static final int TRANSACTION_onChannelChanged = 2;
        static final int TRANSACTION_onChannelChangedError = 3;
        static final int TRANSACTION_onTunerStateChanged = 4;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onChannelsChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    com.norsavex.core.shared.ChunkedTransactionData data_chunk;
                    // A flag of 0 yields a null chunk and nothing more is read; any other value is
                    // followed by the chunk's own parcel data.
                    if ((0 != data.readInt())) {
                        data_chunk = com.norsavex.core.shared.ChunkedTransactionData.CREATOR.createFromParcel(data);
                    } else {
                        data_chunk = null;
                    }
                    this.onChannelsChanged(data_chunk);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChannelChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    com.norsavex.core.shared.Channel channel;
                    if ((0 != data.readInt())) {
                        channel = com.norsavex.core.shared.Channel.CREATOR.createFromParcel(data);
                    } else {
                        channel = null;
                    }
                    this.onChannelChanged(channel);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChannelChangedError: {
                    data.enforceInterface(DESCRIPTOR);
                    com.norsavex.core.shared.Channel channel;
                    if ((0 != data.readInt())) {
                        channel = com.norsavex.core.shared.Channel.CREATOR.createFromParcel(data);
                    } else {
                        channel = null;
                    }
                    // Read after the optional channel, mirroring the Proxy. With a null channel
                    // the parcel holds the token, 0, then errorState. With a channel it holds the
                    // token, 1, the channel fields, then errorState. Reading errorState first
                    // would consume the flag instead.
                    int errorState = data.readInt();
                    this.onChannelChangedError(channel, errorState);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTunerStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // State first, then error: the order the Proxy writes them.
                    int tunerState = data.readInt();
                    int tunerError = data.readInt();
                    this.onTunerStateChanged(tunerState, tunerError);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed above are left to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.norsavex.core.shared.ITunerTrackerHostClient {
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

            public void onChannelsChanged(ChunkedTransactionData data_chunk) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((data_chunk != null)) {
                        data.writeInt(1);
                        data_chunk.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make this a two-way call. The caller blocks until the client's
                    // Stub has run onChannelsChanged and written its reply.
                    boolean _status = remote.transact(Stub.TRANSACTION_onChannelsChanged, data, reply, 0);
                    // Only an unhandled transaction with a registered fallback reaches this
                    // branch; the fallback then runs in this process with the same chunk.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onChannelsChanged(data_chunk);
                        return;
                    }
                    // Throws if the reply carries an exception instead of the no-exception marker
                    // the Stub writes.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onChannelChanged(Channel channel) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((channel != null)) {
                        data.writeInt(1);
                        channel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = remote.transact(Stub.TRANSACTION_onChannelChanged, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onChannelChanged(channel);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onChannelChangedError(Channel channel, int errorState) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((channel != null)) {
                        data.writeInt(1);
                        channel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Written after the optional channel block, so it lands exactly where the Stub
                    // reads it.
                    data.writeInt(errorState);
                    boolean _status = remote.transact(Stub.TRANSACTION_onChannelChangedError, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onChannelChangedError(channel, errorState);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onTunerStateChanged(int tunerState, int tunerError) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the same order the Stub reads them; swapping them would swap
                    // state and error on the receiving side.
                    data.writeInt(tunerState);
                    data.writeInt(tunerError);
                    boolean _status = remote.transact(Stub.TRANSACTION_onTunerStateChanged, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTunerStateChanged(tunerState, tunerError);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Static, so one fallback serves every Proxy of this interface in the process; only
             * setDefaultImpl writes it.
             */
            public static com.norsavex.core.shared.ITunerTrackerHostClient defaultImpl;
        }

        /**
         * A null impl returns false without storing anything. After one impl is stored, every
         * further call throws, whatever its argument.
         */
        public static boolean setDefaultImpl(com.norsavex.core.shared.ITunerTrackerHostClient impl) {
            if (Stub.Proxy.defaultImpl == null) {
                if (impl != null) {
                    Stub.Proxy.defaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static com.norsavex.core.shared.ITunerTrackerHostClient getDefaultImpl() {
            return Stub.Proxy.defaultImpl;
        }
    }

    void onChannelsChanged(ChunkedTransactionData data_chunk) throws RemoteException;

    void onChannelChanged(Channel channel) throws RemoteException;

    void onChannelChangedError(Channel channel, int errorState) throws RemoteException;

    void onTunerStateChanged(int tunerState, int tunerError) throws RemoteException;

    /**
     * No-op implementation usable as the fallback; its asBinder returns null because no Binder
     * backs it.
     */
    public static class Default implements com.norsavex.core.shared.ITunerTrackerHostClient {
        @Override
        public void onChannelsChanged(ChunkedTransactionData data_chunk) throws RemoteException {}

        @Override
        public void onChannelChanged(Channel channel) throws RemoteException {}

        @Override
        public void onChannelChangedError(Channel channel, int errorState) throws RemoteException {}

        @Override
        public void onTunerStateChanged(int tunerState, int tunerError) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
