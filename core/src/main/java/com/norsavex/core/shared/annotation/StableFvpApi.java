package com.norsavex.core.shared.annotation;

/**
 * Marks API kept stable for FVP integrations: it changes only with a version bump.
 */
public @interface StableFvpApi {
}
