/*
 * Carries one SSDP search result's enabled flag, location, service type and manufacturer between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel are a matched
 * pair that must handle the four values in exactly the same order, so adding a field means
 * changing both in step.
 */
package com.zaltatro.common.module.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class SSDPSearchInfo implements Parcelable {

    private boolean enabled;
    private String location;
    private String serviceType;
    private String manufacturer;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as an int written with writeInt, 1 for true and 0 for false; the reader
        // treats only an exact 1 as true.
        if(enabled)
            dest.writeInt(1);
        else dest.writeInt(0);
        dest.writeString(location);
        dest.writeString(serviceType);
        dest.writeString(getManufacturer());
    }

    public static final Parcelable.Creator<SSDPSearchInfo> CREATOR = new Parcelable.Creator()
    {

        @Override
        public SSDPSearchInfo createFromParcel(Parcel source)
        {
            SSDPSearchInfo info = new SSDPSearchInfo();
            info.enabled = source.readInt() == 1;
            info.location = source.readString();
            info.serviceType = source.readString();
            info.setManufacturer(source.readString());
            return info;
        }

        @Override
        public SSDPSearchInfo[] newArray(int size)
        {
            return new SSDPSearchInfo[size];
        }
    };
    
    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
