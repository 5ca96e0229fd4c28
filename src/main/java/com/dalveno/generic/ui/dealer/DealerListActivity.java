package com.dalveno.generic.ui.dealer;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DealerListResponse;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import base.BaseListActivity;
import exception.MissingDataException;
import g2.DealerService;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import u9.ValidationUtils;
import utils.UiUtils;

/**
 * The active dealers, searchable by name, code or address. Opened with SELECT_ONLY, a tap on a
 * dealer returns it to the caller under DEALER_DETAILS_KEY.
 */
public class DealerListActivity extends BaseListActivity {

    public static final String SELECT_ONLY = "SELECT_ONLY";
    public static final String DEALER_DETAILS_KEY = "DEALER_DETAILS_KEY";

    private boolean selectOnly;
    private List<DealerDTO> dealers = new ArrayList<>();
    private final List<DealerDTO> shownDealers = new ArrayList<>();
    private String query;
    private TextView emptyView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_dealer_list);
    }

    @Override
    protected void readIntentExtras() {
        selectOnly = getIntent().getBooleanExtra(SELECT_ONLY, false);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        emptyView = findViewById(R.id.tv_dealer_list_empty);
    }

    @Override
    protected void loadData() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setActive(true);
        Call<DealerListResponse> call = ApiClientProvider.get(this).create(DealerService.class).getDealerList(criteria);
        showProgress();
        call.enqueue(new ApiCallback<DealerListResponse>(this) {
            @Override
            public void onSuccess(Response<DealerListResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null || response.body().getData().getContent() == null) {
                        throw new MissingDataException(context, "Dealer list");
                    }
                    dealers = response.body().getData().getContent();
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
        shownDealers.clear();
        for (DealerDTO dealer : dealers) {
            if (ValidationUtils.isEmpty(query) || ValidationUtils.matchesSearch(dealer.getName(), query)
                    || ValidationUtils.matchesSearch(dealer.getCode(), query)
                    || ValidationUtils.matchesSearch(dealer.getAddress(), query)) {
                shownDealers.add(dealer);
            }
        }
        listView.setAdapter(new ArrayAdapter<DealerDTO>(this, R.layout.listitem_dealer, shownDealers) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.listitem_dealer, parent, false);
                DealerDTO dealer = getItem(position);
                ((TextView) row.findViewById(R.id.tv_dealer_name)).setText(UiUtils.getDisplayText(getContext(), dealer.getName()));
                ((TextView) row.findViewById(R.id.tv_dealer_code)).setText(UiUtils.getDisplayText(getContext(), dealer.getCode()));
                ((TextView) row.findViewById(R.id.tv_dealer_address)).setText(UiUtils.getDisplayText(getContext(), dealer.getAddress()));
                return row;
            }
        });
        setVisible(emptyView, shownDealers.isEmpty());
    }

    @Override
    protected void onListItemClick(int position) {
        if (!selectOnly) return;
        Intent data = new Intent();
        data.putExtra(DEALER_DETAILS_KEY, shownDealers.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
