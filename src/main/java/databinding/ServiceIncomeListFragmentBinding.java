/*
 * Holds the service income list screen: the recycler view of incomes, the add button and a
 * progress bar. setLoading switches the bar between VISIBLE and GONE. The list and shared view
 * models are stored by their setters, and the fragment drives the list and the button through the
 * public fields.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import serviceincome.ServiceIncomeListViewModel;
import serviceincome.ServiceIncomeSharedViewModel;

/** Hand-written binding of service_income_list_fragment: the incomes, a progress bar while loading and the add button. */
public class ServiceIncomeListFragmentBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;
    public final FloatingActionButton fabAdd;
    private final ProgressBar progress;
    private ServiceIncomeListViewModel viewModel;
    private ServiceIncomeSharedViewModel sharedViewModel;

    public ServiceIncomeListFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
        fabAdd = root.findViewById(R.id.fab_add);
        progress = root.findViewById(R.id.progress);
    }

    public void setLoading(boolean loading) {
        // GONE takes the bar out of layout while idle, so it reserves no space.
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setViewModel(ServiceIncomeListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setSharedViewModel(ServiceIncomeSharedViewModel sharedViewModel) {
        this.sharedViewModel = sharedViewModel;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    /**
     * setVariable ignores every id; the view models arrive only through the typed setters.
     */
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
