package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One taxi type's fare; FareData uses it for both the one-way and the round-trip lists.
 */
public class OneWay implements Serializable {

    /**
     * Compared with equalsIgnoreCase by the fare list, so it starts as "" rather than null.
     */
    @SerializedName("f_id")
    @Expose
    private String fId = "";

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("fare")
    @Expose
    private String fare;

    @SerializedName("img")
    @Expose
    private String img;

    /**
     * A JSON null for f_id still replaces the "" default, so calling equalsIgnoreCase on the
     * result throws for such a row.
     */
    public String getfId() {
        return fId;
    }

    public String getName() {
        return name;
    }

    public String getFare() {
        return fare;
    }

    public String getImg() {
        return img;
    }
}
