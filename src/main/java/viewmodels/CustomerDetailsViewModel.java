/*
 * Holds the shown customer in a plain field that survives configuration changes but notifies no
 * one.
 */
package viewmodels;

import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.CustomerDTO;

/** The customer whose details a screen shows. */
public class CustomerDetailsViewModel extends ViewModel {

    /**
     * Starts as an empty DTO, so getCustomer returns non-null until null is set.
     */
    private CustomerDTO customer = new CustomerDTO();

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }
}
