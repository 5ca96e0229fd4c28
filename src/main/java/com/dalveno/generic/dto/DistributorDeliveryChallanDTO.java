package com.dalveno.generic.dto;

import java.util.List;

/** A distributor's delivery challan; its return list names the returns whose goods it replaces. */
public class DistributorDeliveryChallanDTO extends DeliveryChallanDTO {

    private List<DistributorReturnDTO> returnList;

    public void setReturnList(List<DistributorReturnDTO> returnList) {
        this.returnList = returnList;
    }
}
