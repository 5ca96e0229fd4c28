/*
 * Loads customers page by page through CustomerListRequest, and each page's result comes back to
 * onResult because the activity is the request's listener. Every page is written into
 * CustomerRepository and appended to customers before the next page is asked for. The progress
 * indicator hides on the last page or on an error, and only the last page triggers updateAdapter.
 * updateAdapter rebuilds shown from customers by the current query. A filter returned by the
 * filter screen replaces the current one and reloads from the start.
 */
package com.dalveno.generic.ui.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.response.CustomerListResponseData;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BaseListActivity;
import converter.CustomerConverter;
import database.CustomerRepository;
import enums.ApprovalStatusFilter;
import filters.CustomerFilter;
import request.CustomerListRequest;
import u9.ValidationUtils;

/**
 * The approved customers, searchable and filtered by market, distributor and has-asset
 * (CustomerListFilterActivity). Opened with SELECT_ONLY, a tap returns the customer under
 * CUSTOMER_DETAILS_KEY; otherwise it opens the customer's details. What it loads is also kept in
 * the local CustomerRepository.
 */
public class CustomerListActivity extends BaseListActivity implements ClaimResponseListener {

    /**
     * Request code that ties the filter screen's answer to onActivityResult; results under any
     * other code are passed to the superclass and otherwise ignored.
     */
    private static final int REQUEST_FILTER = 1001;

    private boolean selectOnly;
    /**
     * Replaced as a whole, never edited in place, when the filter screen returns. Its market,
     * distributor and has-asset values feed each new request.
     */
    private CustomerFilter filter = new CustomerFilter();
    private CustomerListRequest request;
    /**
     * Every customer loaded so far in the current load, across all pages. It is cleared at the
     * start of loadData so a reload doesn't duplicate rows.
     */
    private final List<CustomerDTO> customers = new ArrayList<>();
    /**
     * The customers that match query, kept in their loaded order. List positions index into this
     * list, so onListItemClick must read from it.
     */
    private final List<CustomerDTO> shown = new ArrayList<>();
    /**
     * Trimmed search text; an empty value shows every customer.
     */
    private String query = "";
    private TextView emptyText;
    private ArrayAdapter<CustomerDTO> adapter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_customer_list);
    }

    @Override
    protected void readIntentExtras() {
        selectOnly = getIntent().getBooleanExtra("SELECT_ONLY", false);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        emptyText = findViewById(R.id.tv_empty);
    }

    @Override
    protected void loadData() {
        customers.clear();
        // A new request for each load, so paging starts over. The activity is both context and
        // listener, so results arrive in onResult.
        request = new CustomerListRequest(this, this);
        request.setApprovalStatus(ApprovalStatusFilter.APPROVED.getName());
        request.setMarketId(filter.getMarket() != null ? filter.getMarket().getId() : null);
        request.setDistributorId(filter.getDistributor() != null ? filter.getDistributor().getId() : null);
        request.setHasAsset(filter.getHasAsset());
        // The page starts at -1 and is advanced with nextPage before the first execute, the same
        // step onResult takes before each later page.
        request.setPage(-1);
        request.setPageSize(100);
        request.nextPage();
        request.execute();
        showProgress();
    }

    @Override
    public void onResult(ApiResult result) {
        // Results for any other request sharing this listener are ignored.
        if (!ValidationUtils.isEqual(result.getKey(), CustomerListRequest.REQUEST_KEY)) return;
        if (result.getData() instanceof ApiError) {
            hideProgress();
            showErrorDialog(R.string.dialog_title_error, R.string.customer_list_load_failed);
            return;
        }
        CustomerListResponseData data = (CustomerListResponseData) result.getData();
        List<CustomerDTO> page = CustomerConverter.convert(data.getContent());
        // Each converted customer is written to the local repository before it is kept in memory.
        CustomerRepository repository = new CustomerRepository(this);
        for (CustomerDTO customer : page) repository.update(customer);
        customers.addAll(page);
        // Another page is fetched while the reported number is below the total page count. With
        // totalPages 3, a number of 2 fetches again and 3 stops. A response with no page block
        // ends the load after this page.
        if (data.getPage() != null && data.getPage().getNumber() < data.getPage().getTotalPages()) {
            request.nextPage();
            request.execute();
            return;
        }
        hideProgress();
        updateAdapter();
    }

    @Override
    protected void updateAdapter() {
        shown.clear();
        // Lower-casing both sides with Locale.ROOT keeps matching independent of the device
        // language.
        String text = query.toLowerCase(Locale.ROOT);
        for (CustomerDTO customer : customers) {
            // Matches when the name, code or mobile contains the text anywhere; a null field never
            // matches. For example, query "ab" matches code "XAB1" because "xab1" contains "ab".
            if (text.isEmpty() || contains(customer.getCustomerName(), text) || contains(customer.getCustomerCode(), text)
                    || contains(customer.getMobile(), text)) {
                shown.add(customer);
            }
        }
        // A new adapter is built over shown on every call. Recycled row views are reused and
        // refilled through CustomerListAdapter.bind.
        adapter = new ArrayAdapter<CustomerDTO>(this, R.layout.item_customer, shown) {
            @NonNull
            @Override
            public View getView(int position, View view, @NonNull ViewGroup parent) {
                if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.item_customer, parent, false);
                CustomerListAdapter.bind(view, getItem(position));
                return view;
            }
        };
        listView.setAdapter(adapter);
        setVisible(emptyText, shown.isEmpty());
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    @Override
    protected void onSearchQuery(String query) {
        // Null is treated like an empty query, so clearing the search shows every customer again.
        this.query = query == null ? "" : query.trim();
        updateAdapter();
    }

    @Override
    protected void onListItemClick(int position) {
        // The position refers to the filtered rows, so the customer comes from shown, not from
        // customers.
        CustomerDTO customer = shown.get(position);
        // In pick mode the customer goes back to the caller and this screen closes. Otherwise the
        // details screen opens and this one stays.
        if (selectOnly) {
            Intent data = new Intent();
            data.putExtra("CUSTOMER_DETAILS_KEY", customer);
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        Intent intent = new Intent(this, CustomerDetailsActivity.class);
        intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
        startActivity(intent);
    }

    @Override
    protected void openFilter() {
        Intent intent = new Intent(this, CustomerListFilterActivity.class);
        // The current filter is passed in so the filter screen starts from it, and the chosen
        // filter comes back under the same key.
        intent.putExtra("FILTER_DETAILS", filter);
        startActivityForResult(intent, REQUEST_FILTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling, a missing result intent or a null filter leaves the current filter and list
        // untouched.
        if (requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK && data != null) {
            CustomerFilter picked = (CustomerFilter) data.getSerializableExtra("FILTER_DETAILS");
            if (picked != null) {
                filter = picked;
                loadData();
            }
        }
    }

    @Override
    protected void hideFilterMenuItem(MenuItem searchMenuItem, MenuItem filterMenuItem) {
        // Only the filter item is made visible here; the search item is left as the base class set
        // it.
        filterMenuItem.setVisible(true);
    }
}
