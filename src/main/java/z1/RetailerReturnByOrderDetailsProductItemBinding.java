/*
 * Fills one product row of a return-by-order details list. The constructor finds the picture, name
 * and quantity views; setItem formats the name through UiUtils and writes the quantity and amount
 * together into one line, using the row's own context for resources. The picture view is public
 * and is never set here.
 */
package z1;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderDetailsDTO;
import com.dalveno.rtm.R;

import utils.UiUtils;

/** Hand-written binding of retailer_return_by_order_details_product_item: a returned product's picture, name, quantity and value. */
public class RetailerReturnByOrderDetailsProductItemBinding extends ViewDataBinding {

    /**
     * Left public and untouched by setItem, so loading the product picture is up to the caller.
     */
    public final ImageView ivProductImage;
    private final TextView tvName;
    private final TextView tvQuantity;

    public RetailerReturnByOrderDetailsProductItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        ivProductImage = root.findViewById(R.id.iv_product_image);
        tvName = root.findViewById(R.id.tv_product_name);
        tvQuantity = root.findViewById(R.id.tv_product_quantity);
    }

    public void setItem(RetailerReturnByOrderDetailsDTO.ItemDTO item) {
        Context c = getRoot().getContext();
        // The name goes through getDisplayText with the row's context rather than being set raw.
        tvName.setText(UiUtils.getDisplayText(c, item.getProductName()));
        // Quantity and amount are both formatted, then placed into one format string, so
        // tvQuantity carries both and there is no separate amount view.
        tvQuantity.setText(c.getString(R.string.return_by_order_item_quantity, UiUtils.formatNumber(c, item.getQuantity()),
                UiUtils.formatAmount(c, item.getAmount())));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
