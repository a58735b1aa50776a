/*
 * Pairs a url string with a RedData object, which Gson fills from the JSON keys url and data and
 * Order carries through a Parcel. The url is written before the nested data, and the Parcel
 * constructor reads them back in that order.
 */
package ru.pelrera.refresh.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedPayload implements Parcelable {

    @SerializedName("data")
    @Expose
    private RedData data;
    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RedData getData() {
        return data;
    }

    public void setData(RedData data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        // writeParcelable also records a null data, so readParcelable returns null on the other
        // side. RedData's class loader is passed when reading so that its CREATOR can be found.
        dest.writeParcelable(this.data, flags);
    }

    public RedPayload() {
    }

    protected RedPayload(Parcel in) {
        this.url = in.readString();
        this.data = in.readParcelable(RedData.class.getClassLoader());
    }

    public static final Parcelable.Creator<RedPayload> CREATOR = new Parcelable.Creator<RedPayload>() {
        @Override
        public RedPayload createFromParcel(Parcel source) {
            return new RedPayload(source);
        }

        @Override
        public RedPayload[] newArray(int size) {
            return new RedPayload[size];
        }
    };
}
