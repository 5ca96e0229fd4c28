/*
 * Shows the product held by ProductDetailsViewModel. setViewModel subscribes to the view model's
 * product LiveData with the binding's lifecycle owner, and each emission runs show. show writes
 * the name, code, product line, the price and tax fields and the description. Updates therefore
 * follow the owner's lifecycle and arrive only while it is active. The image view and slider are
 * public and are not filled here.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.ui.product.ProductDetailsViewModel;
import com.dalveno.rtm.R;
import com.daimajia.slider.library.SliderLayout;

import entity.ProductEntity;

/** Hand-written binding of product_details_fragment: it shows the view model's product. */
public class ProductDetailsFragmentBinding extends ViewDataBinding {
    public final ImageView ivProduct;
    public final SliderLayout slider;
    public final TextView tvProductName;
    public final TextView tvProductCode;
    public final TextView tvProductLine;
    public final TextView tvMrp;
    public final TextView tvTp;
    public final TextView tvVat;
    public final TextView tvDealerPrice;
    public final TextView tvCustomerPrice;
    public final TextView tvDescription;

    public ProductDetailsFragmentBinding(Object component, View root) {
        super(component, root, 0);
        ivProduct = root.findViewById(R.id.iv_product);
        slider = root.findViewById(R.id.slider);
        tvProductName = root.findViewById(R.id.tv_product_name);
        tvProductCode = root.findViewById(R.id.tv_product_code);
        tvProductLine = root.findViewById(R.id.tv_product_line);
        tvMrp = root.findViewById(R.id.tv_mrp);
        tvTp = root.findViewById(R.id.tv_tp);
        tvVat = root.findViewById(R.id.tv_vat);
        tvDealerPrice = root.findViewById(R.id.tv_dealer_price);
        tvCustomerPrice = root.findViewById(R.id.tv_customer_price);
        tvDescription = root.findViewById(R.id.tv_description);
    }

    public void setViewModel(ProductDetailsViewModel viewModel) {
        // The lifecycle owner must be set on the binding before this call, because
        // LiveData.observe needs a non-null owner. Calling this twice adds a second observer, so
        // show would then run twice per change.
        viewModel.getProduct().observe(getLifecycleOwner(), this::show);
    }

    private void show(ProductEntity entity) {
        // A null entity, such as before the product is loaded, leaves whatever the views already
        // show.
        if (entity == null) return;
        ProductDTO p = entity.getProduct();
        android.content.Context c = getRoot().getContext();
        tvProductName.setText(String.valueOf(p.getName()));
        // Each value goes into its own string resource as a format argument, so the label and
        // where the value sits come from the resources.
        tvProductCode.setText(c.getString(R.string.product_code_tv, p.getCode()));
        tvProductLine.setText(c.getString(R.string.product_line_tv, p.getProductLineName()));
        tvMrp.setText(c.getString(R.string.product_mrp_tv, p.getMaxRetailPrice()));
        tvTp.setText(c.getString(R.string.product_tp_tv, p.getTradePrice()));
        tvVat.setText(c.getString(R.string.distributor_vat_tv, p.getVat()));
        tvDealerPrice.setText(c.getString(R.string.dealer_price_tv, p.getDealerPrice()));
        tvCustomerPrice.setText(c.getString(R.string.customer_price_tv, p.getRetailerPrice()));
        // A missing description clears the text instead of keeping an earlier product's.
        tvDescription.setText(p.getDescription() == null ? "" : p.getDescription());
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
