/*
 * Holds the return-by-order details in LiveData so the details screen can observe them across
 * configuration changes; setDetails uses setValue, so it must be called on the main thread.
 */
package z8;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderDetailsDTO;

/** The return by order that the details screen shows. */
public class RetailerReturnByOrderDetailsViewModel extends ViewModel {

    private final MutableLiveData<RetailerReturnByOrderDetailsDTO> details = new MutableLiveData<>();

    public LiveData<RetailerReturnByOrderDetailsDTO> getDetails() { return details; }
    public void setDetails(RetailerReturnByOrderDetailsDTO value) { details.setValue(value); }
}
