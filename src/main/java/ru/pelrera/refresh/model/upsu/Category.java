/*
 * Holds one catalogue category as Gson maps it from JSON. It has only getters, so its fields are
 * set only by deserialisation.
 */
package ru.pelrera.refresh.model.upsu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A catalogue category (service-types/) with the companies that offer it.
 */
public class Category {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("photo")
    @Expose
    private String photo;
    /**
     * Left null when the JSON has no companies key.
     */
    @SerializedName("companies")
    @Expose
    private List<Company> companies;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoto() {
        return photo;
    }

    public List<Company> getCompanies() {
        return companies;
    }
}
