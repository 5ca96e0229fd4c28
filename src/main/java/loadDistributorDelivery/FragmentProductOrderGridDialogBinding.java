/*
 * Finds the product-order grid dialog's search box, product grid and confirm button by id and
 * exposes them, so the dialog wires their listeners and adapter itself.
 */
package loadDistributorDelivery;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

/** Hand-written binding of product_order_grid_dialog_fragment. */
public class FragmentProductOrderGridDialogBinding extends ViewDataBinding {
    public final SearchView searchView;
    public final RecyclerView recyclerView;
    public final Button btnConfirm;

    public FragmentProductOrderGridDialogBinding(Object component, View root) {
        // The 0 declares no observed fields, so the three views are fixed at construction and
        // never rebound.
        super(component, root, 0);
        searchView = root.findViewById(R.id.search_view);
        recyclerView = root.findViewById(R.id.recycler_view);
        btnConfirm = root.findViewById(R.id.btn_confirm);
    }

    /**
     * Inert overrides: no variables are accepted and executeBindings has nothing to do.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
