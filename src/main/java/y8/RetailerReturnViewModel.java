/*
 * Collects the fields of a retailer return across the form, and getRequest builds the add request
 * from them. Customer, distributor, date and the reason list are observable. The chosen reason,
 * photo, upload id, request id and products are plain fields. The product list is a single final
 * list that callers change in place through getItems.
 */
package y8;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.RetailerReturnAddRequest;
import com.dalveno.generic.dto.ReturnReasonDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.ImageUpload;
import utils.DateUtils;

/** The retailer return being made: retailer, distributor, day, reason, products, photo and its upload id. */
public class RetailerReturnViewModel extends ViewModel {

    private final MutableLiveData<CustomerDTO> customer = new MutableLiveData<>();
    private final MutableLiveData<DistributorDTO> distributor = new MutableLiveData<>();
    private final MutableLiveData<Calendar> returnDate = new MutableLiveData<>();
    private final MutableLiveData<List<ReturnReasonDTO>> reasons = new MutableLiveData<>();
    /**
     * The list is never replaced. getItems hands out this list itself, so adding or removing
     * through it edits the return being made.
     */
    private final List<RetailerReturnAddRequest.ItemDto> items = new ArrayList<>();
    private ReturnReasonDTO reason;
    private ImageUpload imageUpload;
    private Long uploadId;
    /**
     * Set on its own through setRequestId and passed as the first argument of the request.
     */
    private String requestId;

    public void setRequestId(String requestId) { this.requestId = requestId; }
    public LiveData<CustomerDTO> getCustomer() { return customer; }
    public void setCustomer(CustomerDTO value) { customer.setValue(value); }
    public LiveData<DistributorDTO> getDistributor() { return distributor; }
    public void setDistributor(DistributorDTO value) { distributor.setValue(value); }
    public LiveData<Calendar> getReturnDate() { return returnDate; }
    public void setReturnDate(Calendar value) { returnDate.setValue(value); }
    public LiveData<List<ReturnReasonDTO>> getReasons() { return reasons; }
    public void setReasons(List<ReturnReasonDTO> value) { reasons.setValue(value); }
    public ReturnReasonDTO getReason() { return reason; }
    public void setReason(ReturnReasonDTO reason) { this.reason = reason; }
    public List<RetailerReturnAddRequest.ItemDto> getItems() { return items; }
    public ImageUpload getImageUpload() { return imageUpload; }
    public void setImageUpload(ImageUpload imageUpload) { this.imageUpload = imageUpload; }
    public Long getUploadId() { return uploadId; }
    public void setUploadId(Long uploadId) { this.uploadId = uploadId; }

    /** The reasons are asked once, while none have come. */
    public boolean shouldLoadProducts() {
        // True until setReasons gives a non-null list. Setting null makes it true again.
        return reasons.getValue() == null;
    }

    public RetailerReturnAddRequest getRequest() {
        // Ids are taken from the chosen objects, and any that are not chosen give null. The date
        // goes through DateUtils.formatApiDate. The products are copied into a new list, so later
        // edits through getItems do not change a request that is already built.
        return new RetailerReturnAddRequest(requestId,
                customer.getValue() == null ? null : customer.getValue().getId(),
                distributor.getValue() == null ? null : distributor.getValue().getId(),
                DateUtils.formatApiDate(returnDate.getValue()),
                reason == null ? null : reason.getId(), uploadId, new ArrayList<>(items));
    }
}
