package com.dalveno.generic.dto;

import java.io.Serializable;

/** A project's demand for a product: how much and by when. */
public class ProjectDemandDTO implements Serializable {

    private Long id;
    private String projectName;
    private String productName;
    private Double quantity;
    private String demandDate;

    public String getProjectName() {
        return projectName;
    }

    public String getProductName() {
        return productName;
    }

    public Double getQuantity() {
        return quantity;
    }

    public String getDemandDate() {
        return demandDate;
    }
}
