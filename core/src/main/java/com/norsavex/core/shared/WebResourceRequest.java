/*
 * An immutable request description passed across binder calls. Its fields are written in a fixed
 * order and read back in that order by CREATOR. The headers go through Parcel's generic map
 * encoding, and the main-frame flag travels as an int.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * A request a page made: URL, method, headers and whether it loads the main frame.
 */
public class WebResourceRequest implements Parcelable {

    private final String url;
    private final String method;
    private final Map<String, String> requestHeaders;
    private final boolean forMainFrame;

    public WebResourceRequest(String url, String method, Map<String, String> requestHeaders,
            boolean forMainFrame) {
        this.url = url;
        this.method = method;
        this.requestHeaders = requestHeaders;
        this.forMainFrame = forMainFrame;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public boolean isForMainFrame() {
        return forMainFrame;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(method);
        out.writeMap(requestHeaders);
        out.writeInt(forMainFrame ? 1 : 0);
    }

    public static final Creator<WebResourceRequest> CREATOR = new Creator<WebResourceRequest>() {
        @Override
        public WebResourceRequest createFromParcel(Parcel in) {
            // readHashMap always rebuilds the headers as a HashMap, whatever Map type was written,
            // so insertion order is not kept. The null class loader is enough because keys and
            // values are strings. Arguments evaluate left to right, matching the write order.
            return new WebResourceRequest(in.readString(), in.readString(), in.readHashMap(null),
                    in.readInt() != 0);
        }

        @Override
        public WebResourceRequest[] newArray(int size) {
            return new WebResourceRequest[size];
        }
    };
}
