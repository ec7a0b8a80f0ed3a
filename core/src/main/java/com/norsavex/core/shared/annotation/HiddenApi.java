package com.norsavex.core.shared.annotation;

/**
 * Marks public API meant for internal use only, not for applications.
 */
public @interface HiddenApi {
}
