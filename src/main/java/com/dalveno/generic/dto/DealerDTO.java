/*
 * Extends the located-place base with a dealer's identity, contact details, type, served markets
 * and trade licence. Each field is a nullable reference with a getter and setter, except the
 * licence image type, which has only a setter and so cannot be read back from this object.
 */
package com.dalveno.generic.dto;

import java.util.List;

/** A dealer (shop): who owns it, where it is, its markets and its photos (Base64 JPEG). */
public class DealerDTO extends LocatedPlaceDTO {

    private Long id;
    private String name;
    /**
     * code and id are separate fields, and nothing here checks that either is unique or present.
     */
    private String code;
    private String ownerName;
    private String address;
    private String mobile;
    /**
     * A full DealerTypeDTO with its id and name, not just a type id.
     */
    private DealerTypeDTO dealerType;
    /**
     * Entries wrap one MarketDTO each rather than holding markets directly; the list is null until
     * set.
     */
    private List<DealerMarketDTO> dealerMarketList;
    /**
     * tradeLicence and tradeLicenceImageType are independent strings, so a caller that changes one
     * must keep the other consistent itself.
     */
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
