/*
 * Finds the order-list screen's count, total-amount and total-volume texts, the volume block and
 * the RecyclerView by id, so a fragment can fill them directly. inflate asks DataBindingUtil for
 * this layout's binding, and the constructor resolves each view once. No variables or observers
 * are involved, so the screen shows only what the caller writes.
 */
package loadDistributorDelivery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

/** Hand-written binding of fragment_order_list: count, amount and volume totals, and the list. */
public class FragmentOrderListBinding extends ViewDataBinding {

    public final TextView countText;
    public final TextView totalAmountText;
    public final TextView totalVolumeText;
    /**
     * A plain View, so the caller can show or hide the whole volume block and not only its number.
     */
    public final View volumeLayout;
    public final RecyclerView recyclerView;

    public FragmentOrderListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        countText = root.findViewById(R.id.count_text);
        totalAmountText = root.findViewById(R.id.total_amount_text);
        totalVolumeText = root.findViewById(R.id.total_volume_text);
        volumeLayout = root.findViewById(R.id.volume_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    /**
     * attachToParent follows LayoutInflater's rule: when false, parent only supplies layout
     * parameters and the caller adds the root itself, as a fragment's onCreateView does.
     */
    public static FragmentOrderListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_order_list, parent, attachToParent);
    }

    /**
     * Inert hooks: no variables, no observed fields and no pending work, so nothing updates these
     * views except the caller.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
