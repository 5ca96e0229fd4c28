/*
 * Builds up the customers from paged loads into one observable list. Each change replaces the list
 * instead of editing it, so observers always get a new list object.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.CustomerDTO;

import java.util.ArrayList;
import java.util.List;

/** The customers loaded so far, page by page. */
public class CustomerViewModel extends ViewModel {

    private final MutableLiveData<List<CustomerDTO>> customerList = new MutableLiveData<>(new ArrayList<>());

    public LiveData<List<CustomerDTO>> getCustomerList() {
        return customerList;
    }

    public void resetCustomers() {
        customerList.setValue(new ArrayList<>());
    }

    public void addCustomers(List<CustomerDTO> customers) {
        // Copies the current list and then appends to it; the value is never null because it
        // starts empty and reset stores an empty list. Appending 10 to 20 already loaded gives 30.
        List<CustomerDTO> list = new ArrayList<>(customerList.getValue());
        list.addAll(customers);
        customerList.setValue(list);
    }
}
