/*
 * Extends ForwardDTO with one attendance record. The fields a client fills in to submit one (type,
 * position, shift, note, selfie and its type) have both getters and setters. Id, status, createdAt
 * and createdBy have no setter, so outside this class they can only be read.
 */
package com.dalveno.generic.dto;

/**
 * One attendance of a user: IN or OUT, where (latitude, longitude), in which shift, with an optional
 * selfie and note, and its approval state. It is also the request that submits one.
 */
public class UserAttendanceDTO extends ForwardDTO {

    private Long id;
    private Long userId;
    /**
     * A free string; nothing here checks it against IN or OUT.
     */
    private String attendanceType;
    /**
     * Degrees as Double with no range check, so a value outside -90 to 90 is stored as given, and
     * an unset value is null.
     */
    private Double latitude;
    private Double longitude;
    private DailyShiftDTO shift;
    private String note;
    /**
     * The selfie travels as a String, with selfieImageType beside it naming its kind; both can
     * stay null.
     */
    private String selfieImage;
    private String selfieImageType;
    private String status;
    /**
     * A plain string in whatever form it arrives; nothing here parses it.
     */
    private String createdAt;
    private UserDTO createdBy;

    public Long getId() {
        return id;
    }

    public String getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public DailyShiftDTO getShift() {
        return shift;
    }

    public void setShift(DailyShiftDTO shift) {
        this.shift = shift;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSelfieImage() {
        return selfieImage;
    }

    public void setSelfieImage(String selfieImage) {
        this.selfieImage = selfieImage;
    }

    public String getSelfieImageType() {
        return selfieImageType;
    }

    public void setSelfieImageType(String selfieImageType) {
        this.selfieImageType = selfieImageType;
    }

    /** PENDING, FORWARDED, APPROVED or REJECTED. */
    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public UserDTO getCreatedBy() {
        return createdBy;
    }
}
