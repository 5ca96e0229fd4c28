package printing;

import com.dalveno.generic.dto.CustomerDTO;

import java.io.Serializable;

/** What goes to the label printer screen: a customer's label, or a ready text. */
public class LabelPrintData implements Serializable, Printable {

    private CustomerDTO customer;
    private String data;

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** The given text; otherwise the customer's name, code, mobile and visit link. */
    @Override
    public String getLabelText() {
        if (data != null) return data;
        if (customer == null) return "";
        return customer.getCustomerName() + "\nID: " + customer.getCustomerCode() + "\n" + customer.getMobile()
                + "\n/visit/" + customer.getCustomerCode();
    }
}
