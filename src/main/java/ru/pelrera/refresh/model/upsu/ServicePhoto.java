/*
 * Describes one photo attached to a service: its id, main-photo flag, title, owning service id and
 * a nested Photo. Gson can create an instance through the public no-argument constructor and fill
 * the fields from the JSON keys named in @SerializedName. The object can then be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * five fields in the same order.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServicePhoto implements Parcelable {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("is_main")
    @Expose
    private Boolean isMain;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("service")
    @Expose
    private Integer service;
    @SerializedName("photo")
    @Expose
    private Photo photo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the boxed flag, which is null when it was never set, so callers that unbox it must
     * check for null first.
     */
    public Boolean isMain() {
        return isMain;
    }

    public void setMain(Boolean main) {
        isMain = main;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getService() {
        return service;
    }

    public void setService(Integer service) {
        this.service = service;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.isMain);
        dest.writeString(this.title);
        dest.writeValue(this.service);
        // writeParcelable records the Photo's class name before its contents, so readParcelable
        // needs a class loader that can find Photo. A null photo is written and read back as null.
        dest.writeParcelable(this.photo, flags);
    }

    public ServicePhoto() {
    }

    protected ServicePhoto(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isMain = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.title = in.readString();
        this.service = (Integer) in.readValue(Integer.class.getClassLoader());
        this.photo = in.readParcelable(Photo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ServicePhoto> CREATOR = new Parcelable.Creator<ServicePhoto>() {
        @Override
        public ServicePhoto createFromParcel(Parcel source) {
            return new ServicePhoto(source);
        }

        @Override
        public ServicePhoto[] newArray(int size) {
            return new ServicePhoto[size];
        }
    };
}
