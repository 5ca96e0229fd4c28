package util;

import android.content.Context;

import com.dalveno.generic.dto.CampaignDTO;
import com.dalveno.generic.dto.CampaignOfferDTO;
import com.dalveno.rtm.R;

import u9.ValidationUtils;
import utils.UiUtils;

/** Texts that describe things on screen. */
public class ViewUtils {

    /** What an offer gives: a discount (an amount or a percentage) and/or free quantity of a product. */
    public static String getOfferText(Context context, CampaignOfferDTO offer) {
        StringBuilder text = new StringBuilder();
        if (offer.getDiscount() != null) {
            String value = UiUtils.formatNumber(context, offer.getDiscount());
            text.append(ValidationUtils.isTrue(offer.getIsPercent())
                    ? context.getString(R.string.campaign_offer_discount_percent, value)
                    : context.getString(R.string.campaign_offer_discount_amount, value));
        }
        if (offer.getFreeProduct() != null && offer.getFreeQuantity() != null) {
            if (text.length() > 0) text.append('\n');
            text.append(context.getString(R.string.campaign_offer_free_product,
                    UiUtils.formatNumber(context, offer.getFreeQuantity()), offer.getFreeProduct().getName()));
        }
        return text.toString();
    }

    /** What a purchase must be for the campaign to apply: a quantity of its product, or a least amount. */
    public static String getConditionText(Context context, CampaignDTO campaign) {
        if (campaign.getProduct() != null && campaign.getQuantity() != null) {
            return context.getString(R.string.campaign_condition_quantity,
                    UiUtils.formatNumber(context, campaign.getQuantity()), campaign.getProduct().getName());
        }
        if (campaign.getMinimumAmount() != null) {
            return context.getString(R.string.campaign_condition_amount, UiUtils.formatNumber(context, campaign.getMinimumAmount()));
        }
        return null;
    }
}
