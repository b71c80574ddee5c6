package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response of api/outstation_continue. error is "" on success and otherwise holds the message to
 * show.
 */
public class FareDetailResponseModel implements Serializable {

    /**
     * Starts as "" so that callers can compare it without a null check.
     */
    @SerializedName("error")
    @Expose
    private String error = "";

    /**
     * Null when the response carries no data object; check error before reading it.
     */
    @SerializedName("data")
    @Expose
    private FareData data;

    /**
     * HTML text for Html.fromHtml, which does not take null.
     */
    @SerializedName("term")
    @Expose
    private String term = "";

    /**
     * Whole hours as a string; callers parse it with Integer.valueOf.
     */
    @SerializedName("duration_hours")
    @Expose
    private String duration_hours;

    public String getError() {
        return error;
    }

    public FareData getData() {
        return data;
    }

    public String getTerm() {
        return term;
    }

    /**
     * Null when absent. Integer.valueOf throws NumberFormatException on null and on text such as
     * "2.5", so only whole hours parse.
     */
    public String getDuration_hours() {
        return duration_hours;
    }
}
