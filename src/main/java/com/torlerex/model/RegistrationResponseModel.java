/*
 * Gson model of the register answer, read through plain getters; message and data stay null when
 * the body lacks those keys.
 */
package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response of api/register; data carries the new user's id.
 */
public class RegistrationResponseModel implements Serializable {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private OtpData data;

    public String getMessage() {
        return message;
    }

    public OtpData getData() {
        return data;
    }
}
