/*
 * Carries one AIT entry between processes as an immutable Parcelable. The three ints (app id, org
 * id, control code) are written first and then the two strings, and CREATOR reads them back in
 * that order.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One application signalled in an AIT: its ids, control code (such as autostart or present),
 * name and URL.
 */
public class HbbTvApplication implements Parcelable {

    /**
     * Together with orgId, this identifies the application.
     */
    private final int appId;
    private final int orgId;
    /**
     * Kept as the raw int; no code value is tested here.
     */
    private final int controlCode;
    private final String name;
    /**
     * May be null, since writeString and readString carry null through.
     */
    private final String url;

    public HbbTvApplication(int appId, int orgId, int controlCode, String name, String url) {
        this.appId = appId;
        this.orgId = orgId;
        this.controlCode = controlCode;
        this.name = name;
        this.url = url;
    }

    public int getAppId() {
        return appId;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getControlCode() {
        return controlCode;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(appId);
        out.writeInt(orgId);
        out.writeInt(controlCode);
        out.writeString(name);
        out.writeString(url);
    }

    public static final Creator<HbbTvApplication> CREATOR = new Creator<HbbTvApplication>() {
        @Override
        public HbbTvApplication createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so each read pairs with the write at the same
            // position.
            return new HbbTvApplication(in.readInt(), in.readInt(), in.readInt(), in.readString(),
                    in.readString());
        }

        @Override
        public HbbTvApplication[] newArray(int size) {
            return new HbbTvApplication[size];
        }
    };
}
