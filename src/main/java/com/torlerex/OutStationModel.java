package com.torlerex;

import java.io.Serializable;

/**
 * A rental or outstation ride as the home screen hands it to the detail screens (bundle or intent
 * extra "model"). Every value goes into a form part of a request, so each one starts as "" and is
 * never null; date and return_date are read in flows that never set them.
 */
public class OutStationModel implements Serializable {

    /**
     * Each end of the ride has four values: the place text, its city, and its latitude and
     * longitude as strings. The strings go into the form unchanged.
     */
    private String source = "";
    private String s_city = "";
    private String s_lat = "";
    private String s_lng = "";
    private String dest = "";
    private String d_city = "";
    private String d_lat = "";
    private String d_lng = "";
    private String date = "";
    private String return_date = "";

    public String getSource() {
        return source;
    }

    /**
     * The setters store what they are given, null included. Only the initial values are certain to
     * be non-null.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public String getS_city() {
        return s_city;
    }

    public void setS_city(String s_city) {
        this.s_city = s_city;
    }

    public String getS_lat() {
        return s_lat;
    }

    public void setS_lat(String s_lat) {
        this.s_lat = s_lat;
    }

    public String getS_lng() {
        return s_lng;
    }

    public void setS_lng(String s_lng) {
        this.s_lng = s_lng;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getD_city() {
        return d_city;
    }

    public void setD_city(String d_city) {
        this.d_city = d_city;
    }

    public String getD_lat() {
        return d_lat;
    }

    public void setD_lat(String d_lat) {
        this.d_lat = d_lat;
    }

    public String getD_lng() {
        return d_lng;
    }

    public void setD_lng(String d_lng) {
        this.d_lng = d_lng;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReturn_date() {
        return return_date;
    }

    public void setReturn_date(String return_date) {
        this.return_date = return_date;
    }
}
