/*
 * Adds a data holder with the attendance records to the status code and message inherited from
 * BaseResponse.
 */
package com.dalveno.generic.response;

/** The answer to an attendance search. */
public class AttendanceListResponse extends BaseResponse {

    private AttendanceListResponseData data;

    public AttendanceListResponseData getData() {
        return data;
    }

    public void setData(AttendanceListResponseData data) {
        this.data = data;
    }
}
