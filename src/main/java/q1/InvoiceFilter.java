package q1;

import filter.DateRangeFilter;

/**
 * What an invoice list is narrowed to: an invoice status (a name of n1.InvoiceStatus), a date
 * range, a market, a distributor and a customer; unset parts do not narrow it.
 */
public class InvoiceFilter extends DateRangeFilter {

    private String invoiceStatus;

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }
}
