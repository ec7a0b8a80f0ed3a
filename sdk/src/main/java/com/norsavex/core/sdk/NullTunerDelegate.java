package com.norsavex.core.sdk;

/**
 * The delegate TunerDelegateClient holds until one is set: every call does nothing, and its type
 * tells views that need a real delegate that none was set.
 */
class NullTunerDelegate implements TunerDelegate {
}
