/*
 * Holds one delivery address as Gson maps it from JSON and lets it travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the fields in one
 * fixed order (id, city, address, comment, selected), and CREATOR rebuilds an Address through that
 * constructor.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A delivery address of the user (user/addresses/). A new one has no id until the server saves it.
 */
public class Address implements Parcelable {

    /**
     * Boxed so that a new address can carry no id; writeValue and readValue keep that null across
     * a parcel.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("city")
    @Expose
    private City city;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("selected")
    @Expose
    private boolean selected;

    public Address() {
    }

    public Integer getId() {
        return id;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeParcelable(this.city, flags);
        dest.writeString(this.address);
        dest.writeString(this.comment);
        // The boolean is sent as one byte, 1 or 0, and the reader takes any nonzero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected Address(Parcel in) {
        // Reads must follow exactly the order used in writeToParcel. A field added on only one
        // side shifts every later read.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.city = in.readParcelable(City.class.getClassLoader());
        this.address = in.readString();
        this.comment = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
