/*
 * Holds the currency of a service as Gson maps it from JSON, and lets it travel inside a Service
 * parcel. The fields go into the parcel in the order id, code, sign, and the Parcel constructor
 * reads them back in that same order.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The currency a service is priced in: code is e.g. "RUB", sign the symbol shown with prices.
 */
public class Currency implements Parcelable {

    /**
     * Boxed so that a missing id stays null. That is why writeToParcel uses writeValue and the
     * constructor casts the result of readValue.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("sign")
    @Expose
    private String sign;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, code, sign must match the reads below. Otherwise code and sign come back
        // swapped or shifted.
        dest.writeValue(this.id);
        dest.writeString(this.code);
        dest.writeString(this.sign);
    }

    public Currency() {
    }

    protected Currency(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.code = in.readString();
        this.sign = in.readString();
    }

    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel source) {
            return new Currency(source);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
}
