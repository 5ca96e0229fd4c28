/*
 * Finds the views of one invoice product line and fills them from an OrderDetailsBaseDTO through
 * setItem. The name and price views are private and written only by setItem. The divider, remove
 * button, quantity field and sub total are public, so the caller can hide the divider, handle
 * removal and read or watch the quantity. The data-binding hooks are inert.
 */
package loadDistributorDelivery;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.rtm.R;

import utils.AmountFormatter;

/** Hand-written binding of rtm_invoice_add_product_item: one product line with its quantity, sub total and remove button. */
public class InvoiceAddProductItemBinding extends ViewDataBinding {

    public final View divider;
    public final View btnRemove;
    public final EditText etQuantity;
    public final TextView tvSubTotal;
    private final TextView tvName;
    private final TextView tvPrice;

    public InvoiceAddProductItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        divider = root.findViewById(R.id.divider);
        btnRemove = root.findViewById(R.id.btn_remove);
        etQuantity = root.findViewById(R.id.et_quantity);
        tvSubTotal = root.findViewById(R.id.tv_sub_total);
        tvName = root.findViewById(R.id.tv_product_name);
        tvPrice = root.findViewById(R.id.tv_price);
    }

    /** Shows the line: product name, retailer price, quantity and sub total. */
    public void setItem(OrderDetailsBaseDTO item) {
        // A missing product blanks both name and price instead of throwing; setText(null) shows
        // empty text.
        tvName.setText(item.getProduct() == null ? null : item.getProduct().getName());
        tvPrice.setText(item.getProduct() == null ? null : AmountFormatter.format(item.getProduct().getRetailerPrice()));
        // A whole quantity is shown without its fraction: 3.0 compares equal to Math.rint(3.0), so
        // longValue gives "3". A quantity of 2.5 differs from rint's 2.0 and stays "2.5". A null
        // quantity empties the field.
        etQuantity.setText(item.getQuantity() == null ? "" : (item.getQuantity() == Math.rint(item.getQuantity()) ? String.valueOf(item.getQuantity().longValue()) : String.valueOf(item.getQuantity())));
        // The sub total is shown as the item carries it; this method does not multiply price by
        // quantity.
        tvSubTotal.setText(item.getSubTotal() == null ? null : AmountFormatter.format(item.getSubTotal()));
    }

    /**
     * Inert overrides; the line is refreshed only by calling setItem again.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
