/*
 * Carries one schedule entry across a binder call: an id, a name, a start and a duration, all
 * fixed at construction. The parcel holds no field names, so writeToParcel and CREATOR must keep
 * the same field order.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One programme of a channel's schedule; times are in seconds.
 */
public class Program implements Parcelable {

    private final String programId;
    private final String name;
    private final long startTime;
    private final long duration;

    public Program(String programId, String name, long startTime, long duration) {
        this.programId = programId;
        this.name = name;
        this.startTime = startTime;
        this.duration = duration;
    }

    public String getProgramId() {
        return programId;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(programId);
        out.writeString(name);
        out.writeLong(startTime);
        out.writeLong(duration);
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the write order: id,
            // name, start, duration.
            return new Program(in.readString(), in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
