/*
 * Lists payments in one of three modes, chosen from intent extras: dealer-order, primary
 * (distributor) or secondary (customer). readIntentExtras sets the mode flags and any preselected
 * dealer, distributor or customer. loadPreferences decides auto-forwarding from those flags, and
 * createHelpers fills in the default approval status and date range. loadPayments then sends the
 * request to the matching source. Distributor and customer payments are fetched with Retrofit.
 * Dealer payments come back asynchronously through PaymentFilterDialog into onResult. Every path
 * stores its results in the shared paymentList and statResponse, and then redraws the stats header
 * and rebuilds the list adapter. The filter screen and the details screen return through
 * onActivityResult, which can trigger a reload.
 */
package com.dalveno.generic.ui.payment;

import exception.MissingDataException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerPaymentDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerPaymentDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorPaymentDTO;
import com.dalveno.generic.dto.PaymentDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseListStatResponseData;
import com.dalveno.generic.response.CustomerPaymentListResponse;
import com.dalveno.generic.response.CustomerPaymentListResponseData;
import com.dalveno.generic.response.DealerPaymentListResponseData;
import com.dalveno.generic.response.DistributorPaymentListResponse;
import com.dalveno.generic.response.DistributorPaymentListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApiClientProvider;
import helper.ApproveDailyHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import api.CustomerPaymentApi;
import api.DistributorPaymentApi;

import manager.PaymentFilterDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import enums.ApprovalStatusFilter;
import enums.ConfigKey;

import adapter.PaymentListAdapter;

import model.PaymentFilter;

import utils.AmountFormatter;
import utils.DateUtils;
import utils.StringUtils;
import utils.UiUtils;

public class PaymentListActivity extends BaseActivity implements ClaimResponseListener {

  /**
   * Holds customer, distributor or dealer payment DTOs, depending on which mode last loaded data.
   */
  private List<? extends PaymentDTO> paymentList;
  private PaymentFilter paymentFilter;
  private TextView countView;
  private TextView totalAmountView;
  private LinearLayout syncedLayout;
  private TextView syncedCountView;
  private LinearLayout notSyncedLayout;
  private TextView notSyncedCountView;
  private ListView listView;
  private PaymentListAdapter paymentAdapter;
  /**
   * The shared stats source: whichever response was loaded last, from any of the three modes.
   */
  private BaseListStatResponseData statResponse;
  private boolean isPrimary;
  private boolean forDealerOrder;
  private String paymentType;
  /**
   * True only outside dealer-order mode, and only when the matching auto-forward config key is
   * enabled. It makes the pending view filter on FORWARDED instead of PENDING.
   */
  private boolean autoForward = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  private void styleSearchView(@NonNull SearchView searchView) {
    // Looks up SearchView's own child views by id and recolors the search icon, the query text and
    // its hint, and the close icon to black.
    ImageView icon = searchView.findViewById(R.id.search_button);
    icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_black));
    EditText searchEditText = searchView.findViewById(R.id.search_src_text);
    searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.colorBlack));
    searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
    ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
    closeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.filter_and_search_menu, menu);
    MenuItem item = menu.findItem(R.id.action_search);
    SearchView searchView = (SearchView) item.getActionView();
    styleSearchView(searchView);
    searchView.setOnQueryTextListener(
        new SearchView.OnQueryTextListener() {
          @Override
          public boolean onQueryTextSubmit(String s) {
            // A query typed before the first load finishes is ignored because there is no adapter
            // yet. Filtering happens on submit, or when the box is cleared, and returning false leaves
            // SearchView's default submit handling in place.
            if (paymentAdapter != null) {
              paymentAdapter.getFilter().filter(s);
            }
            return false;
          }

          @Override
          public boolean onQueryTextChange(String s) {
            // Typing does not filter live; only clearing the box resets the adapter to the
            // unfiltered list.
            if (paymentAdapter != null && (s == null || s.isEmpty())) {
              paymentAdapter.getFilter().filter("");
            }
            return false;
          }
        });
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == R.id.action_filter) {
      openFilter();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  private void handleCustomerPayments(@NonNull CustomerPaymentListResponse response) {
    try {
      // Any exception from checkResponse, or a MissingDataException thrown below, goes to the
      // catch and is shown as its message in an error dialog.
      checkResponse(response);
      CustomerPaymentListResponseData paymentListResponseData = response.getData();
      if (paymentListResponseData == null) {
        throw new MissingDataException("Data");
      }
      // Stats are updated before the content is checked, so a response with data but no list still
      // refreshes the header before the error dialog appears.
      statResponse = paymentListResponseData;
      updateStats();
      List<CustomerPaymentDTO> payments = paymentListResponseData.getContent();
      if (payments == null) {
        throw new MissingDataException("List");
      }
      // An empty list shows a notice but is still assigned and shown, which clears any earlier
      // rows.
      if (payments.size() == 0) {
        showSuccessDialog(R.string.dialog_title_success, R.string.common_no_data);
      }
      paymentList = payments;
      updateList();
    } catch (Exception ex) {
      showErrorDialog(R.string.dialog_title_error, ex.getMessage());
    }
  }

  private void handleDistributorPayments(@NonNull DistributorPaymentListResponse response) {
    try {
      checkResponse(response);
      DistributorPaymentListResponseData paymentListResponseData = response.getData();
      if (paymentListResponseData == null) {
        throw new MissingDataException("Data");
      }
      statResponse = paymentListResponseData;
      updateStats();
      List<DistributorPaymentDTO> payments = paymentListResponseData.getContent();
      if (payments == null) {
        throw new MissingDataException("List");
      }
      if (payments.size() == 0) {
        showSuccessDialog(R.string.dialog_title_success, R.string.common_no_data);
      }
      paymentList = payments;
      updateList();
    } catch (Exception ex) {
      showErrorDialog(R.string.dialog_title_error, ex.getMessage());
    }
  }

  private void openFilter() {
    Intent intent = new Intent(this, PaymentListFilterActivity.class);
    if (paymentFilter == null) {
      paymentFilter = new PaymentFilter();
    }
    // The current mode is copied into the filter so the filter screen knows which kind of payment
    // it is narrowing. The screen's answer comes back under request code 1001.
    paymentFilter.setPrimary(isPrimary);
    paymentFilter.setForDealerOrder(forDealerOrder);
    intent.putExtra("FILTER_DETAILS", paymentFilter);
    startActivityForResult(intent, 1001);
  }

  private void openDetails(int position) {
    Intent intent = new Intent(this, PaymentDetailsActivity.class);
    intent.putExtra("IS_PRIMARY", isPrimary);
    intent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
    // The item comes from the adapter currently set on the list view.
    intent.putExtra("PAYMENT_DETAILS_KEY", paymentAdapter.getItem(position));
    startActivityForResult(intent, 1023);
  }

  private void updateList() {
    // A new adapter is built each time instead of updating the old one, so any active search
    // filter is dropped after a reload.
    paymentAdapter = new PaymentListAdapter(this, paymentList);
    listView.setAdapter(paymentAdapter);
  }

  private void updateStats() {
    try {
      // Runs before any data arrives with a null statResponse, and leaves the views untouched in
      // that case.
      if (statResponse != null) {
        countView.setText(UiUtils.formatNumber(this, statResponse.getTotalElements()));
        totalAmountView.setText(
            String.format(
                AmountFormatter.format(statResponse.getTotalAmount()),
                R.string.common_double_tv));
        // A null count hides its whole row rather than showing zero; a count of 0 still shows the
        // row.
        if (statResponse.getSyncedCount() == null) {
          syncedLayout.setVisibility(View.GONE);
        } else {
          syncedLayout.setVisibility(View.VISIBLE);
          syncedCountView.setText(UiUtils.formatNumber(this, statResponse.getSyncedCount()));
        }
        if (statResponse.getNotSyncedCount() == null) {
          notSyncedLayout.setVisibility(View.GONE);
        } else {
          notSyncedLayout.setVisibility(View.VISIBLE);
          notSyncedCountView.setText(UiUtils.formatNumber(this, statResponse.getNotSyncedCount()));
        }
      }
    } catch (Exception ex) {
      // A failure here is only logged, so a bad stats value never blocks the list from loading.
      ex.printStackTrace();
    }
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      if (paymentFilter == null) {
        paymentFilter = new PaymentFilter();
      }
      // When the extra is missing, the mode defaults to primary and not dealer-order, which means
      // distributor payments.
      isPrimary = bundle.getBoolean("IS_PRIMARY", true);
      forDealerOrder = bundle.getBoolean("FOR_DEALER_ORDER", false);
      paymentFilter.setPrimary(isPrimary);
      paymentType = bundle.getString("PAYMENT_TYPE");
      // A preselected entity is read only when PAYMENT_TYPE matches the current mode. For example,
      // dealer-order mode with PAYMENT_HISTORY_FROM_DEALER sets the dealer, while the same type in
      // primary mode sets nothing.
      if (forDealerOrder) {
        if (StringUtils.isEqual(paymentType, "PAYMENT_HISTORY_FROM_DEALER")) {
          DealerDTO dealerDTO = (DealerDTO) bundle.getSerializable("DEALER_DETAILS_KEY");
          paymentFilter.setDealer(dealerDTO);
        }
      } else {
        if (isPrimary) {
          if (StringUtils.isEqual(paymentType, "PAYMENT_HISTORY_FROM_DISTRIBUTOR")) {
            DistributorDTO distributor =
                (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
            paymentFilter.setDistributor(distributor);
          }
        } else {
          if (StringUtils.isEqual(paymentType, "PAYMENT_HISTORY_FROM_CUSTOMER")) {
            CustomerDTO customerDTO =
                (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
            paymentFilter.setCustomer(customerDTO);
          }
        }
      }
    }
  }

  private void loadCustomerPayments() {
    Retrofit apiClient = ApiClientProvider.get(this);
    CustomerPaymentApi customerPaymentApi = apiClient.create(CustomerPaymentApi.class);
    SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
    // Only the filter fields that are set are copied. Customer id is sent here but not in
    // loadDistributorPayments, and a market becomes a one-element id list.
    if (paymentFilter != null) {
      if (paymentFilter.getDistributor() != null) {
        searchCriteria.setDistributorId(paymentFilter.getDistributor().getId());
      }
      if (paymentFilter.getCustomer() != null) {
        searchCriteria.setCustomerId(paymentFilter.getCustomer().getId());
      }
      searchCriteria.setApproveFilter(paymentFilter.getApproveFilter());
      String fromDateStr = DateUtils.formatDate(paymentFilter.getFromDate());
      String toDateStr = DateUtils.formatDate(paymentFilter.getToDate());
      searchCriteria.setFromDate(fromDateStr);
      searchCriteria.setToDate(toDateStr);
      if (paymentFilter.getMarket() != null) {
        searchCriteria.setMarketIdList(Collections.singletonList(paymentFilter.getMarket().getId()));
      }
    }
    Call<CustomerPaymentListResponse> call = customerPaymentApi.getPayments(searchCriteria);
    // Progress is shown before the call is queued and is hidden first in both callbacks, so every
    // outcome dismisses it.
    showProgress();
    call.enqueue(
        new Callback<CustomerPaymentListResponse>() {
          @Override
          public void onResponse(
              Call<CustomerPaymentListResponse> call,
              Response<CustomerPaymentListResponse> response) {
            hideProgress();
            try {
              // A 401 triggers a token refresh and a notice only; the request is not retried, so
              // the user must reload.
              if (response.code() == 401) {
                TokenHelper.refreshToken(context);
                showSuccessDialog(
                    R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } else {
                // A body is handled whenever the call succeeded or a body was returned. Otherwise
                // the error body is read as JSON into the same response type, so checkResponse can
                // report the server's error through the normal path.
                if (response.isSuccessful() || response.body() != null) {
                  handleCustomerPayments(response.body());
                } else {
                  // parse the error body into the same response type
                  String errorResponseBody = response.errorBody().string();
                  ObjectMapper mapper = new ObjectMapper();
                  CustomerPaymentListResponse responseBody =
                      mapper.readValue(errorResponseBody, CustomerPaymentListResponse.class);
                  handleCustomerPayments(responseBody);
                }
              }
            } catch (Exception ex) {
              // Failures here, such as an unreadable error body, are logged and shown in an error
              // dialog. Progress has already been hidden.
              ex.printStackTrace();
              showErrorDialog(R.string.dialog_title_error, ex.getMessage());
            }
          }

          @Override
          public void onFailure(Call<CustomerPaymentListResponse> call, Throwable t) {
            hideProgress();
            UiUtils.showDialog(
                PaymentListActivity.this,
                R.string.dialog_title_error,
                R.string.common_network_error_message);
          }
        });
  }

  private void loadDealerPayments() {
    // Dealer payments are not requested here. The dialog receives the current filter and this
    // activity as listener, and the results arrive later in onResult under DEALER_PAYMENT_COMMAND.
    PaymentFilterDialog dialog = new PaymentFilterDialog(this, this);
    dialog.setFilter(paymentFilter);
    dialog.show();
  }

  private void loadDistributorPayments() {
    Retrofit apiClient = ApiClientProvider.get(this);
    DistributorPaymentApi distributorPaymentApi = apiClient.create(DistributorPaymentApi.class);
    SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
    if (paymentFilter != null) {
      if (paymentFilter.getDistributor() != null) {
        searchCriteria.setDistributorId(paymentFilter.getDistributor().getId());
      }
      searchCriteria.setApproveFilter(paymentFilter.getApproveFilter());
      String fromDateStr = DateUtils.formatDate(paymentFilter.getFromDate());
      String toDateStr = DateUtils.formatDate(paymentFilter.getToDate());
      searchCriteria.setFromDate(fromDateStr);
      searchCriteria.setToDate(toDateStr);
      if (paymentFilter.getMarket() != null) {
        searchCriteria.setMarketIdList(Collections.singletonList(paymentFilter.getMarket().getId()));
      }
    }
    Call<DistributorPaymentListResponse> call = distributorPaymentApi.getPayments(searchCriteria);
    showProgress();
    call.enqueue(
        new Callback<DistributorPaymentListResponse>() {
          @Override
          public void onResponse(
              Call<DistributorPaymentListResponse> call,
              Response<DistributorPaymentListResponse> response) {
            hideProgress();
            try {
              // Same 401 handling as the customer call: a refresh and a notice, with no retry.
              if (response.code() == 401) {
                TokenHelper.refreshToken(context);
                showSuccessDialog(
                    R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } else {
                if (response.isSuccessful() || response.body() != null) {
                  handleDistributorPayments(response.body());
                } else {
                  // parse the error body into the same response type
                  String errorResponseBody = response.errorBody().string();
                  ObjectMapper mapper = new ObjectMapper();
                  DistributorPaymentListResponse responseBody =
                      mapper.readValue(errorResponseBody, DistributorPaymentListResponse.class);
                  handleDistributorPayments(responseBody);
                }
              }
            } catch (Exception ex) {
              ex.printStackTrace();
              showErrorDialog(R.string.dialog_title_error, ex.getMessage());
            }
          }

          @Override
          public void onFailure(Call<DistributorPaymentListResponse> call, Throwable t) {
            hideProgress();
            UiUtils.showDialog(
                PaymentListActivity.this,
                R.string.dialog_title_error,
                R.string.common_network_error_message);
          }
        });
  }

  private void loadPayments() {
    // Dealer-order mode wins over isPrimary, so a dealer-order screen never loads distributor
    // payments, even when isPrimary is true.
    if (forDealerOrder) {
      loadDealerPayments();
    } else if (isPrimary) {
      loadDistributorPayments();
    } else {
      loadCustomerPayments();
    }
  }

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_payment_list);
  }

  @Override
  protected void bindListeners() {
    super.bindListeners();
    listView.setOnItemClickListener(
        (adapterView, view, i, l) -> openDetails(i)
    );
  }

  @Override
  protected void loadPreferences() {
    super.loadPreferences();
    // This needs readIntentExtras to have run first, because it reads forDealerOrder and
    // isPrimary. For example, isPrimary true reads AUTO_FORWARD_DISTRIBUTOR_PAYMENT, and
    // dealer-order mode is always false.
    autoForward = !forDealerOrder &&
        ApproveDailyHelper.isEnabled(this,
            isPrimary ? ConfigKey.AUTO_FORWARD_DISTRIBUTOR_PAYMENT :
                ConfigKey.AUTO_FORWARD_CUSTOMER_PAYMENT);
  }

  @Override
  protected void loadData() {
    super.loadData();
    loadPayments();
  }

  @Override
  public void onResult(ApiResult apiResult) {
    // Results with any other key are ignored, so this listener can share a channel with other
    // commands.
    if (apiResult == null) return;
    boolean isMatch = StringUtils.isEqualIgnoreCase(apiResult.getKey(),
        PaymentFilterDialog.DEALER_PAYMENT_COMMAND);
    if (!isMatch) return;
    try {
      if (apiResult.getData() instanceof ApiError) {
        // An ApiError payload is turned into an exception, which is only logged below. The current
        // list and stats stay as they were, and no dialog appears.
        throw new Exception();
      }
      DealerPaymentListResponseData paymentListResponse =
          (DealerPaymentListResponseData) apiResult.getData();
      if (paymentListResponse == null) {
        throw new MissingDataException("Data");
      }
      List<DealerPaymentDTO> paymentList = paymentListResponse.getContent();
      if (paymentList == null) {
        throw new MissingDataException("Dealer Payment List");
      }
      if (paymentList.size() == 0) {
        showSuccessDialog(R.string.dialog_title_success, R.string.common_no_data);
      }
      // Unlike the Retrofit handlers, the stats are updated here only after the list has passed
      // the null check.
      statResponse = paymentListResponse;
      updateStats();
      this.paymentList = paymentList;
      updateList();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  protected void createHelpers() {
    super.createHelpers();
    if (paymentFilter == null) {
      paymentFilter = new PaymentFilter();
    }
    // The defaults apply when PAYMENT_TYPE matches none of the cases: all statuses over the last
    // 14 days. This depends on paymentType and autoForward having been set by readIntentExtras and
    // loadPreferences.
    String paymentType = ApprovalStatusFilter.ALL.name();
    int daysDiff = -14;
    if (StringUtils.isEqual(this.paymentType, "PAYMENT_HISTORY_FROM_REPORT")) {
      paymentType = ApprovalStatusFilter.ALL.name();
      daysDiff = -14;
    } else if (StringUtils.isEqual(this.paymentType, "PENDING_PAYMENT_HISTORY")) {
      // Example: PENDING_PAYMENT_HISTORY with autoForward true gives FORWARDED from 7 days ago
      // until now. With autoForward false it gives PENDING over the same range.
      daysDiff = -7;
      paymentType = autoForward? ApprovalStatusFilter.FORWARDED.name() :
          ApprovalStatusFilter.PENDING.name();
    } else if (StringUtils.isEqual(this.paymentType, "PAYMENT_HISTORY_FROM_DISTRIBUTOR") ||
        StringUtils.isEqual(this.paymentType, "PAYMENT_HISTORY_FROM_CUSTOMER") ||
        StringUtils.isEqual(this.paymentType, "PAYMENT_HISTORY_FROM_DEALER")) {
      paymentType = ApprovalStatusFilter.ALL.name();
      daysDiff = -14;
    }
    paymentFilter.setApproveFilter(paymentType);
    Calendar cal = Calendar.getInstance();
    // The day offset is negative, so the start date lies in the past. The end date is the current
    // moment.
    cal.add(Calendar.DATE, daysDiff);
    paymentFilter.setFromDate(cal);
    paymentFilter.setToDate(Calendar.getInstance());

  }

  @Override
  protected void bindViews() {
    super.bindViews();
    countView = findViewById(R.id.tv_count);
    totalAmountView = findViewById(R.id.tv_total_amount);
    syncedLayout = findViewById(R.id.ll_synced);
    syncedCountView = findViewById(R.id.tv_sync_count);
    notSyncedLayout = findViewById(R.id.ll_not_synced);
    notSyncedCountView = findViewById(R.id.tv_not_sync_count);
    listView = findViewById(R.id.list);
  }

  @Override
  protected void populateViews() {
    super.populateViews();
    // This draws whatever state exists so far, which can be nothing when it runs before any load
    // completes.
    updateStats();
    updateList();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1001) {
      if (resultCode == Activity.RESULT_OK) {
        if (data == null) {
          return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
          return;
        }
        // The returned filter replaces the current one entirely, and a missing filter falls back
        // to an empty one. Either way the data is reloaded.
        paymentFilter = (PaymentFilter) extras.getSerializable("FILTER_DETAILS");
        if (paymentFilter == null) {
          paymentFilter = new PaymentFilter();
        }
        loadData();
      }
    } else if (requestCode == 1023) {
      if (resultCode == Activity.RESULT_OK) {
        Bundle extras = data.getExtras();
        if (extras == null) {
          return;
        }
        // The details screen asks for a reload by returning COMMAND set to REFRESH. Any other
        // result keeps the current list.
        boolean needRefresh =
            StringUtils.isEqual(extras.getString("COMMAND"), "REFRESH");
        if (needRefresh) {
          this.loadData();
        }
      }
    }
  }
}
