package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A city of the share service (name, sc_id), filled by hand from api/share_city. The spinners also
 * use it for their placeholders (sc_id "0") and for the seat counts.
 */
public class ShareCityModelData implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Kept as text. "0" marks a placeholder row, so a real city with that id would look like a
     * placeholder.
     */
    @SerializedName("sc_id")
    @Expose
    private String sc_id;

    public String getName() {
        return name;
    }

    /**
     * The setters exist because the rows are built by hand.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSc_id() {
        return sc_id;
    }

    public void setSc_id(String sc_id) {
        this.sc_id = sc_id;
    }
}
