/*
 * Keeps the list screen's state across configuration changes. The list and the chosen chip are
 * LiveData for observers to follow, while approveFilter is a plain field that is read on demand,
 * so no one is notified when it changes.
 */
package z8;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderListDTO;

import java.util.List;

/** The returns by order shown, the chosen status chip and the approval status it sends. */
public class RetailerReturnByOrderListViewModel extends ViewModel {

    private final MutableLiveData<List<RetailerReturnByOrderListDTO>> returnList = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedChipId = new MutableLiveData<>();
    private String approveFilter;

    public LiveData<List<RetailerReturnByOrderListDTO>> getReturnList() { return returnList; }
    public void setReturnList(List<RetailerReturnByOrderListDTO> list) { returnList.setValue(list); }
    public LiveData<Integer> getSelectedChipId() { return selectedChipId; }
    /**
     * setValue has to run on the main thread.
     */
    public void setSelectedChipId(Integer id) { selectedChipId.setValue(id); }
    public String getApproveFilter() { return approveFilter; }
    public void setApproveFilter(String approveFilter) { this.approveFilter = approveFilter; }
}
