/*
 * Carries the page URL, a query id and the ratings that exceeded the criteria, and forwards the
 * client's decision to the host through its callback.
 */
package com.norsavex.core.sdk;

import android.media.tv.TvContentRating;

/**
 * A page's content ratings exceeded the client's rating criteria. The client answers with
 * {@link #allow} or {@link #deny}, once, on the UI thread, while the view is initialized.
 */
public class ParentalControlQuery {
    /**
     * Sends the client's answer to the host.
     */
    public interface Callback {
        void allow();

        void deny();
    }

    private final String url;
    private final String queryId;
    private final TvContentRating[] ratings;
    private final Callback callback;

    /**
     * Package-private, so only the SDK creates queries; the ratings array is stored and returned
     * by reference.
     */
    ParentalControlQuery(String url, String queryId, TvContentRating[] ratings, Callback callback) {
        this.url = url;
        this.queryId = queryId;
        this.ratings = ratings;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public String getQueryId() {
        return queryId;
    }

    public TvContentRating[] getRatings() {
        return ratings;
    }

    /**
     * Each answer goes straight to the callback; this class keeps no record of which one was
     * given.
     */
    public void allow() {
        callback.allow();
    }

    public void deny() {
        callback.deny();
    }
}
