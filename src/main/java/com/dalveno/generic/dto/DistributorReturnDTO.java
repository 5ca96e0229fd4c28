package com.dalveno.generic.dto;

import java.util.List;

/** A distributor's return; as the body of an add request, its list holds the returned lines. */
public class DistributorReturnDTO extends ReturnDTO {

    private List<DistributorReturnDTO> list;

    public void setList(List<DistributorReturnDTO> list) {
        this.list = list;
    }
}
