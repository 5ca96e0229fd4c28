package com.dalveno.generic.dto;

/**
 * A challan as the challan list shows it: its kind (DISTRIBUTOR, CUSTOMER, DEALER or
 * RETAILER_TO_DEALER) and the name of the party that receives the goods.
 */
public class DeliveryChallanListItemDTO extends DeliveryChallanDTO {
    private String kind;
    private String partyName;

    public String getKind() {
        return kind;
    }

    public String getPartyName() {
        return partyName;
    }
}
