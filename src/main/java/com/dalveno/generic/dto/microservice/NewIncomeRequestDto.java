package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

/**
 * A new service income as the add screen sends it; requestId is the form's own id, so a request
 * sent twice is stored once.
 */
public class NewIncomeRequestDto implements Serializable {

    private String requestId;
    private String collectionDate;
    private Integer fromMrp;
    private Long distributorId;
    private String image;
    private Integer fromServiceOrDelivery;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setCollectionDate(String collectionDate) {
        this.collectionDate = collectionDate;
    }

    public void setFromMrp(Integer fromMrp) {
        this.fromMrp = fromMrp;
    }

    public void setDistributorId(Long distributorId) {
        this.distributorId = distributorId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setFromServiceOrDelivery(Integer fromServiceOrDelivery) {
        this.fromServiceOrDelivery = fromServiceOrDelivery;
    }
}
