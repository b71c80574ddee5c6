package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Position of one taxi; lat and lng are numbers sent as strings.
 */
public class TaxiLocationData implements Serializable {

    @SerializedName("lat")
    @Expose
    private String lat;

    @SerializedName("lng")
    @Expose
    private String lng;

    /**
     * Null when absent. Double.parseDouble throws on null, so check before building a position.
     */
    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
