package ru.pelrera.refresh.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.pelrera.refresh.base.App;

/**
 * The signed-in user's profile (user/profile/), kept as the single row of the "user" table. The
 * JSON keys are the profile form fields, so a User holding only the favourite store PATCHes just
 * {"store": id}.
 */
@Entity(tableName = "user")
public class User {

    @PrimaryKey
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("store")
    @Expose
    private Long favoriteMachine;
    @SerializedName("card_pan")
    @Expose
    private String cardPan;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("balance")
    @Expose
    private Float balance;

    @Ignore
    public User() {
    }

    public User(int id, String firstName, String lastName, String email, String phoneNumber, String city,
                Long favoriteMachine, String cardPan, String photo, String role, Float balance) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.city = city;
        this.favoriteMachine = favoriteMachine;
        this.cardPan = cardPan;
        this.photo = photo;
        this.role = role;
        this.balance = balance;
    }

    /**
     * Replaces the stored profile with this one, so getUser() always reads the latest.
     */
    public static void updateUserDB(User user) {
        App.getDataBase().userDao().deleteUser();
        App.getDataBase().userDao().updateUser(user);
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * First and last name joined by a space; "" when both are missing.
     */
    @NonNull
    public String getFullName() {
        String first = firstName == null ? "" : firstName;
        String last = lastName == null ? "" : lastName;
        return (first + " " + last).trim();
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The phone number's last 10 digits, the form the masked phone fields take; "" without a number.
     */
    public String getRawPhoneNumber() {
        if (phoneNumber == null) return "";
        String digits = phoneNumber.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    public String getCity() {
        return city;
    }

    public Long getFavoriteMachine() {
        return favoriteMachine;
    }

    public void setFavoriteMachine(Long favoriteMachine) {
        this.favoriteMachine = favoriteMachine;
    }

    /**
     * The linked card's masked number; "" when no card is linked.
     */
    public String getCardPan() {
        return cardPan == null ? "" : cardPan;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRole() {
        return role;
    }

    public Float getBalance() {
        return balance;
    }
}
