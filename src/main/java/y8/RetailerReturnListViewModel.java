/*
 * Keeps the full loaded list, the list being displayed and the chosen status chip as observable
 * values, plus a cache of lists keyed by chip id. The chip lists live in a plain map, so filling
 * or clearing them notifies no observer. fromCustomerDetails and customerId are plain fields as
 * well.
 */
package y8;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.RetailerReturnListDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The loaded retailer returns, their partitions by status chip, the chosen chip and the list shown. */
public class RetailerReturnListViewModel extends ViewModel {

    private final MutableLiveData<List<RetailerReturnListDTO>> items = new MutableLiveData<>();
    private final MutableLiveData<List<RetailerReturnListDTO>> displayedList = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedChipId = new MutableLiveData<>();
    /**
     * A chip with no stored list gives null from getListByChipId. Storing again under the same
     * chip id replaces the earlier list.
     */
    private final Map<Integer, List<RetailerReturnListDTO>> listsByChip = new HashMap<>();
    private boolean fromCustomerDetails;
    private Long customerId;

    public LiveData<List<RetailerReturnListDTO>> getItems() { return items; }
    public void setItems(List<RetailerReturnListDTO> list) { items.setValue(list); }
    public LiveData<List<RetailerReturnListDTO>> getDisplayedList() { return displayedList; }
    public void setDisplayedList(List<RetailerReturnListDTO> list) { displayedList.setValue(list); }
    public LiveData<Integer> getSelectedChipId() { return selectedChipId; }
    public void setSelectedChipId(Integer id) { selectedChipId.setValue(id); }
    public void setListForChip(int chipId, List<RetailerReturnListDTO> list) { listsByChip.put(chipId, list); }
    public List<RetailerReturnListDTO> getListByChipId(int chipId) { return listsByChip.get(chipId); }
    /**
     * Empties every chip list. After this, getListByChipId returns null for each chip until
     * setListForChip runs again.
     */
    public void clearStatusLists() { listsByChip.clear(); }
    public boolean isFromCustomerDetails() { return fromCustomerDetails; }
    public void setFromCustomerDetails(boolean fromCustomerDetails) { this.fromCustomerDetails = fromCustomerDetails; }
    public Long getCustomerId() { return customerId; }
    public void setCustomerId(Long customerId) { this.customerId = customerId; }
}
