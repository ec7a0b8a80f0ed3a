/*
 * Holds a region as a country code, a numeric region code and a display name, all set once. The
 * parcel has no field tags, so writeToParcel and CREATOR must both keep the order country, region,
 * name. Changing one without the other would read the values into the wrong fields.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A DVB target region a scan can be limited to: its country, its code within the country and
 * its name in the language asked for.
 */
public class TargetRegion implements Parcelable {

    private final String countryCode;
    private final int regionCode;
    private final String name;

    public TargetRegion(String countryCode, int regionCode, String name) {
        this.countryCode = countryCode;
        this.regionCode = regionCode;
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getRegionCode() {
        return regionCode;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(countryCode);
        out.writeInt(regionCode);
        out.writeString(name);
    }

    public static final Creator<TargetRegion> CREATOR = new Creator<TargetRegion>() {
        @Override
        public TargetRegion createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, which keeps the reads in the write order.
            return new TargetRegion(in.readString(), in.readInt(), in.readString());
        }

        @Override
        public TargetRegion[] newArray(int size) {
            return new TargetRegion[size];
        }
    };
}
