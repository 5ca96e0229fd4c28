package com.dalveno.generic.dto.microservice;

/**
 * What the server knows of one day for a TA claim: the TA already claimed, the mileage, and the
 * distributor and retailer visits made against their targets.
 */
public class TaDaClaimInfoDto {

    private Double ta;
    private Double mileage;
    private Integer visitedDistributor;
    private Integer distributorVisitTarget;
    private Integer visitedRetailer;
    private Integer retailerVisitTarget;

    public Double getTa() {
        return ta;
    }

    public Double getMileage() {
        return mileage;
    }

    public Integer getVisitedDistributor() {
        return visitedDistributor;
    }

    public Integer getDistributorVisitTarget() {
        return distributorVisitTarget;
    }

    public Integer getVisitedRetailer() {
        return visitedRetailer;
    }

    public Integer getRetailerVisitTarget() {
        return retailerVisitTarget;
    }
}
