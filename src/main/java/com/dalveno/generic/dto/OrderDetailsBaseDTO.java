/*
 * Base for one order line: the product, a quantity with its type, unit, pack and volume figures,
 * invoice figures, VAT, and the price, offer price, discount, discount amount, subtotal and total.
 * Every amount is stored as given, and nothing is computed or cross-checked. A protected copy
 * constructor lets subclasses start a new line from an existing one, and every field stays null
 * until set.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** One line of an order: the product, its quantity, discount and amount. */
public class OrderDetailsBaseDTO implements Serializable {

    private Long id;

    /**
     * States what the quantity is counted in, as free text; this class neither checks it nor
     * converts the quantity into unit, pack or volume.
     */
    private String quantityType;

    private Double unit;

    private Double pack;

    private Double volume;

    private Double invoiceUnit;

    private Double invoicedUnit;

    private Double invoicedPack;

    private Double invoicedVolume;

    private Double vat;


    private ProductDTO product;

    private Double quantity;

    /**
     * Discount and discountAmount are stored side by side with no link between them, so updating
     * one leaves the other, subTotal and totalAmount unchanged.
     */
    private Double discount;

    private Double totalAmount;

    private Double price;

    private Double discountAmount;

    private Double subTotal;

    private String remarks;

    public ProductDTO getProduct() {
        return product;
    }

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    private Double offerPrice;

    public Double getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(Double offerPrice) {
        this.offerPrice = offerPrice;
    }

    /** Set on a line the user removed. */
    private Boolean deleted;

    /**
     * Returns null when the flag was never set, so test it with Boolean.TRUE.equals rather than by
     * unboxing.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    /**
     * Declared because adding the copy constructor removes Java's default one; new
     * OrderDetailsBaseDTO() and subclass constructors that call super() without arguments need it.
     */
    public OrderDetailsBaseDTO() {
    }

    /**
     * Makes a shallow copy, so product is shared with the source line. Only the assigned fields
     * are copied: unit, pack, volume, invoiceUnit and the three invoiced figures start out null in
     * the new line. A null source throws NullPointerException.
     */
    protected OrderDetailsBaseDTO(OrderDetailsBaseDTO line) {
        id = line.id;
        product = line.product;
        quantity = line.quantity;
        quantityType = line.quantityType;
        discount = line.discount;
        discountAmount = line.discountAmount;
        price = line.price;
        vat = line.vat;
        subTotal = line.subTotal;
        totalAmount = line.totalAmount;
        remarks = line.remarks;
        offerPrice = line.offerPrice;
        deleted = line.deleted;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Marks the line as removed in place; the line itself stays in whatever list holds it.
     */
    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getQuantityType() {
        return quantityType;
    }

    public void setQuantityType(String quantityType) {
        this.quantityType = quantityType;
    }

    public Double getUnit() {
        return unit;
    }

    public void setUnit(Double unit) {
        this.unit = unit;
    }

    public Double getPack() {
        return pack;
    }

    public void setPack(Double pack) {
        this.pack = pack;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public Double getInvoiceUnit() {
        return invoiceUnit;
    }

    public void setInvoiceUnit(Double invoiceUnit) {
        this.invoiceUnit = invoiceUnit;
    }

    public Double getInvoicedUnit() {
        return invoicedUnit;
    }

    public void setInvoicedUnit(Double invoicedUnit) {
        this.invoicedUnit = invoicedUnit;
    }

    public Double getInvoicedPack() {
        return invoicedPack;
    }

    public void setInvoicedPack(Double invoicedPack) {
        this.invoicedPack = invoicedPack;
    }

    public Double getInvoicedVolume() {
        return invoicedVolume;
    }

    public void setInvoicedVolume(Double invoicedVolume) {
        this.invoicedVolume = invoicedVolume;
    }

    public Double getVat() {
        return vat;
    }

    public void setVat(Double vat) {
        this.vat = vat;
    }
}
