/*
 * Holds a role id and title filled by Gson from the JSON keys id and title.
 */
package ru.pelrera.refresh.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRole {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
}
