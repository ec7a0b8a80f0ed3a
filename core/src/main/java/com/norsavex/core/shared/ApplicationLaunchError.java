package com.norsavex.core.shared;

/**
 * Marks an int that carries the reason an HbbTV application could not be launched, as the
 * browser reports it.
 */
public @interface ApplicationLaunchError {
}
