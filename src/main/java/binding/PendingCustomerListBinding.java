/*
 * Exposes the root's recycler_view, looked up once in the constructor, and keeps a reference to a
 * view model. Every ViewDataBinding override here does nothing, so setVariable returns false for
 * every id and no binding expression ever runs.
 */
package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

import viewmodel.CustomerViewModel;

/** Binding of pending_customer_list_fragment (hand-written; see the build recipe). */
public class PendingCustomerListBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;
    private CustomerViewModel viewModel;

    public PendingCustomerListBinding(DataBindingComponent component, View root) {
        // Zero observed local fields, so there is nothing for onFieldChange to react to.
        super(component, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public void setViewModel(CustomerViewModel viewModel) {
        // Only stores the reference; executeBindings is empty, so the view model is never pushed
        // into the views.
        this.viewModel = viewModel;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
