/*
 * Binds one product tile in the order grid: setProduct shows the name, setPrice shows an already
 * formatted price string, and setQuantity shows or hides the entered quantity. The container,
 * campaign indicator and image are public for the adapter to style and load; the setters keep no
 * state of their own.
 */
package z1;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import u1.ProductItem;
import utils.UiUtils;

/** Hand-written binding of product_order_list_grid_item: the product's name, its price and the entered quantity. */
public class ProductGridItemBinding extends ViewDataBinding {

    public final LinearLayout productContainer;
    public final View campaignIndicator;
    public final ImageView productImage;
    private final TextView productName;
    private final TextView productPrice;
    private final TextView productQuantity;

    public ProductGridItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        productContainer = root.findViewById(R.id.product_container);
        campaignIndicator = root.findViewById(R.id.campaign_indicator);
        productImage = root.findViewById(R.id.product_image);
        productName = root.findViewById(R.id.tv_product_name);
        productPrice = root.findViewById(R.id.tv_product_price);
        productQuantity = root.findViewById(R.id.tv_product_quantity);
    }

    public void setProduct(ProductItem product) {
        // A null product clears the name.
        productName.setText(product == null ? null : product.getName());
    }

    public void setPrice(String price) {
        productPrice.setText(price);
    }

    /** Shown only when a quantity was entered. */
    public void setQuantity(Double quantity) {
        // Only a positive quantity counts as entered: null, 0 and negative values hide the view,
        // while 2.5 is formatted by UiUtils.formatNumber and shown.
        boolean entered = quantity != null && quantity > 0;
        // The text is cleared as well as hidden, so a later call with no quantity leaves no old
        // number in the view.
        productQuantity.setText(entered ? UiUtils.formatNumber(getRoot().getContext(), quantity) : null);
        productQuantity.setVisibility(entered ? View.VISIBLE : View.GONE);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
