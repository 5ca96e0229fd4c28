/*
 * Fills one product row by direct setters, each writing straight to its TextView; nothing is held
 * between calls, so each setter must be called again when the row shows another product.
 */
package z1;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import utils.UiUtils;

/** Hand-written binding of fridge_product_item_layout: one product's name, code, quantity and amount. */
public class FridgeProductItemLayoutBinding extends ViewDataBinding {

    private final TextView name;
    private final TextView code;
    private final TextView quantity;
    private final TextView amount;

    public FridgeProductItemLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        name = root.findViewById(R.id.tv_product_name);
        code = root.findViewById(R.id.tv_product_code);
        quantity = root.findViewById(R.id.tv_product_quantity);
        amount = root.findViewById(R.id.tv_product_amount);
    }

    public void setName(String text) {
        name.setText(text);
    }

    public void setCode(String text) {
        code.setText(text);
    }

    /**
     * A null quantity shows an empty cell rather than "null"; 12 shows "12".
     */
    public void setQuantity(Integer value) {
        quantity.setText(value == null ? "" : String.valueOf(value));
    }

    /**
     * The text comes from UiUtils.formatAmount with the root view's context, so its format follows
     * that helper and the context's resources.
     */
    public void setAmount(Double value) {
        amount.setText(UiUtils.formatAmount(getRoot().getContext(), value));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
