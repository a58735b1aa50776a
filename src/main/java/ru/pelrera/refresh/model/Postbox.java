/*
 * Holds three text fields that Gson fills from the JSON keys named in each @SerializedName. The
 * class has getters and no setters.
 */
package ru.pelrera.refresh.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A parcel locker (postamats/).
 */
public class Postbox {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("identificator")
    @Expose
    private String identificator;
    @SerializedName("place")
    @Expose
    private String place;

    public String getId() {
        return id;
    }

    public String getIdentificator() {
        return identificator;
    }

    public String getPlace() {
        return place;
    }
}
