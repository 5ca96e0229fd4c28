package com.dalveno.generic.dto;

/**
 * An engagement: a visit (see VisitDTO) with the counterpart, the check-in and check-out positions
 * and times, its length in seconds and who made it. A visit kept on the device before it is synced
 * carries how long it waited (ageBeforeRequest, minutes).
 */
public class EngagementDTO extends VisitDTO {

    private DistributorDTO distributor;
    private CustomerDTO customer;
    private Long duration;
    private LocationDTO checkInLocation;
    private LocationDTO checkOutLocation;
    private String checkInTime;
    private String checkOutTime;
    private UserDTO user;
    private Long ageBeforeRequest;

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public LocationDTO getCheckInLocation() {
        return checkInLocation;
    }

    public void setCheckInLocation(LocationDTO checkInLocation) {
        this.checkInLocation = checkInLocation;
    }

    public LocationDTO getCheckOutLocation() {
        return checkOutLocation;
    }

    public void setCheckOutLocation(LocationDTO checkOutLocation) {
        this.checkOutLocation = checkOutLocation;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public UserDTO getUser() {
        return user;
    }

    public Long getAgeBeforeRequest() {
        return ageBeforeRequest;
    }

    public void setAgeBeforeRequest(Long ageBeforeRequest) {
        this.ageBeforeRequest = ageBeforeRequest;
    }
}
