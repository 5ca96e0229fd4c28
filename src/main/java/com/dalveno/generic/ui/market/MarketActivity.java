package com.dalveno.generic.ui.market;

import android.content.Intent;

import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.MarketListResponse;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableListAdapter;
import api.ApiCallback;
import base.BaseListActivity;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The market picker: lists the markets from the server (searchable) and returns the tapped one
 * under MARKET_DETAILS_KEY with RESULT_OK. A minimal version for the screens that filter by market.
 */
public class MarketActivity extends BaseListActivity {

    interface MarketService {
        @POST("market/list")
        Call<MarketListResponse> getMarketList(@Body SearchCriteriaDTO search);
    }

    private SearchableListAdapter<MarketDTO> adapter;
    private List<MarketDTO> markets;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_campaign_list);
    }

    @Override
    protected void loadData() {
        super.loadData();
        ApiClientProvider.get(this).create(MarketService.class).getMarketList(new SearchCriteriaDTO())
                .enqueue(new ApiCallback<MarketListResponse>(this) {
                    @Override
                    public void onSuccess(Response<MarketListResponse> response) {
                        if (response.body() == null || response.body().getData() == null) return;
                        markets = response.body().getData().getContent();
                        updateAdapter();
                    }

                    @Override
                    public void onError(Throwable t) {
                        showErrorDialog(R.string.dialog_title_error, t.getMessage());
                    }
                });
    }

    @Override
    protected void updateAdapter() {
        adapter = new SearchableListAdapter<MarketDTO>(this, markets) {
            @Override
            protected String getTitle(MarketDTO market) {
                return market.getMarketName();
            }

            @Override
            protected String getSubtitle(MarketDTO market) {
                return "";
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onSearchQuery(String query) {
        if (adapter != null) adapter.getFilter().filter(query);
    }

    @Override
    protected void hideFilterMenuItem(android.view.MenuItem searchMenuItem, android.view.MenuItem filterMenuItem) {
        if (filterMenuItem != null) filterMenuItem.setVisible(false);
    }

    @Override
    protected void onListItemClick(int position) {
        Intent intent = new Intent();
        intent.putExtra("MARKET_DETAILS_KEY", adapter.getItem(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
