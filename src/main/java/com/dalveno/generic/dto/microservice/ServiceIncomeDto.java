package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

/** A service income recorded for a distributor: the collection day, the two amounts, the photo and who recorded it. */
public class ServiceIncomeDto implements Serializable {

    private Long id;
    private Long distributorId;
    private String collectionDate;
    private Integer fromMrp;
    private Integer fromServiceOrDelivery;
    private String image;
    private String userName;

    public Long getId() {
        return id;
    }

    public Long getDistributorId() {
        return distributorId;
    }

    public String getCollectionDate() {
        return collectionDate;
    }

    public Integer getFromMrp() {
        return fromMrp;
    }

    public Integer getFromServiceOrDelivery() {
        return fromServiceOrDelivery;
    }

    public String getImage() {
        return image;
    }

    public String getUserName() {
        return userName;
    }
}
