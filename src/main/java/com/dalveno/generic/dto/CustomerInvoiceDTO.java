package com.dalveno.generic.dto;

import java.util.List;

/** An invoice to a customer; one made from a secondary order names the order, its retailer, lines and chosen campaigns. */
public class CustomerInvoiceDTO extends InvoiceAmountDTO {

    private Long orderId;
    private CustomerDTO customer;
    private DistributorDTO distributor;
    private List<OrderDetailsBaseDTO> customerInvoiceDetailList;
    private List<CampaignDTO> selectedCampaignList;

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public void setCustomerInvoiceDetailList(List<OrderDetailsBaseDTO> customerInvoiceDetailList) {
        this.customerInvoiceDetailList = customerInvoiceDetailList;
    }

    public void setSelectedCampaignList(List<CampaignDTO> selectedCampaignList) {
        this.selectedCampaignList = selectedCampaignList;
    }
}
