/*
 * Shows one product on the return add list. setItem writes the name, the quantity as text in the
 * editable field, and the total; setTotal is public so the total can be redrawn without rewriting
 * the name or quantity. Only the row layout and the quantity field are exposed for the caller.
 */
package z1;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.RetailerReturnAddRequest;
import com.dalveno.rtm.R;

import utils.AmountFormatter;

/** Hand-written binding of retailer_return_add_product_item: a returned product, its quantity and value. */
public class ReturnItemBinding extends ViewDataBinding {

    public final LinearLayout layoutItem;
    public final EditText etQuantity;
    private final TextView tvProductName;
    private final TextView tvTotal;

    public ReturnItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        layoutItem = root.findViewById(R.id.layout_item);
        etQuantity = root.findViewById(R.id.et_quantity);
        tvProductName = root.findViewById(R.id.tv_product_name);
        tvTotal = root.findViewById(R.id.tv_total);
    }

    public void setItem(RetailerReturnAddRequest.ItemDto item) {
        tvProductName.setText(item.getProductName());
        etQuantity.setText(String.valueOf(item.getQuantity()));
        // A missing value is shown as a zero total instead of failing when the boxed value is
        // unboxed.
        setTotal(item.getValue() == null ? 0 : item.getValue());
    }

    public void setTotal(double total) {
        // Every total goes through AmountFormatter, whether it comes from setItem or a direct
        // call.
        tvTotal.setText(AmountFormatter.format(total));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
