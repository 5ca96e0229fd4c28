/*
 * Supplies the dealer parts of SearchablePickerActivity: layout and empty view, the DealerService
 * call that fetches the list for given search criteria, how dealers are taken from the response,
 * which fields the search checks and how a row is filled. Whether a tap hands a dealer back
 * depends on canPick, which reports the SELECT_ONLY extra read at start.
 */
package com.dalveno.generic.ui.dealer;

import android.view.View;
import android.widget.TextView;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DealerListResponse;
import com.dalveno.rtm.R;

import java.util.List;

import base.SearchablePickerActivity;
import g2.DealerService;
import helper.ApiClientProvider;
import retrofit2.Call;
import utils.UiUtils;

/**
 * The active dealers, searchable by name, code or address. Opened with SELECT_ONLY, a tap on a
 * dealer returns it to the caller under DEALER_DETAILS_KEY.
 */
public class DealerListActivity extends SearchablePickerActivity<DealerDTO, DealerListResponse> {

    /**
     * Extra names shared with callers: one turns on pick mode, the other is the key the picked
     * dealer comes back under.
     */
    public static final String SELECT_ONLY = "SELECT_ONLY";
    public static final String DEALER_DETAILS_KEY = "DEALER_DETAILS_KEY";

    /**
     * False unless the caller passed SELECT_ONLY as true.
     */
    private boolean selectOnly;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_dealer_list);
    }

    @Override
    protected void readIntentExtras() {
        selectOnly = getIntent().getBooleanExtra(SELECT_ONLY, false);
    }

    @Override
    protected int getEmptyViewId() {
        return R.id.tv_dealer_list_empty;
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.listitem_dealer;
    }

    @Override
    protected Call<DealerListResponse> createListCall(SearchCriteriaDTO criteria) {
        // Each call builds the service from the API client that ApiClientProvider gives for this
        // context.
        return ApiClientProvider.get(this).create(DealerService.class).getDealerList(criteria);
    }

    @Override
    protected List<DealerDTO> getContent(DealerListResponse body) {
        // A response without data yields null content instead of an exception.
        return body.getData() == null ? null : body.getData().getContent();
    }

    @Override
    protected String getListName() {
        return "Dealer list";
    }

    @Override
    protected String[] getSearchTexts(DealerDTO dealer) {
        return new String[]{dealer.getName(), dealer.getCode(), dealer.getAddress()};
    }

    @Override
    protected void bindRow(View row, DealerDTO dealer) {
        ((TextView) row.findViewById(R.id.tv_dealer_name)).setText(UiUtils.getDisplayText(this, dealer.getName()));
        ((TextView) row.findViewById(R.id.tv_dealer_code)).setText(UiUtils.getDisplayText(this, dealer.getCode()));
        ((TextView) row.findViewById(R.id.tv_dealer_address)).setText(UiUtils.getDisplayText(this, dealer.getAddress()));
    }

    @Override
    protected String getResultKey() {
        return DEALER_DETAILS_KEY;
    }

    @Override
    protected boolean canPick() {
        return selectOnly;
    }
}
