/*
 * Lists markets for picking and returns the one tapped. The shared picker base drives the flow: it
 * loads the list through createListCall, takes the rows from getContent, filters them against
 * getSearchTexts and draws each row with bindRow.
 */
package com.dalveno.generic.ui.market;

import android.view.View;
import android.widget.TextView;

import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.MarketListResponse;
import com.dalveno.rtm.R;

import java.util.List;

import base.SearchablePickerActivity;
import g2.MarketService;
import helper.ApiClientProvider;
import retrofit2.Call;
import utils.UiUtils;

/**
 * The active markets of every level, searchable by name or code. A tap on a market returns it to
 * the caller under MARKET_DETAILS_KEY.
 */
public class MarketActivity extends SearchablePickerActivity<MarketDTO, MarketListResponse> {

    public static final String MARKET_DETAILS_KEY = "MARKET_DETAILS_KEY";

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_market);
    }

    @Override
    protected int getEmptyViewId() {
        return R.id.tv_market_list_empty;
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.listitem_market;
    }

    @Override
    protected Call<MarketListResponse> createListCall(SearchCriteriaDTO criteria) {
        // Each call builds a fresh MarketService from the shared client and sends the base class's
        // search criteria unchanged.
        return ApiClientProvider.get(this).create(MarketService.class).getMarketList(criteria);
    }

    @Override
    protected List<MarketDTO> getContent(MarketListResponse body) {
        // A response without a data part gives null rather than an empty list.
        return body.getData() == null ? null : body.getData().getContent();
    }

    @Override
    protected String getListName() {
        return "Market list";
    }

    @Override
    protected String[] getSearchTexts(MarketDTO market) {
        // A search matches on these two texts only, so the level name shown in the row cannot be
        // searched.
        return new String[]{market.getMarketName(), market.getMarketCode()};
    }

    @Override
    protected void bindRow(View row, MarketDTO market) {
        ((TextView) row.findViewById(R.id.tv_market_name)).setText(UiUtils.getDisplayText(this, market.getMarketName()));
        ((TextView) row.findViewById(R.id.tv_market_code)).setText(UiUtils.getDisplayText(this, market.getMarketCode()));
        ((TextView) row.findViewById(R.id.tv_market_level_name)).setText(market.getMarketLevel() == null ? ""
                : UiUtils.getDisplayText(this, market.getMarketLevel().getMarketLevelName()));
    }

    @Override
    protected String getResultKey() {
        return MARKET_DETAILS_KEY;
    }
}
