/*
 * Holds a catalogue service as Gson maps it from JSON, with nested Currency, Photo, ServicePhoto
 * list, ServiceType and Company. It travels between components as a Parcelable. Every nested type
 * is written with writeParcelable or writeTypedList and read back through its own class loader or
 * CREATOR. The field order in writeToParcel and the Parcel constructor must stay the same, or
 * every later field is read as the wrong type.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A product or service of the catalogue (services/). A cart line keeps a copy of it as JSON.
 */
public class Service implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("short_description")
    @Expose
    private String shortDescription;
    @SerializedName("full_description")
    @Expose
    private String fullDescription;
    /**
     * Boxed, so a missing price stays null. Code that multiplies it unboxes it and throws on null.
     */
    @SerializedName("price")
    @Expose
    private Float price;
    /**
     * Null when there is no earlier price to show crossed out.
     */
    @SerializedName("old_price")
    @Expose
    private Float oldPrice;
    @SerializedName("currency")
    @Expose
    private Currency currency;
    @SerializedName("rating")
    @Expose
    private Float rating;
    @SerializedName("main_photo")
    @Expose
    private Photo mainPhoto;
    @SerializedName("photos")
    @Expose
    private List<ServicePhoto> photos;
    @SerializedName("type")
    @Expose
    private ServiceType type;
    @SerializedName("company")
    @Expose
    private Company company;
    /**
     * Boxed, so a missing is_active stays null, unlike archived, which is a primitive and reads as
     * false when missing.
     */
    @SerializedName("is_active")
    @Expose
    private Boolean active;
    @SerializedName("archived")
    @Expose
    private boolean archived;
    @SerializedName("unlimited")
    @Expose
    private Boolean unlimited;
    /**
     * Read as a Float, so fractional amounts such as 2.5 are kept.
     */
    @SerializedName("available_quantity")
    @Expose
    private Float availableQuantity;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public Float getPrice() {
        return price;
    }

    public Float getOldPrice() {
        return oldPrice;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Float getRating() {
        return rating;
    }

    public Photo getMainPhoto() {
        return mainPhoto;
    }

    public List<ServicePhoto> getPhotos() {
        return photos;
    }

    public ServiceType getType() {
        return type;
    }

    public Company getCompany() {
        return company;
    }

    public Boolean getActive() {
        return active;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * True when any count may be ordered; otherwise getAvailableQuantity() caps it.
     */
    public Boolean getUnlimited() {
        return unlimited;
    }

    /**
     * Declared as Number but returns the Float field, so a caller that needs a whole count must
     * convert it. For example, 2.5 gives 2 through intValue().
     */
    public Number getAvailableQuantity() {
        return availableQuantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.shortDescription);
        dest.writeString(this.fullDescription);
        // Each boxed field goes through writeValue, which also records its type, so null values
        // survive the round trip.
        dest.writeValue(this.price);
        dest.writeValue(this.oldPrice);
        dest.writeParcelable(this.currency, flags);
        dest.writeValue(this.rating);
        dest.writeParcelable(this.mainPhoto, flags);
        // Pairs with createTypedArrayList(ServicePhoto.CREATOR) in the constructor. A null list
        // comes back as null.
        dest.writeTypedList(this.photos);
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.company, flags);
        dest.writeValue(this.active);
        // The primitive archived flag is sent as one byte, 1 or 0. It is the only field that is
        // not written as a value or a parcelable.
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
        dest.writeValue(this.unlimited);
        dest.writeValue(this.availableQuantity);
    }

    public Service() {
    }

    protected Service(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.shortDescription = in.readString();
        this.fullDescription = in.readString();
        this.price = (Float) in.readValue(Float.class.getClassLoader());
        this.oldPrice = (Float) in.readValue(Float.class.getClassLoader());
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.rating = (Float) in.readValue(Float.class.getClassLoader());
        this.mainPhoto = in.readParcelable(Photo.class.getClassLoader());
        this.photos = in.createTypedArrayList(ServicePhoto.CREATOR);
        this.type = in.readParcelable(ServiceType.class.getClassLoader());
        this.company = in.readParcelable(Company.class.getClassLoader());
        // The cast matches what writeValue stored: a Boolean, or null when the field was missing.
        this.active = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.archived = in.readByte() != 0;
        this.unlimited = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // availableQuantity is read back as a Float, matching the type of its field, even though
        // its getter returns a Number.
        this.availableQuantity = (Float) in.readValue(Float.class.getClassLoader());
    }

    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel source) {
            return new Service(source);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
}
