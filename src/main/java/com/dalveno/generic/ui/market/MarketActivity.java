package com.dalveno.generic.ui.market;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.MarketListResponse;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import base.BaseListActivity;
import exception.MissingDataException;
import g2.MarketService;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import u9.ValidationUtils;
import utils.UiUtils;

/**
 * The active markets of every level, searchable by name or code. A tap on a market returns it to
 * the caller under MARKET_DETAILS_KEY.
 */
public class MarketActivity extends BaseListActivity {

    public static final String MARKET_DETAILS_KEY = "MARKET_DETAILS_KEY";

    private List<MarketDTO> markets = new ArrayList<>();
    private final List<MarketDTO> shownMarkets = new ArrayList<>();
    private String query;
    private TextView emptyView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_market);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        emptyView = findViewById(R.id.tv_market_list_empty);
    }

    @Override
    protected void loadData() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setActive(true);
        Call<MarketListResponse> call = ApiClientProvider.get(this).create(MarketService.class).getMarketList(criteria);
        showProgress();
        call.enqueue(new ApiCallback<MarketListResponse>(this) {
            @Override
            public void onSuccess(Response<MarketListResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null || response.body().getData().getContent() == null) {
                        throw new MissingDataException(context, "Market list");
                    }
                    markets = response.body().getData().getContent();
                    updateAdapter();
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    @Override
    protected void onSearchQuery(String query) {
        this.query = query;
        updateAdapter();
    }

    @Override
    protected void hideFilterMenuItem(MenuItem searchMenuItem, MenuItem filterMenuItem) {
        filterMenuItem.setVisible(false);
    }

    @Override
    protected void updateAdapter() {
        shownMarkets.clear();
        for (MarketDTO market : markets) {
            if (ValidationUtils.isEmpty(query) || ValidationUtils.matchesSearch(market.getMarketName(), query)
                    || ValidationUtils.matchesSearch(market.getMarketCode(), query)) {
                shownMarkets.add(market);
            }
        }
        listView.setAdapter(new ArrayAdapter<MarketDTO>(this, R.layout.listitem_market, shownMarkets) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.listitem_market, parent, false);
                MarketDTO market = getItem(position);
                ((TextView) row.findViewById(R.id.tv_market_name)).setText(UiUtils.getDisplayText(getContext(), market.getMarketName()));
                ((TextView) row.findViewById(R.id.tv_market_code)).setText(UiUtils.getDisplayText(getContext(), market.getMarketCode()));
                ((TextView) row.findViewById(R.id.tv_market_level_name)).setText(market.getMarketLevel() == null ? ""
                        : UiUtils.getDisplayText(getContext(), market.getMarketLevel().getMarketLevelName()));
                return row;
            }
        });
        setVisible(emptyView, shownMarkets.isEmpty());
    }

    @Override
    protected void onListItemClick(int position) {
        Intent data = new Intent();
        data.putExtra(MARKET_DETAILS_KEY, shownMarkets.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
