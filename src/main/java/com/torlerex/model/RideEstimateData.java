package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Estimate for a ride between two points.
 */
public class RideEstimateData implements Serializable {

    /**
     * Whole kilometres; a JSON number with a fraction makes Gson fail.
     */
    @SerializedName("distance")
    @Expose
    private int distance;

    @SerializedName("time")
    @Expose
    private String time;

    @SerializedName("from_price")
    @Expose
    private String fromPrice;

    @SerializedName("to_price")
    @Expose
    private String toPrice;

    /**
     * False when the drop is outside the pickup's city (an outstation ride).
     */
    @SerializedName("is_city")
    @Expose
    private boolean is_city;

    /**
     * 0 when the key is absent, the same as a true zero distance.
     */
    public int getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public String getFromPrice() {
        return fromPrice;
    }

    public String getToPrice() {
        return toPrice;
    }

    /**
     * A missing is_city also reads as false, so such an estimate is treated as outstation.
     */
    public boolean isIs_city() {
        return is_city;
    }
}
