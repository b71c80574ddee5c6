package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One taxi type near the pickup, with the positions of its taxis.
 */
public class TaxiData implements Serializable {

    /**
     * Unlike name, it has no default and stays null when the key is absent.
     */
    @SerializedName("f_id")
    @Expose
    private String fId;

    /**
     * Compared with equalsIgnoreCase and used as a map key, so it starts as "" rather than null.
     */
    @SerializedName("name")
    @Expose
    private String name = "";

    @SerializedName("img")
    @Expose
    private String img;

    /**
     * Time for the nearest taxi to arrive, as text (e.g. "3 min").
     */
    @SerializedName("duration")
    @Expose
    private String duration;

    /**
     * Distance in km as text; empty when no taxi of this type is in reach.
     */
    @SerializedName("distance")
    @Expose
    private String distance;

    @SerializedName("is_default")
    @Expose
    private boolean isDefault;

    /**
     * The taxis' positions; iterated without a null check, so it starts empty rather than null.
     */
    @SerializedName("data")
    @Expose
    private List<TaxiLocationData> data = new ArrayList<>();

    public String getfId() {
        return fId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * An empty distance also hides Book Ride for this type, and confirming a booking then ends in
     * a "No <name> is free near you" alert instead of polling.
     */
    public String getDistance() {
        return distance;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Empty when the key is absent, but a JSON null for data still sets it to null.
     */
    public List<TaxiLocationData> getData() {
        return data;
    }
}
