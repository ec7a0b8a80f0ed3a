/*
 * An immutable description of a response's metadata passed across binder calls; the body is not
 * part of it. The status code goes first as an int, then the reason, MIME type and encoding as
 * strings, then the header map. CREATOR reads them back in that same order.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * The response to a page's request, without its body: status, MIME type, encoding and headers.
 */
public class WebResourceResponse implements Parcelable {

    private final int statusCode;
    private final String reasonPhrase;
    private final String mimeType;
    private final String encoding;
    /**
     * Held as given and returned by getResponseHeaders without a copy, so later changes to the
     * caller's map show through.
     */
    private final Map<String, String> responseHeaders;

    public WebResourceResponse(int statusCode, String reasonPhrase, String mimeType,
            String encoding, Map<String, String> responseHeaders) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.responseHeaders = responseHeaders;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(statusCode);
        out.writeString(reasonPhrase);
        out.writeString(mimeType);
        out.writeString(encoding);
        out.writeMap(responseHeaders);
    }

    public static final Creator<WebResourceResponse> CREATOR = new Creator<WebResourceResponse>() {
        @Override
        public WebResourceResponse createFromParcel(Parcel in) {
            // Arguments evaluate left to right, so the reads follow the write order. The headers
            // come back as a HashMap regardless of the map type that was written.
            return new WebResourceResponse(in.readInt(), in.readString(), in.readString(),
                    in.readString(), in.readHashMap(null));
        }

        @Override
        public WebResourceResponse[] newArray(int size) {
            return new WebResourceResponse[size];
        }
    };
}
