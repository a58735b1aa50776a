/*
 * Holds three strings that Gson reads from the JSON keys MD, PaReq and TermUrl, and carries them
 * through a Parcel. writeToParcel and the Parcel constructor both use the order mD, paReq,
 * termUrl, and any change must keep the two matched.
 */
package ru.pelrera.refresh.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedData implements Parcelable {

    @SerializedName("MD")
    @Expose
    private String mD;
    @SerializedName("PaReq")
    @Expose
    private String paReq;
    @SerializedName("TermUrl")
    @Expose
    private String termUrl;

    public String getMD() {
        return mD;
    }

    public void setMD(String mD) {
        this.mD = mD;
    }

    public String getPaReq() {
        return paReq;
    }

    public void setPaReq(String paReq) {
        this.paReq = paReq;
    }

    public String getTermUrl() {
        return termUrl;
    }

    public void setTermUrl(String termUrl) {
        this.termUrl = termUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three fields are strings, so writeString keeps nulls and no boxing or class loader
        // is needed.
        dest.writeString(this.mD);
        dest.writeString(this.paReq);
        dest.writeString(this.termUrl);
    }

    public RedData() {
    }

    protected RedData(Parcel in) {
        this.mD = in.readString();
        this.paReq = in.readString();
        this.termUrl = in.readString();
    }

    /**
     * Lets Android rebuild RedData from a Parcel, as RedPayload does when it reads its data field.
     */
    public static final Parcelable.Creator<RedData> CREATOR = new Parcelable.Creator<RedData>() {
        @Override
        public RedData createFromParcel(Parcel source) {
            return new RedData(source);
        }

        @Override
        public RedData[] newArray(int size) {
            return new RedData[size];
        }
    };
}
