/*
 * Holds one order together with the ordering user's contact details as ten strings, and lets it be
 * passed between Android components as a Parcelable. The public constructor fills every field.
 * writeToParcel and the Parcel constructor then move the fields through a Parcel in one fixed
 * order, and CREATOR is the entry point Android calls to rebuild an instance. The class declares
 * no getters, so within it the values are read back only by the Parcel constructor.
 */
package ru.pelrera.refresh.model.heroku;

import android.os.Parcel;
import android.os.Parcelable;

public class HerokuOrder implements Parcelable{
    private String orderName;
    private String orderPrice;
    private String orderCount;
    private String orderDates;
    private String orderTime;
    private String orderAddress;

    private String orderTimestamp;
    private String userName;
    private String userPhone;
    private String userEmail;

    public HerokuOrder(String orderName, String orderPrice, String orderCount, String orderDates, String orderTime, String orderAddress, String orderTimestamp, String userName, String userPhone, String userEmail) {
        this.orderName = orderName;
        this.orderPrice = orderPrice;
        this.orderCount = orderCount;
        this.orderDates = orderDates;
        this.orderTime = orderTime;
        this.orderAddress = orderAddress;
        this.orderTimestamp = orderTimestamp;
        this.userName = userName;
        this.userPhone = userPhone;
        this.userEmail = userEmail;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Swapping any two lines
     * here or there would, for example, put the price into the name field without raising any
     * error.
     */
    protected HerokuOrder(Parcel in) {
        orderName = in.readString();
        orderPrice = in.readString();
        orderCount = in.readString();
        orderDates = in.readString();
        orderTime = in.readString();
        orderAddress = in.readString();
        orderTimestamp = in.readString();
        userName = in.readString();
        userPhone = in.readString();
        userEmail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderName);
        dest.writeString(orderPrice);
        dest.writeString(orderCount);
        dest.writeString(orderDates);
        dest.writeString(orderTime);
        dest.writeString(orderAddress);
        dest.writeString(orderTimestamp);
        dest.writeString(userName);
        dest.writeString(userPhone);
        dest.writeString(userEmail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HerokuOrder> CREATOR = new Creator<HerokuOrder>() {
        @Override
        public HerokuOrder createFromParcel(Parcel in) {
            return new HerokuOrder(in);
        }

        @Override
        public HerokuOrder[] newArray(int size) {
            return new HerokuOrder[size];
        }
    };
}
