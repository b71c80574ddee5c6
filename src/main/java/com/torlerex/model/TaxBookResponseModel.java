package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response of a booking request. Only error "true" means the booking failed; data.booking_id is
 * read from the same body with org.json.
 */
public class TaxBookResponseModel implements Serializable {

    /**
     * Starts as "" so that callers can compare it without a null check.
     */
    @SerializedName("error")
    @Expose
    private String error = "";

    /**
     * Text to show when error is "true", e.g. "Please try again later"; null when the key is
     * absent.
     */
    @SerializedName("message")
    @Expose
    private String message;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
