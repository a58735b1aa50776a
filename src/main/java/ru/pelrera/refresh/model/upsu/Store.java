/*
 * Holds a store record that Gson fills in and that can be passed between screens as a Parcelable.
 * After construction it is read-only: it has getters but no setters.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A store (stores/); company is the id of the company that sells in it.
 */
public class Store implements Parcelable {

    /**
     * These are primitive ints, so a JSON field that is missing leaves id or company at 0 rather
     * than null.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("company")
    @Expose
    private int company;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCompany() {
        return company;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, title, company must match the reads in the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.company);
    }

    /**
     * No-argument constructor for Gson, which then fills the fields by reflection.
     */
    public Store() {
    }

    protected Store(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.company = in.readInt();
    }

    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };
}
