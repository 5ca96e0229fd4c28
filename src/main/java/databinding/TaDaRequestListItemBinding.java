/*
 * Fills part of a TA claim request row. setItem writes the date and the approved TA, while the
 * requested TA and status views are public for the adapter to set. The approved line appears only
 * for a positive approved amount.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.microservice.TaClaimRequestListDto;
import com.dalveno.rtm.R;

import utils.DateUtils;
import utils.UiUtils;

/** Hand-written binding of ta_da_request_list_item: a TA claim request's date and approved TA (the adapter writes the requested TA and the status). */
public class TaDaRequestListItemBinding extends ViewDataBinding {

    public final TextView tvRequestedTa;
    public final TextView tvStatus;
    private final TextView tvDate;
    private final TextView tvApprovedTa;

    public TaDaRequestListItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvRequestedTa = root.findViewById(R.id.tv_requested_ta);
        tvStatus = root.findViewById(R.id.tv_status);
        tvDate = root.findViewById(R.id.tv_date);
        tvApprovedTa = root.findViewById(R.id.tv_approved_ta);
    }

    public void setItem(TaClaimRequestListDto item) {
        // A null item leaves the row as it was, so a recycled row keeps its last values.
        if (item == null) return;
        tvDate.setText(DateUtils.formatDate(item.getDate()));
        // Null, zero and negative amounts all hide the line; for example, 0 hides it and 150 shows
        // it.
        tvApprovedTa.setVisibility(item.getApprovedTa() != null && item.getApprovedTa() > 0 ? View.VISIBLE : View.GONE);
        // The amount goes into the approved_ta string resource through UiUtils.formatAmount.
        tvApprovedTa.setText(UiUtils.formatAmount(getRoot().getContext(), R.string.approved_ta, item.getApprovedTa()));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
