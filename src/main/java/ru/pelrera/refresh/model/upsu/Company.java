/*
 * Holds a catalogue company as Gson maps it from JSON, including a nested CompanyCategory, and
 * passes it between components as a Parcelable. getTitleWithoutId strips the machine-link parts
 * from the raw title for display. equals and hashCode use only the id, so list and set lookups
 * match companies by id whatever their other fields hold. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A company of the services catalogue. Its title may carry "!"-separated "id=<machine>" parts
 * that tie it to a machine. Two companies are equal when their ids are, so lists find a company
 * with indexOf and contains.
 */
public class Company implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("rating")
    @Expose
    private Float rating;
    @SerializedName("category")
    @Expose
    private CompanyCategory category;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title without its "id=" parts: "Кофейня!id=42" gives "Кофейня".
     */
    public String getTitleWithoutId() {
        // A missing title gives null, not an empty string.
        if (title == null) return null;
        StringBuilder result = new StringBuilder();
        // Example: "Café!id=42!North" splits into "Café", "id=42" and "North"; the middle part is
        // dropped and the result is "Café North". A title made only of "id=" parts gives "".
        for (String part : title.split("!")) {
            // Any part holding "id=" anywhere is dropped, not only one that starts with it.
            if (part.contains("id=")) continue;
            // Adds the space only between kept parts, so the result has no leading or trailing
            // separator.
            if (result.length() > 0) result.append(" ");
            result.append(part.trim());
        }
        return result.toString();
    }

    public String getLogo() {
        return logo;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

    public Float getRating() {
        return rating;
    }

    public CompanyCategory getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Company)) return false;
        // Only the id is compared, so two companies that both have a null id count as equal.
        return Objects.equals(id, ((Company) o).id);
    }

    @Override
    public int hashCode() {
        // Built from the same id as equals, so equal companies land in the same bucket of a
        // HashSet or HashMap.
        return Objects.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.logo);
        dest.writeString(this.photo);
        dest.writeString(this.phone);
        // writeValue is used because the rating is a boxed Float that may be null. The constructor
        // reads it back with readValue and a cast.
        dest.writeValue(this.rating);
        // The category is written as a nested parcelable and may be null; CompanyCategory.CREATOR
        // rebuilds it.
        dest.writeParcelable(this.category, flags);
    }

    public Company() {
    }

    protected Company(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.logo = in.readString();
        this.photo = in.readString();
        this.phone = in.readString();
        this.rating = (Float) in.readValue(Float.class.getClassLoader());
        this.category = in.readParcelable(CompanyCategory.class.getClassLoader());
    }

    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel source) {
            return new Company(source);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    /**
     * The company's kind, e.g. "fastfood".
     */
    public static class CompanyCategory implements Parcelable {

        @SerializedName("title")
        @Expose
        private String title;

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The title is the only field, so it is all that the parcel carries.
            dest.writeString(this.title);
        }

        public CompanyCategory() {
        }

        protected CompanyCategory(Parcel in) {
            this.title = in.readString();
        }

        public static final Parcelable.Creator<CompanyCategory> CREATOR = new Parcelable.Creator<CompanyCategory>() {
            @Override
            public CompanyCategory createFromParcel(Parcel source) {
                return new CompanyCategory(source);
            }

            @Override
            public CompanyCategory[] newArray(int size) {
                return new CompanyCategory[size];
            }
        };
    }
}
