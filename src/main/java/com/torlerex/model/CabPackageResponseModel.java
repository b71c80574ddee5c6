package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Response of api/rental_continue_new: the cab rows, the package rows and the terms.
 */
public class CabPackageResponseModel implements Serializable {

    /**
     * Cab rows, each matched to a package row by package_name. Null when the response has no data
     * key, so check it before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<CabPackageData> data = null;

    /**
     * Package rows; only their package_name is shown, and it joins them to the cab rows of data.
     */
    @SerializedName("package_data")
    @Expose
    private List<CabPackageData> packageData = null;

    /**
     * HTML text for Html.fromHtml, which does not take null.
     */
    @SerializedName("term")
    @Expose
    private String term = "";

    public List<CabPackageData> getData() {
        return data;
    }

    /**
     * Null as well when package_data is absent.
     */
    public List<CabPackageData> getPackageData() {
        return packageData;
    }

    public String getTerm() {
        return term;
    }
}
