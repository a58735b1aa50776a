/*
 * Describes a service type that Gson maps from JSON and that screens pass to each other as a
 * Parcelable. Its id is a boxed Integer, so it is null when the JSON lacks it or when the
 * no-argument constructor is used, and the Parcel form keeps that null.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The type of a service. The screens use id -1 for services without a type.
 */
public class ServiceType implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("photo")
    @Expose
    private String photo;

    public ServiceType() {
    }

    public ServiceType(Integer id, String title, String photo) {
        this.id = id;
        this.title = title;
        this.photo = photo;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Takes a primitive and autoboxes it, so this setter can never set the id back to null.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue, unlike writeInt, stores a type tag and so handles a null id. The Parcel
        // constructor reads the id with readValue from the same slot.
        dest.writeValue(this.id);
        dest.writeString(this.title);
        dest.writeString(this.photo);
    }

    protected ServiceType(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.photo = in.readString();
    }

    public static final Parcelable.Creator<ServiceType> CREATOR = new Parcelable.Creator<ServiceType>() {
        @Override
        public ServiceType createFromParcel(Parcel source) {
            return new ServiceType(source);
        }

        @Override
        public ServiceType[] newArray(int size) {
            return new ServiceType[size];
        }
    };
}
