/*
 * Splits a marshalled Bundle into fixed-size pieces on the sending side and joins them on the
 * receiving side. sendBundle is static and keeps no state. The receiving instance buffers bytes in
 * received until a piece with last set arrives, then unmarshalls the whole buffer and clears it.
 */
package com.norsavex.core.shared;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Sends a Bundle of any size over binder as a series of ChunkedTransactionData, and puts it back
 * together on the receiving side. One receiving instance reassembles one stream of chunks at a
 * time, so each stream needs its own instance.
 */
public class ChunkedTransactionHelper {

    /**
     * Well under the 1 MB binder buffer, which all transactions in flight to a process share.
     */
    private static final int CHUNK_SIZE = 256 * 1024;

    /**
     * Delivers one chunk to the other side, typically a method of a binder interface.
     */
    @FunctionalInterface
    public interface Sender {
        void send(ChunkedTransactionData data) throws RemoteException;
    }

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /**
     * Marshals bundle and sends it in order, in as many chunks as it needs (at least one). The
     * Bundle must hold no binders or file descriptors, which cannot be marshalled.
     */
    public static void sendBundle(Bundle bundle, Sender sender) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        final byte[] bytes;
        try {
            parcel.writeBundle(bundle);
            bytes = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        int offset = 0;
        // A do-while always sends at least one chunk. For example, 614400 bytes go as 262144,
        // 262144 and 90112, and only the third is marked last. Exactly 524288 bytes go as two full
        // chunks, the second marked last, with no empty chunk after it.
        do {
            final int end = Math.min(offset + CHUNK_SIZE, bytes.length);
            sender.send(new ChunkedTransactionData(Arrays.copyOfRange(bytes, offset, end),
                    end == bytes.length));
            offset = end;
        } while (offset < bytes.length);
    }

    /**
     * Collects data. Returns null until the last chunk arrives, then the whole Bundle, after which
     * the next chunk starts a new one.
     */
    public Bundle receiveBundleChunk(ChunkedTransactionData data) {
        received.write(data.chunk, 0, data.chunk.length);
        if (!data.last)
            return null;

        final byte[] bytes = received.toByteArray();
        // Cleared before parsing, so if unmarshalling throws, the next chunk still starts a fresh
        // Bundle instead of being appended to stale bytes.
        received.reset();
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so reading has to start again
            // from the beginning.
            parcel.setDataPosition(0);
            // The SDK's loader, so that the shared parcelables inside can be read.
            return parcel.readBundle(ChunkedTransactionHelper.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
