package com.norsavex.core.shared.annotation;

/**
 * Marks API that may still change between SDK versions without notice.
 */
public @interface UnstableApi {
}
