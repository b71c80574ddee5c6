/*
 * Plain holder for one shared route, filled through its setters; the annotations only name the
 * JSON key behind each field. route, source and dest have setters but no getters, so only sf_id,
 * the names, the times, the fare and the seat count can be read back. Every value, fare and times
 * included, is kept as the text it arrived as.
 */
package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One shared route from api/share_continue, filled by hand from its JSON.
 */
public class ShareDetailedModelData implements Serializable {

    /**
     * Id of this route row; of the fields that look like ids, it is the only one with a getter.
     */
    @SerializedName("sf_id")
    @Expose
    private String sf_id;

    @SerializedName("route")
    @Expose
    private String route;

    @SerializedName("route_name")
    @Expose
    private String route_name;

    @SerializedName("source")
    @Expose
    private String source;

    @SerializedName("source_name")
    @Expose
    private String source_name;

    /**
     * Departure and arrival times are stored exactly as sent; nothing here parses or orders them.
     */
    @SerializedName("source_time")
    @Expose
    private String source_time;

    @SerializedName("dest")
    @Expose
    private String dest;

    @SerializedName("dest_name")
    @Expose
    private String dest_name;

    @SerializedName("dest_time")
    @Expose
    private String dest_time;

    /**
     * Fare as unparsed text.
     */
    @SerializedName("fare")
    @Expose
    private String fare;

    /**
     * Free seats, a whole number as text.
     */
    @SerializedName("max_seat")
    @Expose
    private String max_seat;

    public String getSf_id() {
        return sf_id;
    }

    public void setSf_id(String sf_id) {
        this.sf_id = sf_id;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getSource_time() {
        return source_time;
    }

    public void setSource_time(String source_time) {
        this.source_time = source_time;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getDest_name() {
        return dest_name;
    }

    public void setDest_name(String dest_name) {
        this.dest_name = dest_name;
    }

    public String getDest_time() {
        return dest_time;
    }

    public void setDest_time(String dest_time) {
        this.dest_time = dest_time;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    /**
     * Returns the raw text; a caller that needs a seat count must parse it and handle null or a
     * non-number itself.
     */
    public String getMax_seat() {
        return max_seat;
    }

    public void setMax_seat(String max_seat) {
        this.max_seat = max_seat;
    }
}
