/*
 * Finds one campaign-offer row's title, percent, quantity and discount texts and its divider by
 * id, and lets the caller choose which parts show. The constructor hides the percent, quantity and
 * discount texts, so a new row shows only its title until a setter turns a part on. setIsLast
 * hides the divider under the final row. The data-binding hooks do nothing, so every text is
 * written by the caller through the public fields.
 */
package loadDistributorDelivery;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

/** Hand-written binding of cart_details_campaign_list_item: one campaign offer (title, percent, quantity, discount). */
public class CartDetailsCampaignListItemBinding extends ViewDataBinding {

    public final TextView tvTitle;
    public final TextView tvPercent;
    public final TextView tvQuantity;
    public final TextView tvDiscount;
    private final View divider;

    public CartDetailsCampaignListItemBinding(DataBindingComponent component, View root) {
        // The 0 tells ViewDataBinding that this binding observes no fields, which matches
        // onFieldChange always returning false.
        super(component, root, 0);
        tvTitle = root.findViewById(R.id.tv_title);
        tvPercent = root.findViewById(R.id.tv_percent);
        tvQuantity = root.findViewById(R.id.tv_quantity);
        tvDiscount = root.findViewById(R.id.tv_discount);
        divider = root.findViewById(R.id.divider);
        // With these hidden from the start, a row shows a part only after setIsPercent,
        // setHasQuantity or setHasDiscount is called with true.
        tvPercent.setVisibility(View.GONE);
        tvQuantity.setVisibility(View.GONE);
        tvDiscount.setVisibility(View.GONE);
    }

    public void setIsLast(boolean last) {
        // GONE rather than INVISIBLE, so the last row also gives up the divider's space.
        divider.setVisibility(last ? View.GONE : View.VISIBLE);
    }

    public void setIsPercent(boolean percent) {
        tvPercent.setVisibility(percent ? View.VISIBLE : View.GONE);
    }

    public void setHasQuantity(boolean hasQuantity) {
        tvQuantity.setVisibility(hasQuantity ? View.VISIBLE : View.GONE);
    }

    public void setHasDiscount(boolean hasDiscount) {
        tvDiscount.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
    }

    /**
     * These overrides make the binding inert: setVariable accepts no variable and executeBindings
     * does nothing. Views change only through the public fields and the setters above.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
