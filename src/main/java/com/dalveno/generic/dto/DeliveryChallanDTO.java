package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** A delivery challan: goods sent out from a distributor, line by line. */
public class DeliveryChallanDTO implements Serializable {

    private DistributorDTO distributor;

    private List<DeliveryChallanDetailsDTO> detailList;

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public void setDetailList(List<DeliveryChallanDetailsDTO> detailList) {
        this.detailList = detailList;
    }
}
