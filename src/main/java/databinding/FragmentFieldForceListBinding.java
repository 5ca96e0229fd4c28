/*
 * Binds the field-force market list layout, and once a view model is set, keeps the total text and
 * the progress bar in step with its shown-count and loading LiveData. inflate calls the
 * constructor directly, with no DataBindingComponent, so no mapper entry is involved.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

import list.MarketListViewModel;

/** Hand-written binding of fragment_field_force_list: the market list, its count, a progress bar and Refresh. */
public class FragmentFieldForceListBinding extends ViewDataBinding {

    public final RecyclerView rvList;
    public final Button btnRefresh;
    private final TextView tvTotal;
    private final ProgressBar progress;

    public FragmentFieldForceListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        rvList = root.findViewById(R.id.rv_list);
        btnRefresh = root.findViewById(R.id.btn_refresh);
        tvTotal = root.findViewById(R.id.tv_total);
        progress = root.findViewById(R.id.progress);
    }

    public static FragmentFieldForceListBinding inflate(LayoutInflater inflater) {
        return new FragmentFieldForceListBinding(null, inflater.inflate(R.layout.fragment_field_force_list, null, false));
    }

    public void setViewModel(MarketListViewModel viewModel) {
        // The observers need an owner, so setLifecycleOwner must be called first; with a null view
        // model or owner, the call returns and nothing is observed.
        if (viewModel == null || getLifecycleOwner() == null) return;
        // A null count shows as 0; a count of 12 is formatted into ff_market_count as 12.
        viewModel.getShownCount().observe(getLifecycleOwner(), n -> tvTotal.setText(
                getRoot().getResources().getString(R.string.ff_market_count, n == null ? 0 : n)));
        // Only exactly TRUE shows the bar; false or null hides it with GONE, which also frees its
        // space.
        viewModel.getLoading().observe(getLifecycleOwner(), busy -> progress.setVisibility(
                Boolean.TRUE.equals(busy) ? View.VISIBLE : View.GONE));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
