package com.dalveno.generic.dto;

import java.io.Serializable;

/** An OTP the user entered, with the phone number it was sent to. */
public class OtpDTO implements Serializable {

    private String phone;

    private String otp;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
