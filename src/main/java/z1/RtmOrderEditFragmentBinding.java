/*
 * Finds the order edit screen's buttons, total labels, containers and return reason spinner in the
 * constructor and exposes them publicly, so the owning fragment fills the lines and totals itself.
 * The returns and offers sections are private and change only through setAppConfigViewModel and
 * setCampaignsVisible. setOrderEditViewModel ignores its argument, and the ViewDataBinding hooks
 * do nothing.
 */
package z1;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import x6.AppConfigViewModel;
import x6.OrderEditViewModel;

/**
 * Hand-written binding of rtm_order_edit_fragment: the order's lines, the returns (shown when the
 * set-up allows them) with their reason, the campaign offers (shown when there are some), the
 * totals and the buttons.
 */
public class RtmOrderEditFragmentBinding extends ViewDataBinding {

    public final Button addProductButton;
    public final Button updateButton;
    public final Button submitButton;
    public final Button addReturnButton;
    public final TextView subTotalView;
    public final TextView totalAmountView;
    public final TextView discountView;
    public final TextView returnTotalView;
    public final LinearLayout productContainer;
    public final LinearLayout returnContainer;
    public final LinearLayout offerContainer;
    public final Spinner returnReasonSpinner;
    /**
     * Kept private so their visibility changes only through the two setters below.
     */
    private final View returnLayout;
    private final View offerLayout;

    public RtmOrderEditFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        addProductButton = root.findViewById(R.id.btn_add_product);
        updateButton = root.findViewById(R.id.btn_update);
        submitButton = root.findViewById(R.id.btn_submit);
        addReturnButton = root.findViewById(R.id.btn_add_return);
        subTotalView = root.findViewById(R.id.tv_sub_total);
        totalAmountView = root.findViewById(R.id.tv_total);
        discountView = root.findViewById(R.id.tv_discount);
        returnTotalView = root.findViewById(R.id.tv_return_amount);
        productContainer = root.findViewById(R.id.product_container);
        returnContainer = root.findViewById(R.id.return_container);
        offerContainer = root.findViewById(R.id.offer_container);
        returnReasonSpinner = root.findViewById(R.id.spinner_return_reason);
        returnLayout = root.findViewById(R.id.return_layout);
        offerLayout = root.findViewById(R.id.offer_layout);
    }

    /** The returns part shows only when the set-up allows returns with an order. */
    public void setAppConfigViewModel(AppConfigViewModel viewModel) {
        // The flag is read once when this runs; a later change takes effect only if the method is
        // called again. GONE also frees the section's space.
        returnLayout.setVisibility(viewModel.isReturnEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * The view model is not kept or observed.
     */
    public void setOrderEditViewModel(OrderEditViewModel viewModel) {
    }

    public void setCampaignsVisible(boolean visible) {
        // GONE, not INVISIBLE, so a hidden offers section leaves no blank space.
        offerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
