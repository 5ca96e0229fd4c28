package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** A dealer (shop): who owns it, where it is, its markets and its photos (Base64 JPEG). */
public class DealerDTO implements Serializable {

    private Long id;
    private String name;
    private String code;
    private String ownerName;
    private String address;
    private String mobile;
    private DealerTypeDTO dealerType;
    private List<DealerMarketDTO> dealerMarketList;
    private Double latitude;
    private Double longitude;
    private String image;
    private String imageType;
    private String tradeLicence;
    private String tradeLicenceImageType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public DealerTypeDTO getDealerType() {
        return dealerType;
    }

    public void setDealerType(DealerTypeDTO dealerType) {
        this.dealerType = dealerType;
    }

    public List<DealerMarketDTO> getDealerMarketList() {
        return dealerMarketList;
    }

    public void setDealerMarketList(List<DealerMarketDTO> dealerMarketList) {
        this.dealerMarketList = dealerMarketList;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getTradeLicence() {
        return tradeLicence;
    }

    public void setTradeLicence(String tradeLicence) {
        this.tradeLicence = tradeLicence;
    }

    public void setTradeLicenceImageType(String tradeLicenceImageType) {
        this.tradeLicenceImageType = tradeLicenceImageType;
    }
}
