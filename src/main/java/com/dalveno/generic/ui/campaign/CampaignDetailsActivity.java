/*
 * Shows the details of one campaign passed in through extras. After the views are found, populateViews
 * fills each labelled TextView from the campaign and then rebuilds the offer container with one
 * formatted TextView per offer. If no campaign extra arrives, both bind steps return early and the
 * layout stays as inflated.
 */
package com.dalveno.generic.ui.campaign;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.dalveno.generic.dto.CampaignDTO;
import com.dalveno.generic.dto.CampaignOfferDTO;
import com.dalveno.rtm.R;

import util.ViewUtils;

import utils.UiUtils;
import u9.ValidationUtils;

public class CampaignDetailsActivity extends BaseActivity {

    //UI components
    private TextView name;
    private TextView startDate;
    private TextView endDate;
    private TextView description;
    private TextView condition;
    private TextView applicableForDistributor;
    private TextView applicableForCustomer;
    private TextView distributorType;
    private TextView customerType;
    private TextView product;
    private TextView quantity;
    private LinearLayout offerContainer;

    private CampaignDTO campaign;

    /**
     * Creates campaign offer view
     */
    private View createOfferView(CampaignOfferDTO offer) {
        // A null offer gives a null view, and bindOffers skips it instead of adding it.
        if (offer == null) return null;
        // Get offer text
        String text = ViewUtils.getOfferText(CampaignDetailsActivity.this, offer);
        final TextView textView = new TextView(CampaignDetailsActivity.this);
        textView.setText(UiUtils.getDisplayText(this, text));
        return textView;
    }

    /**
     * Bind campaign details
     */
    private void bindCampaignDetails() {
        // The campaign comes only from extras, so a launch without CAMPAIGN_DETAILS_KEY leaves
        // every field untouched.
        if (campaign == null) return;
        //Set name
        name.setText(UiUtils.getDisplayText(this, campaign.getName()));
        description.setText(UiUtils.getDisplayText(this, campaign.getDescription()));
        startDate.setText(UiUtils.formatString(this, R.string.campaign_start_date_tv, campaign.getValidFrom()));
        endDate.setText(UiUtils.formatString(this, R.string.campaign_end_date_tv, campaign.getValidTo()));
        //get condition text
        String conditionText = ViewUtils.getConditionText(this, campaign);
        condition.setText(UiUtils.formatString(this, R.string.campaign_condition_tv, conditionText));
        applicableForDistributor.setText(UiUtils.formatString(this, R.string.campaign_applicable_for_distributor_tv, campaign.getForDistributor()));
        applicableForCustomer.setText(UiUtils.formatString(this, R.string.campaign_applicable_for_customer_tv, campaign.getForCustomer()));
        // Nested type objects may be null, so their names fall back to null and formatLabel
        // receives that null instead of a dereference failing.
        String distributorTypeName = null;
        if (campaign.getDistributorType() != null) {
            distributorTypeName = campaign.getDistributorType().getName();
        }
        distributorType.setText(UiUtils.formatString(this, R.string.campaign_distributor_type_tv, distributorTypeName));
        String customerTypeName = null;
        if (campaign.getCustomerType() != null) {
            customerTypeName = campaign.getCustomerType().getCustomerTypeName();
        }
        customerType.setText(UiUtils.formatString(this, R.string.campaign_customer_type_tv, customerTypeName));
        // With no product the label is not set at all, so it keeps whatever text the layout gives
        // it.
        if (campaign.getProduct() != null) {
            product.setText(UiUtils.formatString(this, R.string.campaign_product_tv, campaign.getProduct().getName()));
        }
        quantity.setText(UiUtils.formatString(this, R.string.campaign_quantity_tv, UiUtils.formatNumber(this, campaign.getQuantity())));
    }

    /**
     * Bind offers
     */
    private void bindOffers() {
        if (campaign == null) return;
        // Cleared first so that binding again does not add the offers twice.
        offerContainer.removeAllViews();
        // A null or empty offer list leaves the container empty.
        if (ValidationUtils.isNotEmpty(campaign.getOfferList())) {
            for (CampaignOfferDTO offer : campaign.getOfferList()) {
                View view = createOfferView(offer);
                if (view == null) {
                    continue;
                }
                offerContainer.addView(view);
            }
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_campaign_details);
    }


    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Stays null when the extra is absent, which is what the bind methods check for.
            campaign = (CampaignDTO) bundle.getSerializable("CAMPAIGN_DETAILS_KEY");
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        name = findViewById(R.id.tv_name);
        startDate = findViewById(R.id.tv_start_date);
        endDate = findViewById(R.id.tv_end_date);
        description = findViewById(R.id.tv_description);
        condition = findViewById(R.id.tv_condition);
        applicableForDistributor = findViewById(R.id.tv_applicable_for_distributor);
        applicableForCustomer = findViewById(R.id.tv_applicable_for_customer);
        distributorType = findViewById(R.id.tv_distributor_type);
        customerType = findViewById(R.id.tv_customer_type);
        product = findViewById(R.id.tv_product);
        quantity = findViewById(R.id.tv_quantity);
        offerContainer = findViewById(R.id.ll_offer);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        bindCampaignDetails();
        bindOffers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
