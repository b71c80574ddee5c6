/*
 * Gson-mapped record of one cab package as received in JSON: taxi type, package name, base fare,
 * included ride distance and time, extra distance and time values, image, terms and two ids. Every
 * field is a String, so numeric values such as fares and kilometres stay as text and callers must
 * parse them. Being Serializable lets a whole package travel as one object, for example as an
 * Intent extra.
 */
package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CabPackageData implements Serializable{

    /**
     * SerializedName maps each snake_case JSON key to its field. Expose only has an effect when
     * the Gson instance is built with excludeFieldsWithoutExposeAnnotation. A key missing from the
     * JSON leaves its field null.
     */
    @SerializedName("taxi_type")
    @Expose
    private String taxiType;
    @SerializedName("package_name")
    @Expose
    private String packageName;
    @SerializedName("base_fare")
    @Expose
    private String baseFare;
    @SerializedName("ride_km")
    @Expose
    private String rideKm;
    @SerializedName("ride_time")
    @Expose
    private String rideTime;
    @SerializedName("ext_ride_km")
    @Expose
    private String extRideKm;
    @SerializedName("ext_ride_time")
    @Expose
    private String extRideTime;

    @SerializedName("img")
    @Expose
    private String img;

    @SerializedName("terms")
    @Expose
    private String terms;


    /**
     * The keys f_id and rc_id are stored as taxiFid and taxiRcid, and the accessors use those
     * field names rather than the JSON names.
     */
    @SerializedName("f_id")
    @Expose
    private String taxiFid;

    @SerializedName("rc_id")
    @Expose
    private String taxiRcid;

    public String getTaxiFid() {
        return taxiFid;
    }

    public void setTaxiFid(String taxiFid) {
        this.taxiFid = taxiFid;
    }

    public String getTaxiRcid() {
        return taxiRcid;
    }

    public void setTaxiRcid(String taxiRcid) {
        this.taxiRcid = taxiRcid;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getTaxiType() {
        return taxiType;
    }

    public void setTaxiType(String taxiType) {
        this.taxiType = taxiType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(String baseFare) {
        this.baseFare = baseFare;
    }

    public String getRideKm() {
        return rideKm;
    }

    public void setRideKm(String rideKm) {
        this.rideKm = rideKm;
    }

    public String getRideTime() {
        return rideTime;
    }

    public void setRideTime(String rideTime) {
        this.rideTime = rideTime;
    }

    public String getExtRideKm() {
        return extRideKm;
    }

    public void setExtRideKm(String extRideKm) {
        this.extRideKm = extRideKm;
    }

    public String getExtRideTime() {
        return extRideTime;
    }

    public void setExtRideTime(String extRideTime) {
        this.extRideTime = extRideTime;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
