/*
 * Thin static wrapper over android.os.Trace. Sections nest, so every beginSection needs a matching
 * endSection on the same thread.
 */
package com.norsavex.core.shared;

import android.os.Trace;

/**
 * Marks named sections in the system trace, so SDK work shows up in traces of the app.
 */
public final class TraceAdapter {

    private TraceAdapter() {
    }

    public static void beginSection(String sectionName) {
        Trace.beginSection(sectionName);
    }

    /**
     * Ends the section begun last on this thread.
     */
    public static void endSection() {
        Trace.endSection();
    }
}
