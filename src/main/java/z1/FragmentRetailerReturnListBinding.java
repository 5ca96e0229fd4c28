/*
 * Same shape as the by-order list binding, but the StatusChipGroup above the returns RecyclerView
 * holds only the approved, pending and rejected chips, with no all chip; views are found once at
 * construction.
 */
package z1;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;
import com.google.android.material.chip.Chip;
import widget.StatusChipGroup;

/** Hand-written binding of fragment_retailer_return_list: the status chips and the list. */
public class FragmentRetailerReturnListBinding extends ViewDataBinding {

    public final StatusChipGroup chipGroupStatus;
    public final Chip chipApproved;
    public final Chip chipPending;
    public final Chip chipRejected;
    public final RecyclerView rvReturns;

    public FragmentRetailerReturnListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        chipGroupStatus = root.findViewById(R.id.chip_group_status);
        chipApproved = root.findViewById(R.id.chip_approved);
        chipPending = root.findViewById(R.id.chip_pending);
        chipRejected = root.findViewById(R.id.chip_rejected);
        rvReturns = root.findViewById(R.id.rv_returns);
    }

    /**
     * The layout is inflated with no parent and attachToRoot false, leaving the caller to place
     * the root; a null component is passed straight to the constructor.
     */
    public static FragmentRetailerReturnListBinding inflate(LayoutInflater inflater) {
        return new FragmentRetailerReturnListBinding(null, inflater.inflate(R.layout.fragment_retailer_return_list, null, false));
    }

    /**
     * With no variables, setVariable reports every id as not handled and there is nothing to
     * execute or invalidate.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
