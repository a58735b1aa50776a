package ru.pelrera.refresh.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.pelrera.refresh.model.RedPayload;

/**
 * The state of a card being linked (payments/): status is awaits_confirmation, accepted, rejected
 * or canceled; redirect_payload carries the 3-D Secure page while it awaits confirmation.
 */
public class PanCardResponse {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("redirect_payload")
    @Expose
    private RedPayload redirectPayload;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public RedPayload getRedirectPayload() {
        return redirectPayload;
    }
}
