/*
 * Carries one checkout line as an object that Gson maps from JSON and that can be passed between
 * Android components in a Parcel. Construction sets the service and the count. The store stays
 * null until setStore is called, and the Parcel form keeps that null.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of a checkout: a service id, how many, and the store it is bought in.
 */
public class ServiceCount implements Parcelable {

    @SerializedName("service")
    @Expose
    private String service;
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("store")
    @Expose
    private String store;

    public ServiceCount(String service, int count) {
        this.service = service;
        this.count = count;
    }

    public void setStore(String store) {
        this.store = store;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order service, count, store. The Parcel constructor reads them
        // back in that same order, so the two must change together.
        dest.writeString(this.service);
        dest.writeInt(this.count);
        dest.writeString(this.store);
    }

    protected ServiceCount(Parcel in) {
        this.service = in.readString();
        this.count = in.readInt();
        this.store = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<ServiceCount> CREATOR = new Parcelable.Creator<ServiceCount>() {
        @Override
        public ServiceCount createFromParcel(Parcel source) {
            return new ServiceCount(source);
        }

        @Override
        public ServiceCount[] newArray(int size) {
            return new ServiceCount[size];
        }
    };
}
