package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Response of the taxi location requests: the taxi types near the pickup and, for a share
 * booking, its booking_id.
 */
public class TaxiLocationResponseModel implements Serializable {

    /**
     * Null when the response has no booking_id.
     */
    @SerializedName("booking_id")
    @Expose
    private String booking_id;

    /**
     * Starts null, unlike TaxiData.data, so callers must check it before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<TaxiData> data = null;

    public String getBooking_id() {
        return booking_id;
    }

    public List<TaxiData> getData() {
        return data;
    }
}
