/*
 * Carries an order request made of an idempotency key, a user string and a list of Detal lines,
 * mapped to the JSON keys idempotency_key, user and detals. The public constructor stores the
 * given list itself rather than a copy, and the setters replace whole fields. Parcelling writes
 * the two strings and then the list. The Parcel constructor reads them back in that order,
 * rebuilding each Detal through Detal.CREATOR.
 */
package ru.pelrera.refresh.model.yandexEat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YandexEatOrder implements Parcelable {

    @SerializedName("idempotency_key")
    @Expose
    private String idempotencyKey;
    @SerializedName("user")
    @Expose
    private String user;
    @SerializedName("detals")
    @Expose
    private List<Detal> detals;

    public YandexEatOrder(String idempotencyKey, String user, List<Detal> detals){
        this.idempotencyKey = idempotencyKey;
        this.user = user;
        this.detals = detals;
    }

    protected YandexEatOrder(Parcel in) {
        idempotencyKey = in.readString();
        user = in.readString();
        detals = in.createTypedArrayList(Detal.CREATOR);
    }

    public static final Creator<YandexEatOrder> CREATOR = new Creator<YandexEatOrder>() {
        @Override
        public YandexEatOrder createFromParcel(Parcel in) {
            return new YandexEatOrder(in);
        }

        @Override
        public YandexEatOrder[] newArray(int size) {
            return new YandexEatOrder[size];
        }
    };

    public String getIdempotencyKey() {
        return idempotencyKey;
    }

    public void setIdempotencyKey(String idempotencyKey) {
        this.idempotencyKey = idempotencyKey;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public List<Detal> getDetals() {
        return detals;
    }

    public void setDetals(List<Detal> detals) {
        this.detals = detals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idempotencyKey);
        dest.writeString(user);
        // writeTypedList writes -1 for a null list, and createTypedArrayList then returns null, so
        // a missing list stays missing after the round trip.
        dest.writeTypedList(detals);
    }
}
