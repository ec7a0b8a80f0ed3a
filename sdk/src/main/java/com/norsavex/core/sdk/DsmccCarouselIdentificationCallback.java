/*
 * The client answers with one of two calls: same carousel or another carousel.
 */
package com.norsavex.core.sdk;

/**
 * Answers whether two DVB locators refer to the same DSM-CC carousel. Call on the UI thread while
 * the view is initialized.
 */
public interface DsmccCarouselIdentificationCallback {
    void notifySameCarousel();

    void notifyOtherCarousel();
}
