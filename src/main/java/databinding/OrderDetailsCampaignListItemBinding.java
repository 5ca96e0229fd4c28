/*
 * Renders one campaign offer of an order as a single formatted line. setCampaign picks the
 * free-goods text when the offer names a free product, and the discount text otherwise. It fills
 * the campaign name and the formatted quantity or amount into the chosen string resource.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.OrderOfferDTO;
import com.dalveno.rtm.R;

import utils.UiUtils;

/** Hand-written binding of order_details_campaign_list_item: one campaign offer, as its discount or its free goods. */
public class OrderDetailsCampaignListItemBinding extends ViewDataBinding {

    private final TextView offerText;

    public OrderDetailsCampaignListItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        offerText = root.findViewById(R.id.tv_campaign_offer);
    }

    public void setCampaign(OrderOfferDTO offer) {
        // An offer without a campaign passes a null name into the format rather than failing here.
        String name = offer.getCampaign() == null ? null : offer.getCampaign().getName();
        // A free product takes precedence, so the discount is not shown in that case even if the
        // offer carries one.
        if (offer.getFreeProduct() != null) {
            offerText.setText(UiUtils.formatString(getRoot().getContext(), R.string.campaign_offer_free, name,
                    UiUtils.formatNumber(getRoot().getContext(), offer.getFreeQuantity()), offer.getFreeProduct().getName()));
        } else {
            offerText.setText(UiUtils.formatString(getRoot().getContext(), R.string.campaign_offer_discount, name,
                    UiUtils.formatAmount(getRoot().getContext(), offer.getDiscount())));
        }
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
