/*
 * Delivers the subset of the requested UI elements that the application replaced.
 */
package com.norsavex.core.sdk;

/**
 * Reports which of the requested UI elements the application replaced.
 */
public interface ReplaceUiElementsResultCallback {
    void onUiElementsReplaced(int[] replacedElements);
}
