/*
 * Pairs a company with the service types found among its services. Callers add to the list
 * returned by getTypes, which is the live field. It also travels as a Parcelable: the company is
 * written as a nested parcelable and the types as a typed list that ServiceType.CREATOR rebuilds.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A company with the service types found among its services; the lists fill types as they go.
 */
public class InitialServiceTypeCounter implements Parcelable {

    /**
     * Public as well as exposed by getCompany, so it can be read or replaced directly.
     */
    public Company company;
    /**
     * Starts empty, so an object made with the company constructor never hands out a null list.
     * The Parcel constructor replaces it with the list read from the parcel.
     */
    private List<ServiceType> types = new ArrayList<>();

    public InitialServiceTypeCounter(Company company) {
        this.company = company;
    }

    public Company getCompany() {
        return company;
    }

    public List<ServiceType> getTypes() {
        return types;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.company, flags);
        // A typed list stores no class names, so the reader must know the element type; it uses
        // ServiceType.CREATOR.
        dest.writeTypedList(this.types);
    }

    protected InitialServiceTypeCounter(Parcel in) {
        this.company = in.readParcelable(Company.class.getClassLoader());
        this.types = in.createTypedArrayList(ServiceType.CREATOR);
    }

    public static final Parcelable.Creator<InitialServiceTypeCounter> CREATOR = new Parcelable.Creator<InitialServiceTypeCounter>() {
        @Override
        public InitialServiceTypeCounter createFromParcel(Parcel source) {
            return new InitialServiceTypeCounter(source);
        }

        @Override
        public InitialServiceTypeCounter[] newArray(int size) {
            return new InitialServiceTypeCounter[size];
        }
    };
}
