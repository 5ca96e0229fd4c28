/*
 * Shows a fridge stock survey's totals and exposes the product rows container and the photo view
 * for the screen to fill; the totals are written by explicit setters rather than taken from the
 * view model.
 */
package z1;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import utils.UiUtils;
import y7.FridgeStockSurveyDetailsViewModel;

/** Hand-written binding of fridge_stock_survey_details_fragment: the product rows' container, the totals and the photo. */
public class FridgeStockSurveyDetailsFragmentBinding extends ViewDataBinding {

    public final LinearLayout productContainer;
    public final ImageView imageView;
    private final TextView totalQuantity;
    private final TextView totalAmount;

    public FridgeStockSurveyDetailsFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        productContainer = root.findViewById(R.id.product_container);
        imageView = root.findViewById(R.id.image_view);
        totalQuantity = root.findViewById(R.id.tv_total_quantity);
        totalAmount = root.findViewById(R.id.tv_total_amount);
    }

    /**
     * The total is shown as a plain integer, e.g. 7 becomes "7"; a negative count is shown as
     * given.
     */
    public void setTotalQuantity(int quantity) {
        totalQuantity.setText(String.valueOf(quantity));
    }

    /**
     * Unlike the quantity, the amount is a boxed Double and goes through UiUtils.formatAmount with
     * the root's context.
     */
    public void setTotalAmount(Double amount) {
        totalAmount.setText(UiUtils.formatAmount(getRoot().getContext(), amount));
    }

    public void setViewModel(FridgeStockSurveyDetailsViewModel viewModel) {
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
