/*
 * Gson-mapped reply carrying a user id, a register value and a numeric otp; because otp is an int,
 * an absent key leaves it at 0.
 */
package com.torlerex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OtpData implements Serializable{

    @SerializedName("u_id")
    @Expose
    private String uId;
    @SerializedName("register")
    @Expose
    private String register;
    @SerializedName("otp")
    @Expose
    private int otp;

    /**
     * getuId/setuId and getUId/setUId read and write the same uId field, so either pair may be
     * used.
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public int getOtp() {
        return otp;
    }

    public void setOtp(int otp) {
        this.otp = otp;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }
}
