/*
 * Provides two static helpers. One closes a resource and swallows IOException. The other pushes a
 * ByteBuffer fully into a descriptor and folds every write error into ClosedChannelException, so
 * callers handle a single case.
 */
package com.norsavex.core.shared;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;

/**
 * Small I/O helpers for descriptors shared with the browser process.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes and ignores any error: used where the resource is dropped and nothing could be done
     * about a failed close.
     */
    public static void closeSilently(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes all remaining bytes of data to fd. The descriptor is not closed, since the caller
     * owns it. A failed write means the descriptor or its reader is gone, and is reported as
     * ClosedChannelException.
     */
    public static void writeToFileDescriptor(FileDescriptor fd, ByteBuffer data)
            throws ClosedChannelException {
        final FileChannel channel = new FileOutputStream(fd).getChannel();
        try {
            // FileChannel.write may write fewer bytes than remain, so this loops until the
            // buffer's position reaches its limit.
            while (data.hasRemaining())
                channel.write(data);
        } catch (ClosedChannelException e) {
            // Rethrown as is, so the branch below does not wrap it a second time.
            throw e;
        } catch (IOException e) {
            throw (ClosedChannelException) new ClosedChannelException().initCause(e);
        }
    }
}
