/*
 * Shows one TA claim request's date and its requested and approved amounts by observing the view
 * model's claim data. statusView stays public for the screen to fill. setViewModel registers the
 * observer with getLifecycleOwner(), so the binding needs a lifecycle owner before that call. Each
 * new claim value rewrites all three texts through formatted string resources.
 */
package loadDistributorDelivery;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import utils.DateUtils;
import utils.UiUtils;
import viewmodel.TaClaimRequestDetailsViewModel;

/** Hand-written binding of ta_claim_request_details_fragment: the request's date and amounts (the screen writes its status). */
public class TaClaimRequestDetailsBinding extends ViewDataBinding {

    public final TextView statusView;
    private final TextView dateView;
    private final TextView requestedTaView;
    private final TextView approvedTaView;

    public TaClaimRequestDetailsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        statusView = root.findViewById(R.id.tv_status);
        dateView = root.findViewById(R.id.tv_date);
        requestedTaView = root.findViewById(R.id.tv_requested_ta);
        approvedTaView = root.findViewById(R.id.tv_approved_ta);
    }

    public void setViewModel(TaClaimRequestDetailsViewModel viewModel) {
        // LiveData.observe needs a non-null owner. Each call to setViewModel adds another
        // observer.
        viewModel.getClaimData().observe(getLifecycleOwner(), claim -> {
            // A null claim leaves the previous texts in place instead of clearing them.
            if (claim == null) return;
            android.content.Context c = getRoot().getContext();
            // Each label and its value come out of one string resource. The date goes through
            // formatString after DateUtils.formatDate; the amounts go through
            // UiUtils.formatAmount.
            dateView.setText(UiUtils.formatString(c, R.string.common_date_tv, DateUtils.formatDate(claim.getDate())));
            requestedTaView.setText(UiUtils.formatAmount(c, R.string.requested_ta, claim.getRequestedTa()));
            approvedTaView.setText(UiUtils.formatAmount(c, R.string.approved_ta, claim.getApprovedTa()));
        });
    }

    /**
     * Inert hooks; these texts change only through the observer above.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
