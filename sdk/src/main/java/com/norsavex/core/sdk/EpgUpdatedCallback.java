/*
 * The client calls onUpdateCompleted with the channel's ccid when it is done.
 */
package com.norsavex.core.sdk;

/**
 * Tells the host that the client has finished with the programs it was given for a channel.
 */
public interface EpgUpdatedCallback {
    void onUpdateCompleted(String ccid);
}
