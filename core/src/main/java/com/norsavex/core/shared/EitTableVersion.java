/*
 * Reports one EIT table's id and version number, together with the earliest start and latest end
 * among its events, as an immutable Parcelable that crosses binder.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The version of one EIT table and the time span its events cover, in seconds.
 */
public class EitTableVersion implements Parcelable {

    private final int tableId;
    private final int version;
    /**
     * Longs, since the times are in seconds; they are written with writeLong and read with
     * readLong.
     */
    private final long minStartTime;
    private final long maxEndTime;

    public EitTableVersion(int tableId, int version, long minStartTime, long maxEndTime) {
        this.tableId = tableId;
        this.version = version;
        this.minStartTime = minStartTime;
        this.maxEndTime = maxEndTime;
    }

    public int getTableId() {
        return tableId;
    }

    public int getVersion() {
        return version;
    }

    public long getMinStartTime() {
        return minStartTime;
    }

    public long getMaxEndTime() {
        return maxEndTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Two ints and then two longs. CREATOR reads the same widths in the same order, and
        // reading a long as an int would shift every field after it.
        out.writeInt(tableId);
        out.writeInt(version);
        out.writeLong(minStartTime);
        out.writeLong(maxEndTime);
    }

    public static final Creator<EitTableVersion> CREATOR = new Creator<EitTableVersion>() {
        @Override
        public EitTableVersion createFromParcel(Parcel in) {
            return new EitTableVersion(in.readInt(), in.readInt(), in.readLong(), in.readLong());
        }

        @Override
        public EitTableVersion[] newArray(int size) {
            return new EitTableVersion[size];
        }
    };
}
