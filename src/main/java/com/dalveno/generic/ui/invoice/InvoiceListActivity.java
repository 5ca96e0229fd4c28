/*
 * Shows one of four kinds of invoice list, picked by the primary and forDealerOrder flags read
 * from the launching intent. readIntentExtras sets those flags and the type, initFilterDefaults
 * seeds a date range, and fetchData goes through fetchInvoices to one of two paths. Distributor
 * and customer invoices come from a REST call whose callback parses the body in handle*Response.
 * Dealer and retailer-to-dealer invoices come from request objects that report back through
 * onInvoiceListResult. Every successful path stores its list in the shared invoices field and
 * calls onInvoicesLoaded, which recomputes the count and total; the adapter, the summary screen
 * and the details screens read the same fields.
 */
package com.dalveno.generic.ui.invoice;

import exception.MissingDataException;

import base.BaseListActivity;

import adapters.InvoiceListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.dto.DealerInvoiceDTO;
import com.dalveno.generic.dto.DistributorInvoiceDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.RetailerToDealerInvoiceDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.CustomerInvoiceListResponse;
import com.dalveno.generic.response.CustomerInvoiceListResponseData;
import com.dalveno.generic.response.DealerInvoiceListResponseData;
import com.dalveno.generic.response.DistributorInvoiceListResponse;
import com.dalveno.generic.response.DistributorInvoiceListResponseData;
import com.dalveno.generic.response.RetailerToDealerInvoiceListResponseData;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import helper.PermissionChecker;
import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import api.CustomerInvoiceListRequest;
import api.DistributorInvoiceListRequest;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import enums.PermissionKey;
import n1.InvoiceStatus;

import model.MiddlewareMenuItem;

import q1.InvoiceFilter;

import f3.DealerInvoiceRequest;

import l5.RetailerToDealerInvoiceRequest;

import utils.PreferenceUtils;
import utils.UiUtils;
import u9.ValidationUtils;
import utils.AmountFormatter;
import utils.DateUtils;

/**
 * Activity which shows the list of Invoices - Implements {@link
 * ClaimResponseListener} to interact with {@link DealerInvoiceRequest}
 */
public class InvoiceListActivity extends BaseListActivity implements ClaimResponseListener {

    /**
     * Uses a wildcard type so that any of the four DTO lists can be assigned here. It is null
     * until the first load, and updateTotals counts null as zero invoices.
     */
    private List<? extends OrderBaseDTO> invoices;
    /**
     * Shared with the filter screen, the summary screen and both request objects. It stays null
     * until initFilterDefaults or restoreFilterState assigns it, and both fetch methods then send
     * empty search criteria.
     */
    private InvoiceFilter filterDetails;

    /**
     * Together with forDealerOrder this selects the data source, the details screen and the
     * adapter layout. If the intent has no extras, the initial values here stay in effect.
     */
    private boolean primary = Boolean.TRUE;
    private boolean forDealerOrder = Boolean.FALSE;
    /**
     * Read only by initFilterDefaults, which compares it against the waiting-for-delivery type.
     */
    private String invoiceType;

    private TextView countText;
    private TextView totalAmountText;
    private TextView viewSummaryText;

    /**
     * Recreated on every setupAdapter call. It is null before the first call, which is why
     * filterList checks it.
     */
    private InvoiceListAdapter adapter;

    /**
     * Builds details menu item and returns intent.
     *
     * @param baseDTO {@link OrderBaseDTO} object.
     * @return {@link Intent} object.
     */
    private Intent buildDetailsIntent(OrderBaseDTO baseDTO) {
        // Opens the details through HomeActivity rather than directly. The invoice id goes in
        // twice: once as a top-level extra, and once inside the nested bundle that the
        // MiddlewareMenuItem carries together with the destination id.
        Intent mainIntent = new Intent(getApplicationContext(), HomeActivity.class);
        Bundle intentBundle = new Bundle();
        mainIntent.putExtra("ORDER_DATA_KEY", baseDTO.getId());
        intentBundle.putLong("DETAILS_ID_KEY", baseDTO.getId());
        MiddlewareMenuItem middlewareMenu = new MiddlewareMenuItem(R.string.dashboard_order_details, R.drawable.ic_order
                , R.id.dest_rtm_invoice_details, intentBundle);
        Bundle bundle = new Bundle();
        // The flag and the serialized menu item go into one bundle and are added with putExtras,
        // so they reach HomeActivity together.
        bundle.putBoolean("AS_MIDDLEWARE", true);
        bundle.putSerializable("MIDDLEWARE_BUNDLE", middlewareMenu);
        mainIntent.putExtras(bundle);
        return mainIntent;
    }

    /**
     * Retrieves {@link CustomerInvoiceListResponse} object and processes.
     *
     * @param response containing {@link CustomerInvoiceListResponse} object.
     */
    private void handleCustomerInvoiceResponse(CustomerInvoiceListResponse response) {
        try {
            // validateResponse is inherited. Any exception it throws, like the
            // MissingDataExceptions below, ends in the catch and shows its message in an error
            // dialog.
            checkResponse(response);
            CustomerInvoiceListResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            List<CustomerInvoiceDTO> invoices = data.getContent();
            if (invoices == null) throw new MissingDataException("Customer Invoice List");
            // An empty list shows the no-data dialog but does not return. The empty list still
            // replaces the previous results, and the totals drop to zero.
            if (invoices.size() == 0) {
                showSuccessDialog(R.string.dialog_title_success, R.string.common_no_data);
            }
            // Replaces whatever list was loaded before, even if it held a different DTO type.
            this.invoices = invoices;
            onItemsLoaded();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Retrieves {@link DistributorInvoiceListResponse} object and processes.
     *
     * @param response containing {@link DistributorInvoiceListResponse} object.
     */
    private void handleDistributorInvoiceResponse(DistributorInvoiceListResponse response) {
        try {
            // Works the same way as the customer handler, with distributor DTOs. An empty list
            // shows the no-data dialog and still clears the earlier results.
            checkResponse(response);
            DistributorInvoiceListResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            List<DistributorInvoiceDTO> invoices = data.getContent();
            if (invoices == null) throw new MissingDataException("Distributor Invoice List");
            if (invoices.size() == 0) {
                showSuccessDialog(R.string.dialog_title_success, R.string.common_no_data);
            }
            this.invoices = invoices;
            onItemsLoaded();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Stores the loaded invoices and opens the invoice summary.
     */
    private void openInvoiceSummary() {
        // Passes the list to the summary screen as Gson JSON stored in preferences under
        // INVOICE_LIST, not as an intent extra. Each call overwrites the stored copy with the
        // current invoices.
        PreferenceUtils.putString(this, "INVOICE_LIST",
                new Gson().toJson(invoices));
        Intent intent = new Intent(this, InvoiceSummaryActivity.class);
        intent.putExtra("SUMMARY_TYPE", 1);
        intent.putExtra("IS_PRIMARY", primary);
        intent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
        intent.putExtra("FILTER", filterDetails);
        startActivity(intent);
    }

    /**
     * On View Summary Click current view.
     *
     * @param view current view.
     */
    private void onSummaryClick(View view) {
        // The clicked view is ignored; any click opens the summary of the invoices loaded right
        // now.
        openInvoiceSummary();
    }

    /**
     * Open invoice details, depending on primary setting and permissions.
     *
     * @param order {@link OrderBaseDTO} object for which details are to be shown.
     */
    private void openInvoiceDetails(OrderBaseDTO order) {
        Intent intent;
        // Primary orders always open InvoiceDetailsActivity. Secondary orders depend on
        // permissions: the no-discount view goes through HomeActivity, the old view goes to
        // InvoiceDetailsActivity, and with neither permission the click does nothing.
        if (primary) {
            intent = new Intent(this, InvoiceDetailsActivity.class);
        } else {
            if (PermissionChecker
                    .hasPermission(this, PermissionKey.SECONDARY_INVOICE_TP_NO_DISCOUNT_VIEW_INVOICE)) {
                // Only customer invoices go through the HomeActivity route. Any other order type
                // under this permission does nothing.
                if (order instanceof CustomerInvoiceDTO) {
                    Intent mainIntent = buildDetailsIntent((CustomerInvoiceDTO) order);
                    startActivityForResult(mainIntent, 102);
                }
                // Returns early so the extras below are not added and the second
                // startActivityForResult is not reached.
                return;
            } else if (PermissionChecker
                    .hasPermission(this, PermissionKey.SECONDARY_INVOICE_OLD_VIEW_INVOICE)) {
                intent = new Intent(this, InvoiceDetailsActivity.class);
            } else {
                return;
            }
        }
        // Both details routes use different request codes, 102 for HomeActivity and 1005 here, so
        // returned results can be told apart.
        intent.putExtra("IS_PRIMARY", primary);
        intent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
        intent.putExtra("INVOICE_DETAILS_KEY", order);
        startActivityForResult(intent, 1005);
    }

    /**
     * Updates count of orders and total amount. It also sets the same fields of current view.
     */
    private void updateTotals() {
        // The count includes null entries, but the sum skips null orders and null totals. For
        // example, totals of 100.0, null and 250.5 give a count of 3 and an amount of 350.5.
        int count = 0;
        double amount = 0.0;
        if (invoices != null) {
            count = invoices.size();
            for (OrderBaseDTO order : invoices) {
                if (order == null) continue;
                Double totalAmount = order.getTotalAmount();
                if (totalAmount == null) continue;
                amount += totalAmount;
            }
        }
        countText.setText(UiUtils.formatCount(this, count));
        String totalAmountStr = String.format(getString(R.string.common_double_tv),
                amount);
        totalAmountText.setText(totalAmountStr);
    }

    /**
     * Fetches secondary invoices by filter details.
     */
    private void fetchCustomerInvoices() {
        Retrofit client = ApiClientProvider.get(this);
        // Sends the date range always, and market, distributor and customer only when they are
        // set. The market id is sent as a one-element list. Unlike the distributor fetch, no
        // invoice status is sent.
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        if (filterDetails != null) {
            searchCriteria.setFromDate(DateUtils.formatApiDate(filterDetails.getFromDate()));
            searchCriteria.setToDate(DateUtils.formatApiDate(filterDetails.getToDate()));
            if (filterDetails.getMarket() != null) {
                searchCriteria.setMarketIdList(Collections.singletonList(filterDetails.getMarket().getId()));
            }
            if (filterDetails.getDistributor() != null) {
                searchCriteria.setDistributorId(filterDetails.getDistributor().getId());
            }
            if (filterDetails.getCustomer() != null) {
                searchCriteria.setCustomerId(filterDetails.getCustomer().getId());
            }
        }
        Call<CustomerInvoiceListResponse> callInvoiceList =
                client.create(CustomerInvoiceListRequest.class).getInvoiceList(searchCriteria);
        // Shown before enqueue. Both callbacks hide it first, so it closes on every outcome.
        showProgress();
        callInvoiceList.enqueue(new Callback<CustomerInvoiceListResponse>() {
            @Override
            public void onResponse(Call<CustomerInvoiceListResponse> call,
                    Response<CustomerInvoiceListResponse> response) {
                hideProgress();
                try {
                    // On a 401 the token is refreshed and the user is told, but the list is not
                    // fetched again; the user has to retry.
                    if (response.code() == 401) {
                        TokenHelper.refreshToken(InvoiceListActivity.this.context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (response.isSuccessful() || response.body() != null) {
                        handleCustomerInvoiceResponse(response.body());
                    } else {
                        // The error body is parsed with Jackson into the same response type, so a
                        // server error payload goes through handleCustomerInvoiceResponse and its
                        // validation. If parsing throws, the exception is printed and shown in an
                        // error dialog.
                        String rawResponse = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        CustomerInvoiceListResponse invoiceListResponse =
                                objectMapper.readValue(rawResponse,
                                        CustomerInvoiceListResponse.class);
                        handleCustomerInvoiceResponse(invoiceListResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<CustomerInvoiceListResponse> call, Throwable t) {
                hideProgress();
                // Network failures show a generic error dialog and leave the current invoices as
                // they were.
                UiUtils.showDialog(InvoiceListActivity.this, R.string.dialog_title_error,
                        R.string.common_network_error_message);
            }
        });
    }

    /**
     * Requests dealer invoices for the current filter.
     */
    private void showDealerReportDialog() {
        // The activity is passed both as the context and as the ClaimResponseListener. The result
        // comes back through onInvoiceListResult, matched by DealerInvoiceRequest.REQUEST_KEY.
        DealerInvoiceRequest request = new DealerInvoiceRequest(this, this);
        request.setFilter(filterDetails);
        request.execute();
    }

    /**
     * Fetches primary invoices by filter details, including the invoice status filter.
     */
    private void fetchDistributorInvoices() {
        Retrofit client = ApiClientProvider.get(this);
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        if (filterDetails != null) {
            // Unlike the customer fetch, this also sends the invoice status. initFilterDefaults
            // sets it to CREATED_AND_PARTIALLY_DELIVERED for the waiting-for-delivery type and to
            // null otherwise.
            searchCriteria.setInvoiceStatusFilter(filterDetails.getInvoiceStatus());
            searchCriteria.setFromDate(DateUtils.formatApiDate(filterDetails.getFromDate()));
            searchCriteria.setToDate(DateUtils.formatApiDate(filterDetails.getToDate()));
            if (filterDetails.getMarket() != null) {
                searchCriteria.setMarketIdList(Collections.singletonList(filterDetails.getMarket().getId()));
            }
            if (filterDetails.getDistributor() != null) {
                searchCriteria.setDistributorId(filterDetails.getDistributor().getId());
            }
            if (filterDetails.getCustomer() != null) {
                searchCriteria.setCustomerId(filterDetails.getCustomer().getId());
            }
        }
        // Follows the same callback handling as fetchCustomerInvoices: a 401 refreshes the token,
        // an error body is parsed with Jackson, and exceptions are printed and shown in a dialog.
        Call<DistributorInvoiceListResponse> callInvoiceList =
                client.create(DistributorInvoiceListRequest.class).getInvoiceList(searchCriteria);
        showProgress();
        callInvoiceList.enqueue(new Callback<DistributorInvoiceListResponse>() {
            @Override
            public void onResponse(Call<DistributorInvoiceListResponse> call,
                    Response<DistributorInvoiceListResponse> response) {
                hideProgress();
                try {
                    if (response.code() == 401) {
                        TokenHelper.refreshToken(InvoiceListActivity.this.context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (response.isSuccessful() || response.body() != null) {
                        handleDistributorInvoiceResponse(response.body());
                    } else {
                        String rawResponse = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        DistributorInvoiceListResponse orderListResponse =
                                objectMapper.readValue(rawResponse,
                                        DistributorInvoiceListResponse.class);
                        handleDistributorInvoiceResponse(orderListResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<DistributorInvoiceListResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(InvoiceListActivity.this, R.string.dialog_title_error,
                        R.string.common_network_error_message);
            }
        });
    }

    /**
     * Fetches orders depending on primary and dealer order setting.
     */
    private void fetchInvoices() {
        // Routing: dealer and primary goes to the dealer request, dealer and secondary to the
        // retailer-to-dealer request, primary alone to the distributor REST call, and secondary
        // alone to the customer REST call.
        if (forDealerOrder) {
            if (primary) {
                showDealerReportDialog();
            } else {
                showRetailerToDealerReportDialog();
            }
        } else {
            if (primary) {
                fetchDistributorInvoices();
            } else {
                fetchCustomerInvoices();
            }
        }
    }

    /**
     * Requests retailer to dealer invoices for the current filter.
     */
    private void showRetailerToDealerReportDialog() {
        // Also passes the activity as both context and listener. The result is matched by
        // RetailerToDealerInvoiceRequest.REQUEST_KEY in onInvoiceListResult.
        RetailerToDealerInvoiceRequest request = new RetailerToDealerInvoiceRequest(this, this);
        request.setFilter(filterDetails);
        request.execute();
    }

    /**
     * Sets the current content view.
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_invoice_list);
    }

    /**
     * Open details of current invoice.
     *
     * @param position position of current list item.
     */
    @Override
    protected void onListItemClick(int position) {
        // The item is read from the adapter, not from the invoices field, so the position refers
        // to the rows the adapter currently shows.
        OrderBaseDTO order = adapter.getItem(position);
        openInvoiceDetails(order);
    }

    /**
     * Filter current invoice list.
     *
     * @param queryText query text to filter.
     */
    @Override
    protected void onSearchQuery(String queryText) {
        if (adapter != null) {
            // Only changes what the adapter shows. The invoices field, and so the count and total,
            // stay unchanged.
            adapter.getFilter().filter(queryText);
        }
    }

    /**
     * Sets up adapter for current invoice list.
     */
    @Override
    protected void updateAdapter() {
        adapter = new InvoiceListAdapter(this, primary, forDealerOrder, invoices);
        listView.setAdapter(adapter);
    }

    @Override
    protected void hideFilterMenuItem(MenuItem menu, MenuItem filter) {
        if (filter != null) {
            // The filter item is always shown when present; the other menu item is not touched.
            filter.setVisible(true);
        }
    }

    /**
     * Opens filter activity.
     */
    @Override
    protected void openFilter() {
        // Sends the current flags and filter so the filter screen can show matching fields. Its
        // result comes back under request code 1001.
        Intent intent = new Intent(this, InvoiceListFilterActivity.class);
        intent.putExtra("IS_PRIMARY", primary);
        intent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
        intent.putExtra("FILTER_DETAILS", filterDetails);
        startActivityForResult(intent, 1001);
    }

    /**
     * Restore previous state of current view.
     *
     * @param bundle extras containing filter details from previous state.
     */
    @Override
    protected void onFilterResult(Bundle bundle) {
        // A null bundle leaves the filter unchanged and starts no fetch.
        if (bundle != null) {
            filterDetails = (InvoiceFilter) bundle.getSerializable("FILTER_DETAILS");
            if (filterDetails == null) {
                // If the bundle has no filter, a blank InvoiceFilter replaces the defaults from
                // initFilterDefaults before the data is fetched again.
                filterDetails = new InvoiceFilter();
            }
            loadData();
        }
    }

    /**
     * Reads extras from current intent.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            // The defaults match the field initializers, so a missing key behaves like having no
            // extras at all.
            primary = extraBundle.getBoolean("IS_PRIMARY", true);
            forDealerOrder = extraBundle.getBoolean("FOR_DEALER_ORDER", false);
            invoiceType = extraBundle.getString("TYPE");
        }
    }

    /**
     * Binds listeners.
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Relies on bindViews having already assigned viewSummaryText; otherwise this call fails
        // on a null view.
        viewSummaryText.setOnClickListener(this::onSummaryClick);
    }

    /**
     * Fetch invoice list. For more details please check {@link InvoiceListActivity#fetchInvoices}.
     */
    @Override
    protected void loadData() {
        // Runs the base class work first, then routes through fetchInvoices.
        super.loadData();
        fetchInvoices();
    }

    @Override
    public void onResult(ApiResult apiResult) {
        // Null results are ignored, as are results whose key matches neither request.
        if (apiResult == null) return;
        try {
            if (ValidationUtils.isEqual(apiResult.getKey(), DealerInvoiceRequest.REQUEST_KEY)) {
                // An ApiError becomes a bare exception that is only printed; the request has
                // already shown its error dialog, and the current list stays as it was.
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // The cast depends on the request key matching the data type. A mismatch throws
                // ClassCastException, which the catch below also handles by printing it.
                DealerInvoiceListResponseData response = (DealerInvoiceListResponseData)
                        apiResult.getData();
                if (response == null) throw new MissingDataException("Data");
                List<DealerInvoiceDTO> invoices = response.getContent();
                if (invoices == null) throw new MissingDataException("Dealer Invoice List");
                // As in the REST handlers, an empty list shows the no-data dialog but still
                // replaces the stored list and resets the totals.
                if (invoices.size() == 0) {
                    showSuccessDialog(R.string.dialog_title_success, R.string.common_no_data);
                }
                this.invoices = invoices;
                onItemsLoaded();
            } else if (ValidationUtils.isEqual(apiResult.getKey(), RetailerToDealerInvoiceRequest.REQUEST_KEY)) {
                // Handled the same way as the dealer branch, with retailer-to-dealer response
                // data.
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                }
                RetailerToDealerInvoiceListResponseData response =
                        (RetailerToDealerInvoiceListResponseData) apiResult.getData();
                if (response == null) throw new MissingDataException("Data");
                List<RetailerToDealerInvoiceDTO> invoices = response.getContent();
                if (invoices == null) throw new MissingDataException("Retailer To Dealer Invoice " + "List");
                if (invoices.size() == 0) {
                    showSuccessDialog(R.string.dialog_title_success, R.string.common_no_data);
                }
                this.invoices = invoices;
                onItemsLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes filter defaults: the last 14 days, or the last 7 days of created and partially
     * delivered invoices when waiting for delivery.
     */
    @Override
    protected void createHelpers() {
        super.createHelpers();
        if (filterDetails == null) {
            filterDetails = new InvoiceFilter();
        }
        // Example: when invoiceType matches INVOICE_WAITING_FOR_DELIVERY, the from date is now
        // minus 7 days and the status is set. Otherwise the from date is now minus 14 days and the
        // status is null.
        int initialFromDateBackDay = -14;
        String status = null;
        if (ValidationUtils.isEqual(invoiceType, "INVOICE_WAITING_FOR_DELIVERY")) {
            initialFromDateBackDay = -7;
            status = InvoiceStatus.CREATED_AND_PARTIALLY_DELIVERED.name();
        }
        // Always overwrites the status, so a null here also clears any status set on an existing
        // filter.
        filterDetails.setInvoiceStatus(status);
        Calendar calToDate = Calendar.getInstance();
        // Calendar.add handles month and year rollover, and the time of day stays at the current
        // time.
        calToDate.add(Calendar.DATE, initialFromDateBackDay);
        filterDetails.setFromDate(calToDate);
        // Uses a new instance so that the from and to dates are separate objects. Reusing
        // calToDate would leave both fields pointing to one calendar.
        calToDate = Calendar.getInstance();
        filterDetails.setToDate(calToDate);
    }

    /**
     * Binds view.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        countText = findViewById(R.id.tv_count);
        totalAmountText = findViewById(R.id.tv_total_amount);
        viewSummaryText = findViewById(R.id.tv_view_summary);
    }

    /**
     * Updates totals of the loaded invoices.
     */
    @Override
    protected void onItemsLoaded() {
        // Runs the base class hook first, then refreshes the count and total from the new
        // invoices.
        super.onItemsLoaded();
        updateTotals();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the base class setup.
        super.onCreate(savedInstanceState);
    }
}
