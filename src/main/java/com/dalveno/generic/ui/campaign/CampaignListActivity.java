/*
 * Lists campaigns and opens the details screen for the one tapped. CampaignLoader fetches the list
 * using the IS_PRIMARY and FOR_DEALER_ORDER flags from the extras and reports back through
 * onResult. That callback stores the list and rebuilds the adapter, which the search query
 * then filters.
 */
package com.dalveno.generic.ui.campaign;

import base.BaseListActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dalveno.generic.dto.CampaignDTO;
import com.dalveno.rtm.R;

import h7.CampaignAdapter;

import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;

import t2.CampaignLoader;

import u9.ValidationUtils;

public class CampaignListActivity extends BaseListActivity implements ClaimResponseListener {
    private boolean isPrimary = true;
    private boolean forDealerOrder = false;

    //Adapter
    private CampaignAdapter adapter;
    private List<CampaignDTO> campaigns;


    /**
     * Load campaign list
     */
    private void loadCampaigns() {
        // The activity is passed as the listener, so results come back through onClaimResponse.
        CampaignLoader campaignLoader = new CampaignLoader(this, this);
        campaignLoader.setPrimary(isPrimary).setForDealerOrder(forDealerOrder).load();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_campaign_list);
    }

    @Override
    protected void onListItemClick(int position) {
        Intent intent = new Intent(this, CampaignDetailsActivity.class);
        // Without an adapter the details screen starts with no campaign extra and shows nothing.
        if (adapter != null) {
            intent.putExtra("CAMPAIGN_DETAILS_KEY", adapter.getItem(position));
        }
        startActivity(intent);
    }

    @Override
    protected void onSearchQuery(String newText) {
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
    }

    @Override
    protected void updateAdapter() {
        adapter = new CampaignAdapter(this, campaigns);
        listView.setAdapter(adapter);
    }

    @Override
    protected void hideFilterMenuItem(MenuItem searchMenuItem, MenuItem filterMenuItem) {
        if (filterMenuItem != null) filterMenuItem.setVisible(false);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPrimary = bundle.getBoolean("IS_PRIMARY", true);
            forDealerOrder = bundle.getBoolean("FOR_DEALER_ORDER", false);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadCampaigns();
    }

    @Override
    public void onResult(ApiResult data) {
        if (data == null) return;
        // Results under other keys are ignored.
        if (ValidationUtils.isEqual(data.getKey(), CampaignLoader.CAMPAIGN_LIST_KEY)) {
            try {
                Object temp = data.getData();
                // Only the first element is type-checked before the unchecked cast. An empty list
                // fails the check, so an empty result leaves the adapter showing its previous
                // campaigns.
                if (temp instanceof List && !((List<?>) temp).isEmpty() && ((List<?>) temp).get(0) instanceof CampaignDTO) {
                    List<CampaignDTO> txns = (List<CampaignDTO>) temp;
                    this.campaigns = txns;
                    updateAdapter();
                }
            } catch (Exception e) {
                // Errors are only logged, and the list stays as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
