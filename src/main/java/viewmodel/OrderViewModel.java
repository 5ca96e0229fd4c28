package viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import enums.PermissionKey;
import helper.PermissionChecker;

/**
 * The order list's state: the status tab shown (0 to deliver, 1 delivered, 2 open, 3 closed),
 * whether orders may be picked for invoicing on that tab, and a flag that asks for a reload.
 */
public class OrderViewModel extends ViewModel {

    private final MutableLiveData<Integer> tabSelection = new MutableLiveData<>();
    private final MutableLiveData<Boolean> savedFlag = new MutableLiveData<>(false);
    private boolean selectionAllowed;

    public LiveData<Integer> getTabSelection() {
        return tabSelection;
    }

    public void setFilterTab(int tab) {
        tabSelection.setValue(tab);
    }

    public LiveData<Boolean> getSavedFlag() {
        return savedFlag;
    }

    public void setSavedFlag(boolean saved) {
        savedFlag.setValue(saved);
    }

    /**
     * Orders can be picked for invoicing on the "to deliver" tab (approved, not complete) only,
     * and only by a user who may create customer or retailer-to-dealer invoices.
     */
    public void setSelectedTab(Context context, Integer tab) {
        selectionAllowed = tab != null && tab == 0 && PermissionChecker.hasAnyPermission(context,
                PermissionKey.CREATE_CUSTOMER_RETAILER_INVOICE, PermissionKey.CREATE_RETAILER_TO_DEALER_INVOICE);
    }

    public boolean isPrimaryAllowed() {
        return selectionAllowed;
    }

    /** Whether a selection of this size can be invoiced: at least one order. */
    public boolean hasSelectableCount(int count) {
        return count > 0;
    }
}
