/*
 * Represents one ordered item with its title, price text, count, description and image. Gson maps
 * it from JSON, and it is Parcelable so it can be handed between screens. Values are fixed at
 * construction, and there are no getters or setters.
 */
package ru.pelrera.refresh.model.yandexEat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of an order paid with the lunch card: what, at what price, how many.
 */
public class Detal implements Parcelable {

    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Kept as a String exactly as it comes from the JSON, so no number parsing or rounding happens
     * here.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("image")
    @Expose
    private String image;

    public Detal(String title, String price, int count, String description, String image) {
        this.title = title;
        this.price = price;
        this.count = count;
        this.description = description;
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five fields are written in a fixed order: title, price, count, description, image.
        // The Parcel constructor must read them in the same order, or values shift into the wrong
        // fields.
        dest.writeString(this.title);
        dest.writeString(this.price);
        dest.writeInt(this.count);
        dest.writeString(this.description);
        dest.writeString(this.image);
    }

    protected Detal(Parcel in) {
        this.title = in.readString();
        this.price = in.readString();
        this.count = in.readInt();
        this.description = in.readString();
        this.image = in.readString();
    }

    public static final Parcelable.Creator<Detal> CREATOR = new Parcelable.Creator<Detal>() {
        @Override
        public Detal createFromParcel(Parcel source) {
            return new Detal(source);
        }

        @Override
        public Detal[] newArray(int size) {
            return new Detal[size];
        }
    };
}
