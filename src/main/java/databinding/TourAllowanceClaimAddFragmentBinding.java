/*
 * Exposes the tour allowance claim form's day line and Submit button, found once from the root,
 * and keeps the TourAllowanceViewModel given to setViewModel. It writes no text itself; the
 * fragment sets the day and wires both views through the public fields.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import tour.TourAllowanceViewModel;

/** Hand-written binding of tour_allowance_claim_add_fragment: the day (tapped to pick it) and Submit. */
public class TourAllowanceClaimAddFragmentBinding extends ViewDataBinding {

    public final TextView tvDate;
    public final Button btnSubmit;
    private TourAllowanceViewModel viewModel;

    public TourAllowanceClaimAddFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvDate = root.findViewById(R.id.tv_date);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }

    public void setViewModel(TourAllowanceViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * No variables are accepted here, so the view model reaches this class only through
     * setViewModel.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
