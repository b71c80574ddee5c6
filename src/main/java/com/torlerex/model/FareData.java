/*
 * Holds two Gson-parsed lists from the JSON keys one_way and round_trip, both with the same OneWay
 * element type. Either list stays null when its key is absent, so callers must null-check before
 * iterating.
 */
package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FareData implements Serializable {

    @SerializedName("one_way")
    @Expose
    private List<OneWay> oneWay = null;
    @SerializedName("round_trip")
    @Expose
    private List<OneWay> roundTrip = null;

    public List<OneWay> getOneWay() {
        return oneWay;
    }

    public void setOneWay(List<OneWay> oneWay) {
        this.oneWay = oneWay;
    }

    public List<OneWay> getRoundTrip() {
        return roundTrip;
    }

    public void setRoundTrip(List<OneWay> roundTrip) {
        this.roundTrip = roundTrip;
    }
}
