/*
 * Carries a product key and its nested Type from JSON through Gson, and between Android components
 * as a Parcelable. Type writes its two strings itself, and Product nests it with writeParcelable.
 */
package ru.pelrera.refresh.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The product of a machine order; its type carries the picture and title shown for it.
 */
public class Product implements Parcelable {

    @SerializedName("pk")
    @Expose
    private Integer pk;
    @SerializedName("type")
    @Expose
    private Type type;

    public Integer getPk() {
        return pk;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null pk. writeParcelable records the Type's class or a null marker,
        // so a missing type reads back as null.
        dest.writeValue(this.pk);
        dest.writeParcelable(this.type, flags);
    }

    public Product() {
    }

    protected Product(Parcel in) {
        this.pk = (Integer) in.readValue(Integer.class.getClassLoader());
        // Type's class loader lets readParcelable find Type's CREATOR; the reads follow the order
        // of writeToParcel.
        this.type = in.readParcelable(Type.class.getClassLoader());
    }

    /**
     * Rebuilds Product objects and arrays for Android from a Parcel.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Parceled as two strings, title then image, which the Parcel constructor reads back in the
     * same order.
     */
    public static class Type implements Parcelable {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("image")
        @Expose
        private String image;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.image);
        }

        public Type() {
        }

        protected Type(Parcel in) {
            this.title = in.readString();
            this.image = in.readString();
        }

        /**
         * Used by readParcelable in Product's Parcel constructor to rebuild the nested Type.
         */
        public static final Parcelable.Creator<Type> CREATOR = new Parcelable.Creator<Type>() {
            @Override
            public Type createFromParcel(Parcel source) {
                return new Type(source);
            }

            @Override
            public Type[] newArray(int size) {
                return new Type[size];
            }
        };
    }
}
