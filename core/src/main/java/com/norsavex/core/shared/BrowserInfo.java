/*
 * Wraps the Bundle of browser-service settings and reads each setting by its key, falling back to
 * a fixed default when the key is missing. The Bundle itself is what crosses the process boundary:
 * writeToParcel writes it whole and CREATOR reads it back, so a key added on one side reaches the
 * other without changing the parcel format.
 */
package com.norsavex.core.shared;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the browser service, sent as a Bundle when the SDK connects. An absent key reads
 * as the default noted at its constant.
 */
public class BrowserInfo implements Parcelable {

    /** boolean: render into TextureViews instead of SurfaceViews. Default false. */
    public static final String KEY_USE_TEXTURE_VIEW = "useTextureView";
    /** int: milliseconds a removed video surface is kept for reuse. Default 0, released at once. */
    public static final String KEY_RENDERING_TARGET_DISPOSE_DELAY = "renderingTargetDisposeDelay";
    /** boolean: the HbbTV video broadcast calls go to the app's TunerDelegate. Default false. */
    public static final String KEY_HBBTV_CALL_REROUTING = "hbbtvCallRerouting";
    /** boolean: only the broadcast video rectangle goes to the app's TunerDelegate. Default false. */
    public static final String KEY_BROADCAST_RECT_REROUTING = "broadcastRectRerouting";

    /**
     * Held as given, not copied; every getter reads it at the time of the call.
     */
    private final Bundle info;

    public BrowserInfo(Bundle info) {
        this.info = info;
    }

    public boolean isUseTextureViewEnabled() {
        return info.getBoolean(KEY_USE_TEXTURE_VIEW, false);
    }

    public int getRenderingTargetDisposeDelay() {
        return info.getInt(KEY_RENDERING_TARGET_DISPOSE_DELAY, 0);
    }

    public boolean isHbbtvCallReroutingEnabled() {
        return info.getBoolean(KEY_HBBTV_CALL_REROUTING, false);
    }

    public boolean isBroadcastRectReroutingEnabled() {
        return info.getBoolean(KEY_BROADCAST_RECT_REROUTING, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Bundle is the only thing written, so the reading side must use readBundle, as
        // CREATOR does.
        out.writeBundle(info);
    }

    public static final Creator<BrowserInfo> CREATOR = new Creator<BrowserInfo>() {
        @Override
        public BrowserInfo createFromParcel(Parcel in) {
            // Read with this class's own loader, as the counterpart of writeBundle in
            // writeToParcel.
            return new BrowserInfo(in.readBundle(BrowserInfo.class.getClassLoader()));
        }

        @Override
        public BrowserInfo[] newArray(int size) {
            return new BrowserInfo[size];
        }
    };
}
