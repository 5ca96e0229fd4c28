/*
 * Keeps the last fetched customer invoice list in LiveData, so the list screen retains it across
 * configuration changes and is notified of each new list.
 */
package invoicelist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.CustomerInvoiceListDTO;

import java.util.List;

/** The customer invoices last fetched, which the list shows. */
public class InvoiceListViewModel extends ViewModel {

    private final MutableLiveData<List<CustomerInvoiceListDTO>> invoices = new MutableLiveData<>();

    public LiveData<List<CustomerInvoiceListDTO>> getInvoices() {
        return invoices;
    }

    public void setInvoices(List<CustomerInvoiceListDTO> list) {
        // setValue must be called on the main thread.
        invoices.setValue(list);
    }
}
