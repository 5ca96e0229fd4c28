/*
 * Binds one returned product row: setItem shows only the name, setQuantity and setAmount fill the
 * two inputs, and setDivider toggles the separator. The price view, the inputs and the remove
 * button are public for the screen's listeners; the setters write straight to the views and keep
 * no state.
 */
package z1;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import u1.ReturnItem;
import utils.AmountFormatter;

/** Hand-written binding of order_return_product_list_item: a returned product with its price, quantity, amount and remove button. */
public class OrderReturnItemBinding extends ViewDataBinding {

    public final TextView priceView;
    public final View removeButton;
    public final EditText quantityInput;
    public final EditText amountInput;
    private final TextView nameView;
    private final View divider;

    public OrderReturnItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        priceView = root.findViewById(R.id.tv_price);
        removeButton = root.findViewById(R.id.btn_remove);
        quantityInput = root.findViewById(R.id.et_quantity);
        amountInput = root.findViewById(R.id.et_amount);
        nameView = root.findViewById(R.id.tv_product_name);
        divider = root.findViewById(R.id.divider);
    }

    public void setItem(ReturnItem item) {
        nameView.setText(item.getName());
    }

    public void setDivider(boolean shown) {
        divider.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setQuantity(Double quantity) {
        // Whole quantities drop the decimal part: 3.0 equals Math.rint(3.0), so it shows "3",
        // while 2.5 rounds to 2.0, differs, and shows "2.5".
        quantityInput.setText(quantity == Math.rint(quantity) ? String.valueOf(quantity.longValue()) : String.valueOf(quantity));
    }

    public void setAmount(Double amount) {
        // The amount's text comes from AmountFormatter.format, so its style follows that helper.
        amountInput.setText(AmountFormatter.format(amount));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
