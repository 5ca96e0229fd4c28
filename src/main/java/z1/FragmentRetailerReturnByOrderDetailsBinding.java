/*
 * Shows one retailer return by order from the view model's details LiveData: setViewModel observes
 * it with the binding's lifecycle owner, which must be set first, and each non-null emission
 * rewrites every text view through show. The status view, the product rows container and the order
 * section are public so the screen can fill and style them; show only toggles the order section.
 */
package z1;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderDetailsDTO;
import com.dalveno.rtm.R;

import utils.DateUtils;
import utils.UiUtils;
import z8.RetailerReturnByOrderDetailsViewModel;

/**
 * Hand-written binding of retailer_return_by_order_details_fragment: it shows the view model's
 * return (status, its order and retailer, distributor, day and reason, value); the order section
 * shows once the return is in. The fragment fills the product rows.
 */
public class FragmentRetailerReturnByOrderDetailsBinding extends ViewDataBinding {

    public final TextView tvApprovalStatus;
    public final LinearLayout layoutOrder;
    public final LinearLayout layoutItems;
    private final TextView tvOrder;
    private final TextView tvCustomer;
    private final TextView tvInfo;
    private final TextView tvAmount;

    public FragmentRetailerReturnByOrderDetailsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvApprovalStatus = root.findViewById(R.id.tv_approval_status);
        layoutOrder = root.findViewById(R.id.layout_order);
        layoutItems = root.findViewById(R.id.layout_items);
        tvOrder = root.findViewById(R.id.tv_return_order);
        tvCustomer = root.findViewById(R.id.tv_return_customer);
        tvInfo = root.findViewById(R.id.tv_return_info);
        tvAmount = root.findViewById(R.id.tv_return_amount);
    }

    public void setViewModel(RetailerReturnByOrderDetailsViewModel viewModel) {
        viewModel.getDetails().observe(getLifecycleOwner(), this::show);
    }

    /**
     * A null emission is ignored, so the last shown details stay on screen. Each text is built
     * from a string resource with format arguments, passing names, the id and the amount through
     * UiUtils helpers and the date through DateUtils.
     */
    private void show(RetailerReturnByOrderDetailsDTO details) {
        if (details == null) return;
        Context c = getRoot().getContext();
        tvApprovalStatus.setText(UiUtils.getDisplayText(c, details.getApprovalStatus()));
        tvOrder.setText(c.getString(R.string.return_by_order_details_order, UiUtils.formatId(c, details.getOrderId())));
        tvCustomer.setText(UiUtils.getDisplayText(c, details.getCustomerName()));
        tvInfo.setText(c.getString(R.string.return_by_order_details_info, UiUtils.getDisplayText(c, details.getDistributorName()),
                DateUtils.formatDate(details.getReturnDate()), UiUtils.getDisplayText(c, details.getReason())));
        tvAmount.setText(c.getString(R.string.return_by_order_details_amount, UiUtils.formatAmount(c, details.getTotalAmount())));
        // The order section depends only on the order id: a null id hides it with GONE, so it
        // takes no space, and any id shows it.
        layoutOrder.setVisibility(details.getOrderId() == null ? View.GONE : View.VISIBLE);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
