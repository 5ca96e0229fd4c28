/*
 * Binds the tour allowance claim list layout: the claims RecyclerView, the add button and the
 * empty-state text, found by id at construction. Callers drive the empty note through setIsEmpty,
 * and the view model is only stored.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.tourAllowance.claim.TourAllowanceClaimViewModel;
import com.dalveno.rtm.R;

/** Hand-written binding of tour_allowance_claim_list_fragment: the claims, the empty note and the add button. */
public class FragmentTourAllowanceClaimListBinding extends ViewDataBinding {

    public final RecyclerView rvClaims;
    public final Button btnAdd;
    private final TextView tvEmpty;
    private TourAllowanceClaimViewModel viewModel;

    public FragmentTourAllowanceClaimListBinding(DataBindingComponent component, View root) {
        // The 0 tells ViewDataBinding there are no observable fields, so onFieldChange is never
        // consulted.
        super(component, root, 0);
        rvClaims = root.findViewById(R.id.rv_claims);
        btnAdd = root.findViewById(R.id.btn_add);
        tvEmpty = root.findViewById(R.id.tv_empty);
    }

    public void setViewModel(TourAllowanceClaimViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /** The note "no claims" shows when the last fetch found none. */
    public void setIsEmpty(boolean isEmpty) {
        // GONE rather than INVISIBLE, so the hidden note takes no room in the layout; true shows
        // it and false hides it.
        tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
