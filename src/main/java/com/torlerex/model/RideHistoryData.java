/*
 * Gson model of one ride, built from a JSON record, read only through getters, and passed in a
 * Bundle because it is Serializable. share and ride_status start as "" so they can be compared
 * directly. Gson keeps that default when a key is absent, but sets the field to null when the
 * record carries an explicit null. Coordinates, cost, distance and duration all stay text, so
 * placing a marker or doing arithmetic needs parsing first.
 */
package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One ride of the user's history, handed to HistoryDetailsFragment as its "model" argument.
 */
public class RideHistoryData implements Serializable {

    /**
     * Text id of the booking; the track action hands it on as the booking_id argument of
     * TrackRideFragment.
     */
    @SerializedName("booking_id")
    @Expose
    private String bookingId;

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("driver_img")
    @Expose
    private String driverImg;

    @SerializedName("taxi_img")
    @Expose
    private String taxiImg;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("otp")
    @Expose
    private String otp;

    @SerializedName("taxi_name")
    @Expose
    private String taxiName;

    @SerializedName("taxi_cat")
    @Expose
    private String taxiCat;

    @SerializedName("cost")
    @Expose
    private String cost;

    /**
     * Distance with its unit in the text, e.g. "3.5 km", unlike RideEstimateData's whole-number
     * distance.
     */
    @SerializedName("distance")
    @Expose
    private String distance;

    /**
     * Text such as "9 min"; the details screen joins cost, distance and duration into one line,
     * e.g. "Rs 120    3.5 km    9 min".
     */
    @SerializedName("duration")
    @Expose
    private String duration;

    /**
     * "1" for a shared ride. It starts as "", but a record can carry null.
     */
    @SerializedName("share")
    @Expose
    private String share = "";

    @SerializedName("source")
    @Expose
    private String source;

    @SerializedName("destination")
    @Expose
    private String destination;

    /**
     * accept, receive, cancel, finish or "". Compared without a null check, so it starts as "".
     */
    @SerializedName("ride_status")
    @Expose
    private String rideStatus = "";

    @SerializedName("driver_mobile")
    @Expose
    private String driver_mobile;

    /**
     * Pickup and drop coordinates as decimal text, e.g. "18.5308"; the details map adds a marker
     * for each, pickup first and drop second.
     */
    @SerializedName("s_lat")
    @Expose
    private String sLat;

    @SerializedName("s_lng")
    @Expose
    private String sLng;

    @SerializedName("d_lat")
    @Expose
    private String dLat;

    @SerializedName("d_lng")
    @Expose
    private String dLng;

    public String getBookingId() {
        return bookingId;
    }

    public String getDate() {
        return date;
    }

    public String getDriverImg() {
        return driverImg;
    }

    public String getTaxiImg() {
        return taxiImg;
    }

    public String getName() {
        return name;
    }

    public String getOtp() {
        return otp;
    }

    public String getTaxiName() {
        return taxiName;
    }

    public String getTaxiCat() {
        return taxiCat;
    }

    public String getCost() {
        return cost;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public String getShare() {
        return share;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getRideStatus() {
        return rideStatus;
    }

    public String getDriver_mobile() {
        return driver_mobile;
    }

    public String getsLat() {
        return sLat;
    }

    public String getsLng() {
        return sLng;
    }

    public String getdLat() {
        return dLat;
    }

    public String getdLng() {
        return dLng;
    }
}
