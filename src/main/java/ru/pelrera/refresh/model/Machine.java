/*
 * Carries a machine's key, name, place and type from JSON through Gson, and between Android
 * components as a Parcelable.
 */
package ru.pelrera.refresh.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A vending machine of an order. type is "COFFEE" or "WATER".
 */
public class Machine implements Parcelable {

    @SerializedName("pk")
    @Expose
    private Integer pk;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("place")
    @Expose
    private String place;
    @SerializedName("type")
    @Expose
    private String type;

    public Integer getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public String getPlace() {
        return place;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with the value, so a null pk survives the round trip. The
        // Parcel constructor must read the four fields in this same order.
        dest.writeValue(this.pk);
        dest.writeString(this.name);
        dest.writeString(this.place);
        dest.writeString(this.type);
    }

    public Machine() {
    }

    protected Machine(Parcel in) {
        // Reads pk with Integer's class loader and casts it back; the read order mirrors
        // writeToParcel.
        this.pk = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.place = in.readString();
        this.type = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild Machine objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Machine> CREATOR = new Parcelable.Creator<Machine>() {
        @Override
        public Machine createFromParcel(Parcel source) {
            return new Machine(source);
        }

        @Override
        public Machine[] newArray(int size) {
            return new Machine[size];
        }
    };
}
