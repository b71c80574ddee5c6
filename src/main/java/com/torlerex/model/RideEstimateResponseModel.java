/*
 * Gson model that only wraps the estimate object found under data; data stays null when the body
 * has no such key.
 */
package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response of api/ride_estimation.
 */
public class RideEstimateResponseModel implements Serializable {

    @SerializedName("data")
    @Expose
    private RideEstimateData data;

    public RideEstimateData getData() {
        return data;
    }
}
