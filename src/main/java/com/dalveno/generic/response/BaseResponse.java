package com.dalveno.generic.response;

import java.io.Serializable;

/** The status part that every server response carries; 200 means the request was carried out. */
public class BaseResponse implements Serializable {

    private Integer statusCode;
    private String statusMessage;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
