package com.dalveno.generic.dto;

import java.util.List;

/** A delivery challan from a distributor to a customer, against the customer's invoices; the advice also lists the serials in stock. A challan that replaces returned goods names them in its return list instead. */
public class CustomerDeliveryChallanDTO extends DeliveryChallanDTO {

    private CustomerDTO customer;

    private List<CustomerInvoiceDTO> invoiceList;

    private List<DeliveredProductDTO> deliveredProductList;

    private List<CustomerReturnDTO> returnList;

    private List<ProductDeliveryAdviceDTO> adviceList;

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public List<CustomerInvoiceDTO> getInvoiceList() {
        return invoiceList;
    }

    public void setInvoiceList(List<CustomerInvoiceDTO> invoiceList) {
        this.invoiceList = invoiceList;
    }

    public List<DeliveredProductDTO> getDeliveredProductList() {
        return deliveredProductList;
    }

    public void setDeliveredProductList(List<DeliveredProductDTO> deliveredProductList) {
        this.deliveredProductList = deliveredProductList;
    }

    public List<ProductDeliveryAdviceDTO> getAdviceList() {
        return adviceList;
    }

    public void setAdviceList(List<ProductDeliveryAdviceDTO> adviceList) {
        this.adviceList = adviceList;
    }

    public void setReturnList(List<CustomerReturnDTO> returnList) {
        this.returnList = returnList;
    }
}
