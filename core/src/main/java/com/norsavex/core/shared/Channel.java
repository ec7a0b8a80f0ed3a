/*
 * Holds one broadcast channel as an immutable value and carries it across binder. writeToParcel
 * writes the two strings and then the three DVB ids, and CREATOR reads them back in the same
 * order. equals and hashCode cover all five fields, so two channels that differ only in name are
 * not equal.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A broadcast channel: its ccid (the id the browser and the app name it by), its name and its
 * DVB triplet. Equal when all fields are, so channel lists can be compared by content.
 */
public class Channel implements Parcelable {

    private final String ccid;
    private final String name;
    private final int originalNetworkId;
    private final int transportStreamId;
    private final int serviceId;

    public Channel(String ccid, String name, int originalNetworkId, int transportStreamId,
            int serviceId) {
        this.ccid = ccid;
        this.name = name;
        this.originalNetworkId = originalNetworkId;
        this.transportStreamId = transportStreamId;
        this.serviceId = serviceId;
    }

    public String getCcid() {
        return ccid;
    }

    public String getName() {
        return name;
    }

    public int getOriginalNetworkId() {
        return originalNetworkId;
    }

    public int getTransportStreamId() {
        return transportStreamId;
    }

    public int getServiceId() {
        return serviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Channel))
            return false;
        final Channel c = (Channel) o;
        // Objects.equals lets ccid or name be null on both sides and still match.
        return Objects.equals(ccid, c.ccid) && Objects.equals(name, c.name)
                && originalNetworkId == c.originalNetworkId
                && transportStreamId == c.transportStreamId && serviceId == c.serviceId;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal channels land in the same
        // bucket of a HashSet or HashMap.
        return Objects.hash(ccid, name, originalNetworkId, transportStreamId, serviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ccid);
        out.writeString(name);
        out.writeInt(originalNetworkId);
        out.writeInt(transportStreamId);
        out.writeInt(serviceId);
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in the order writeToParcel
            // wrote: ccid, name, then the three ids.
            return new Channel(in.readString(), in.readString(), in.readInt(), in.readInt(),
                    in.readInt());
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
