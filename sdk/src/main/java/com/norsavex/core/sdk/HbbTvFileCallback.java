/*
 * Carries the single answer to a file request back: the file's bytes, not found, or failure.
 */
package com.norsavex.core.sdk;

/**
 * Answers a DSM-CC or CICAM file request once. Call on the UI thread while the view is
 * initialized.
 */
public interface HbbTvFileCallback {
    void notifySuccess(byte[] fileContent);

    void notifyNotFound();

    void notifyFailure();
}
