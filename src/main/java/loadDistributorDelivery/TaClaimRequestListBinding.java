/*
 * Finds the RecyclerView of the TA claim request list screen. inflate builds the layout through
 * DataBindingUtil without a parent.
 */
package loadDistributorDelivery;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

/** Hand-written binding of ta_claim_request_list_fragment: the list of TA claim requests. */
public class TaClaimRequestListBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;

    public TaClaimRequestListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public static TaClaimRequestListBinding inflate(LayoutInflater inflater) {
        // With no parent and no attaching, the root gets no layout parameters from a container;
        // the caller places it.
        return DataBindingUtil.inflate(inflater, R.layout.ta_claim_request_list_fragment, null, false);
    }

    /**
     * Inert overrides; the list's adapter and layout manager are set by the caller on
     * recyclerView.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
