/*
 * Collects the invoice-entry screen's buttons, its total, sub-total, discount and return-amount
 * texts, and the two LinearLayouts that the fragment fills with product rows and offer rows. The
 * offer section and the return section are private and change only through setHasOffers and
 * setHasReturn, which switch them between visible and gone. The binding has no working variables
 * or observers, so all content is written by the caller through the public fields.
 */
package loadDistributorDelivery;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.rtm.ui.invoice.InvoiceAddFragment;
import com.dalveno.rtm.R;

import viewmodel.OrderViewModel;

/**
 * Hand-written binding of rtm_invoice_add_fragment: the product rows, the campaign offers (shown
 * when there are some), the totals, the return amount (when the order has returns) and the buttons.
 */
public class InvoiceAddFragmentBinding extends ViewDataBinding {

    public final Button btnAddProduct;
    public final Button btnBack;
    public final Button btnSubmit;
    public final Button btnSave;
    public final TextView tvTotal;
    public final TextView tvSubTotal;
    public final TextView tvDiscount;
    public final TextView tvReturnAmount;
    /**
     * Plain LinearLayouts with no adapter: rows are views that the caller adds and removes.
     */
    public final LinearLayout offerContainer;
    public final LinearLayout productContainer;
    /**
     * Private, so the offer section's visibility changes only through setHasOffers. offerContainer
     * stays public for filling.
     */
    private final View offerLayout;
    private final View returnLayout;

    public InvoiceAddFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        btnAddProduct = root.findViewById(R.id.btn_add_product);
        btnBack = root.findViewById(R.id.btn_back);
        btnSubmit = root.findViewById(R.id.btn_submit);
        btnSave = root.findViewById(R.id.btn_save);
        tvTotal = root.findViewById(R.id.tv_total);
        tvSubTotal = root.findViewById(R.id.tv_sub_total);
        tvDiscount = root.findViewById(R.id.tv_discount);
        tvReturnAmount = root.findViewById(R.id.tv_return_amount);
        offerContainer = root.findViewById(R.id.offer_container);
        productContainer = root.findViewById(R.id.product_container);
        offerLayout = root.findViewById(R.id.offer_layout);
        returnLayout = root.findViewById(R.id.return_layout);
    }

    public void setHasOffers(boolean hasOffers) {
        // GONE, not INVISIBLE, so a hidden section also gives up its space in the layout.
        offerLayout.setVisibility(hasOffers ? View.VISIBLE : View.GONE);
    }

    public void setHasReturn(boolean hasReturn) {
        // Same rule as setHasOffers: false removes the return-amount section from the layout, and
        // true brings it back.
        returnLayout.setVisibility(hasReturn ? View.VISIBLE : View.GONE);
    }

    public void setViewModel(OrderViewModel viewModel) {
    }

    public void setHandler(InvoiceAddFragment handler) {
    }

    /**
     * Inert data-binding hooks; every view change comes from the caller.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
