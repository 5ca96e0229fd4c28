/*
 * Plugs the challan list into SearchablePickerActivity: the API call for the list, the fields to
 * search, and a row shown in the platform's two-line item. Picking is switched off, and taps are
 * handled here instead. The item's kind string selects one of four challan DTO types and two
 * flags, and the details screen receives a DTO carrying only the id and status.
 */
package com.dalveno.generic.ui.delivery;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerDeliveryChallanDTO;
import com.dalveno.generic.dto.DealerDeliveryChallanDTO;
import com.dalveno.generic.dto.DeliveryChallanDTO;
import com.dalveno.generic.dto.DeliveryChallanListItemDTO;
import com.dalveno.generic.dto.DistributorDeliveryChallanDTO;
import com.dalveno.generic.dto.RetailerToDealerDeliveryChallanDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.rtm.R;

import java.util.List;

import base.SearchablePickerActivity;
import helper.ApiClientProvider;
import retrofit2.Call;
import service.DeliveryChallanApi;

/**
 * The delivery challans of every kind, searchable by party, kind or status. A tap opens the
 * challan's details with the kind's flags (IS_PRIMARY, FOR_DEALER_ORDER).
 */
public class DeliveryChallanListActivity extends SearchablePickerActivity<DeliveryChallanListItemDTO, ContentListResponse<DeliveryChallanListItemDTO>> {

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_delivery_challan_list);
    }

    @Override
    protected int getEmptyViewId() {
        return R.id.tv_empty;
    }

    @Override
    protected int getRowLayoutId() {
        // The platform's two-line row, whose text1 and text2 views bindRow fills.
        return android.R.layout.simple_list_item_2;
    }

    @Override
    protected Call<ContentListResponse<DeliveryChallanListItemDTO>> createListCall(SearchCriteriaDTO criteria) {
        return ApiClientProvider.get(this).create(DeliveryChallanApi.class).getChallanList(criteria);
    }

    @Override
    protected List<DeliveryChallanListItemDTO> getContent(ContentListResponse<DeliveryChallanListItemDTO> body) {
        return body.getData() == null ? null : body.getData().getContent();
    }

    @Override
    protected String getListName() {
        return "Delivery challan list";
    }

    @Override
    protected String[] getSearchTexts(DeliveryChallanListItemDTO challan) {
        // Search covers party name, kind and status, not the id or the date.
        return new String[]{challan.getPartyName(), challan.getKind(), challan.getDeliveryStatus()};
    }

    /**
     * The title line combines id and party, and the detail line combines kind, status and creation
     * time, each through a string resource format.
     */
    @Override
    protected void bindRow(View row, DeliveryChallanListItemDTO challan) {
        ((TextView) row.findViewById(android.R.id.text1)).setText(getString(R.string.delivery_challan_row_title, challan.getId(), challan.getPartyName()));
        ((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.delivery_challan_row_detail, challan.getKind(), challan.getDeliveryStatus(), challan.getCreatedAt()));
    }

    @Override
    protected String getResultKey() {
        return "DELIVERY_DETAILS_KEY";
    }

    @Override
    protected boolean canPick() {
        // Never hands a challan back; a tap always opens the details instead.
        return false;
    }

    @Override
    protected void onListItemClick(int position) {
        // The item is read from the list view at the tapped position, so it is the row the user
        // actually saw.
        DeliveryChallanListItemDTO item = (DeliveryChallanListItemDTO) listView.getItemAtPosition(position);
        // The kind sets both flags. DISTRIBUTOR is primary only, DEALER is both,
        // RETAILER_TO_DEALER is dealer only, and any other kind is neither, which gives a customer
        // challan. The kind must be non-null for these equals calls.
        boolean primary = item.getKind().equals("DISTRIBUTOR") || item.getKind().equals("DEALER");
        boolean forDealer = item.getKind().equals("DEALER") || item.getKind().equals("RETAILER_TO_DEALER");
        DeliveryChallanDTO challan = primary
                ? (forDealer ? new DealerDeliveryChallanDTO() : new DistributorDeliveryChallanDTO())
                : (forDealer ? new RetailerToDealerDeliveryChallanDTO() : new CustomerDeliveryChallanDTO());
        // Only the id and status are copied into the typed DTO, which goes to the details screen
        // under the same key this class uses as its result key.
        challan.setId(item.getId());
        challan.setDeliveryStatus(item.getDeliveryStatus());
        startActivity(new Intent(this, DeliveryDetailsActivity.class).putExtra("IS_PRIMARY", primary)
                .putExtra("FOR_DEALER_ORDER", forDealer).putExtra(getResultKey(), challan));
    }
}
