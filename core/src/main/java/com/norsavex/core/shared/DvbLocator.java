/*
 * Carries the four numbers of a DVB locator as an immutable Parcelable. writeToParcel writes the
 * original network id, transport stream id, service id and component tag as four ints in that
 * order. CREATOR reads them back by position, so the order must stay the same on both sides.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A DVB locator (dvb://onid.tsid.sid.ctag): the service and, within it, the component.
 */
public class DvbLocator implements Parcelable {

    private final int originalNetworkId;
    private final int transportStreamId;
    private final int serviceId;
    /**
     * The component within the service, which is the ctag part of the locator.
     */
    private final int componentTag;

    public DvbLocator(int originalNetworkId, int transportStreamId, int serviceId,
            int componentTag) {
        this.originalNetworkId = originalNetworkId;
        this.transportStreamId = transportStreamId;
        this.serviceId = serviceId;
        this.componentTag = componentTag;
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

    public int getComponentTag() {
        return componentTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(originalNetworkId);
        out.writeInt(transportStreamId);
        out.writeInt(serviceId);
        out.writeInt(componentTag);
    }

    public static final Creator<DvbLocator> CREATOR = new Creator<DvbLocator>() {
        @Override
        public DvbLocator createFromParcel(Parcel in) {
            // The arguments are evaluated left to right, which pairs each read with the write at
            // the same position.
            return new DvbLocator(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public DvbLocator[] newArray(int size) {
            return new DvbLocator[size];
        }
    };
}
