/*
 * Lists product returns for either the distributor side (isPrimary) or the customer side.
 * initVariables picks the mode and the default filter. loadData then either runs a serial search
 * dialog, whose result comes back through onRequestResult into returnedProducts, or calls the
 * matching list API, whose content replaces returnList. Both paths rebuild the adapter from
 * scratch. The filter round-trips through ReturnListFilterActivity under "FILTER_DETAILS" with
 * request code 1001, and onFilterResult reloads with it; tapping a row opens ReturnDetailsActivity
 * with request code 1009.
 */
package com.dalveno.generic.ui.productReturn;

import exception.MissingDataException;

import base.BaseListActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerReturnDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorReturnDTO;
import com.dalveno.generic.dto.ReturnDTO;
import com.dalveno.generic.dto.ReturnedProductDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.CustomerReturnListResponse;
import com.dalveno.generic.response.CustomerReturnListResponseData;
import com.dalveno.generic.response.DistributorReturnListResponse;
import com.dalveno.generic.response.DistributorReturnListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import customerReturn.CustomerSerialSearchDialog;

import distributorReturn.DistributorSerialSearchDialog;

import helper.ApiClientProvider;
import helper.PermissionChecker;

import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.CustomerReturnApi;
import api.DistributorReturnApi;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import onReceiveClicked.ReturnFilterCriteria;

import enums.ApprovalStatusFilter;
import enums.PermissionKey;

import adapters.ReturnListAdapter;

import utils.DateUtils;
import u9.ValidationUtils;

public class ReturnListActivity extends BaseListActivity
    implements ClaimResponseListener {
  private DistributorDTO distributor;
  private CustomerDTO customer;
  private String type;
  private boolean isPrimary;
  private ReturnListAdapter adapter;
  /**
   * Holds either customer or distributor returns, depending on isPrimary, and each successful
   * response replaces it whole.
   */
  private List<? extends ReturnDTO> returnList;
  /**
   * Filled only by the serial search dialogs, through onRequestResult.
   */
  private List<ReturnedProductDTO> returnedProducts;
  private ReturnFilterCriteria filter;
  /**
   * Comes from the user's by-serial permission for the current side and switches loadData and
   * onItemClick between the two lists.
   */
  private boolean viewBySerial;

  /**
   * Sends the filter's return status, approval status and formatted date range as search criteria;
   * with no filter the criteria are left unset. Progress is shown before the call and hidden in
   * both callbacks.
   */
  private void fetchCustomerReturns() {
    Retrofit apiClient = ApiClientProvider.get(this);
    SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
    if (filter != null) {
      searchCriteria.setReturnStatusFilter(filter.getReturnStatus());
      searchCriteria.setApproveFilter(filter.getApprovalStatus());
      searchCriteria.setFromDate(DateUtils.formatDate(filter.getFromDate()));
      searchCriteria.setToDate(DateUtils.formatDate(filter.getToDate()));
    }
    Call<CustomerReturnListResponse> callback =
        apiClient.create(CustomerReturnApi.class).getList(searchCriteria);
    showProgress();
    callback.enqueue(
        new Callback<CustomerReturnListResponse>() {

          @Override
          public void onResponse(
              Call<CustomerReturnListResponse> call,
              Response<CustomerReturnListResponse> response) {
            hideProgress();
            // On 401 the token is refreshed and a message is shown, but the list is not requested
            // again, so the user has to reload. Exceptions from the refresh are shown in an error
            // dialog.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
              try {
                TokenHelper.refreshToken(context);
                showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } catch (Exception ex) {
                ex.printStackTrace();
                showErrorDialog(R.string.dialog_title_error, ex.getMessage());
              }
            } else {
              if (response.isSuccessful() || response.body() != null) {
                handleCustomerReturnResponse(response.body());
              } else {
                try {
                  // The error body is parsed into the same response type with Jackson and handled
                  // like a normal body; read or parse failures are shown in an error dialog.
                  String errorText = response.errorBody().string();
                  CustomerReturnListResponse refreshTokenResponse =
                      new ObjectMapper().readValue(errorText, CustomerReturnListResponse.class);
                  handleCustomerReturnResponse(refreshTokenResponse);
                } catch (Exception e) {
                  e.printStackTrace();
                  showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
              }
            }
          }

          @Override
          public void onFailure(Call<CustomerReturnListResponse> call, Throwable t) {
            hideProgress();
            showErrorDialog(R.string.dialog_title_error, t.getMessage());
          }
        });
  }

  /**
   * checkResponse and the two null checks all throw into the catch, so a bad response ends in an
   * error dialog and leaves the previous list and adapter in place.
   */
  private void handleCustomerReturnResponse(CustomerReturnListResponse customerReturnListResponse) {
    try {
      checkResponse(customerReturnListResponse);
      CustomerReturnListResponseData data = customerReturnListResponse.getData();
      if (data == null) throw new MissingDataException("Data");
      List<CustomerReturnDTO> list = data.getContent();
      if (list == null) throw new MissingDataException("Customer Return List");
      returnList = list;
      updateAdapter();
    } catch (Exception ex) {
      showErrorDialog(R.string.dialog_title_error, ex.getMessage());
    }
  }

  /**
   * Same flow as fetchCustomerReturns, against the distributor returns API.
   */
  private void fetchDistributorReturns() {
    Retrofit apiClient = ApiClientProvider.get(this);
    SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
    if (filter != null) {
      searchCriteria.setReturnStatusFilter(filter.getReturnStatus());
      searchCriteria.setApproveFilter(filter.getApprovalStatus());
      searchCriteria.setFromDate(DateUtils.formatDate(filter.getFromDate()));
      searchCriteria.setToDate(DateUtils.formatDate(filter.getToDate()));
    }
    Call<DistributorReturnListResponse> callback =
        apiClient.create(DistributorReturnApi.class).getList(searchCriteria);
    showProgress();
    callback.enqueue(
        new Callback<DistributorReturnListResponse>() {

          @Override
          public void onResponse(
              Call<DistributorReturnListResponse> call,
              Response<DistributorReturnListResponse> response) {
            hideProgress();
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
              try {
                TokenHelper.refreshToken(context);
                showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } catch (Exception ex) {
                ex.printStackTrace();
                showErrorDialog(R.string.dialog_title_error, ex.getMessage());
              }
            } else {
              if (response.isSuccessful() || response.body() != null) {
                handleDistributorReturnResponse(response.body());
              } else {
                try {
                  String errorText = response.errorBody().string();
                  DistributorReturnListResponse refreshTokenResponse =
                      new ObjectMapper().readValue(errorText, DistributorReturnListResponse.class);
                  handleDistributorReturnResponse(refreshTokenResponse);
                } catch (Exception e) {
                  e.printStackTrace();
                  showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
              }
            }
          }

          @Override
          public void onFailure(Call<DistributorReturnListResponse> call, Throwable t) {
            hideProgress();
            showErrorDialog(R.string.dialog_title_error, t.getMessage());
          }
        });
  }

  /**
   * Mirrors handleCustomerReturnResponse for distributor returns.
   */
  private void handleDistributorReturnResponse(
      DistributorReturnListResponse distributorReturnListResponse) {
    try {
      checkResponse(distributorReturnListResponse);
      DistributorReturnListResponseData data = distributorReturnListResponse.getData();
      if (data == null) throw new MissingDataException("Data");
      List<DistributorReturnDTO> list = data.getContent();
      if (list == null) throw new MissingDataException("Distributor Return List");
      returnList = list;
      updateAdapter();
    } catch (Exception ex) {
      showErrorDialog(R.string.dialog_title_error, ex.getMessage());
    }
  }

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_return_list);
  }

  @Override
  protected void onListItemClick(int position) {
    Intent intent = new Intent(this, ReturnDetailsActivity.class);
    intent.putExtra("IS_PRIMARY", isPrimary);
    // The adapter item is cast to the type of the list currently shown. The details screen reads
    // it under "RETURN_DETAILS_KEY" and gets IS_PRIMARY to tell which side it belongs to.
    intent.putExtra(
        "RETURN_DETAILS_KEY",
        viewBySerial
            ? (ReturnedProductDTO) adapter.getItem(position)
            : (ReturnDTO) adapter.getItem(position));
    startActivityForResult(intent, 1009);
  }

  @Override
  protected void onSearchQuery(String newText) {
    if (adapter != null) {
      adapter.getFilter().filter(newText);
    }
  }

  @Override
  protected void updateAdapter() {
    // Rebuilt from scratch each time. Either list may still be null, for example on first setup
    // before any response.
    adapter = new ReturnListAdapter(this, isPrimary, returnList, returnedProducts);
    listView.setAdapter(adapter);
  }

  @Override
  protected void hideFilterMenuItem(MenuItem searchItem, @Nullable MenuItem alertItem) {
    if (alertItem != null) {
      // This screen has no alert menu; the search item is left as the base class set it up.
      alertItem.setVisible(false);
    }
  }

  @Override
  protected void openFilter() {
    Intent intent = new Intent(this, ReturnListFilterActivity.class);
    intent.putExtra("FILTER_DETAILS", filter);
    startActivityForResult(intent, 1001);
  }

  @Override
  protected void onFilterResult(Bundle filterBundle) {
    if (filterBundle != null) {
      // A missing filter in the result is replaced with a fresh ReturnFilterCriteria, so the
      // defaults from initVariables are not reapplied. A null bundle leaves the list untouched.
      filter = (ReturnFilterCriteria) filterBundle.getSerializable("FILTER_DETAILS");
      if (filter == null) filter = new ReturnFilterCriteria();
      loadData();
    }
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // isPrimary and type feed initVariables, so these extras must be read before it runs.
      isPrimary = extras.getBoolean("IS_PRIMARY", false);
      type = extras.getString("TYPE");
      distributor = (DistributorDTO) extras.getSerializable("DISTRIBUTOR_DETAILS_KEY");
      customer = (CustomerDTO) extras.getSerializable("CUSTOMER_DETAILS_KEY");
    }
  }

  @Override
  protected void loadData() {
    super.loadData();
    // Users with by-serial permission get the search dialog instead of a direct list fetch each
    // time data is loaded.
    if (viewBySerial) {
      showSerialSearchDialog();
    } else {
      fetchReturns();
    }
  }

  @Override
  public void onResult(ApiResult apiResult) {
    // Only results tagged by one of the two serial search dialogs are taken; all others are
    // ignored.
    if (apiResult == null) return;
    if (ValidationUtils.isEqual(
            DistributorSerialSearchDialog.REQUEST_TAG, apiResult.getKey())
        || ValidationUtils.isEqual(
            CustomerSerialSearchDialog.REQUEST_TAG,
            apiResult.getKey())) {
      try {
        // This is an unchecked cast, so the element type is not checked here.
        this.returnedProducts = (List<ReturnedProductDTO>) apiResult.getData();
        updateAdapter();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  private void showSerialSearchDialog() {
    if (isPrimary) {
      // The distributor dialog serves the primary side and the customer dialog the other. Each
      // gets the current filter and reports back through onRequestResult.
      DistributorSerialSearchDialog dialog = new DistributorSerialSearchDialog(this, this);
      dialog.setFilter(filter);
      dialog.execute();
    } else {
      CustomerSerialSearchDialog dialog = new CustomerSerialSearchDialog(this, this);
      dialog.setFilter(filter);
      dialog.execute();
    }
  }

  private void fetchReturns() {
    if (isPrimary) {
      fetchDistributorReturns();
    } else {
      fetchCustomerReturns();
    }
  }

  @Override
  protected void createHelpers() {
    super.createHelpers();
    // The permission is checked for the side set by isPrimary, so readExtras must have run first;
    // otherwise isPrimary is still false and the customer permission is used.
    viewBySerial =
        PermissionChecker.hasPermission(
            this,
            isPrimary
                ? PermissionKey.VIEW_DISTRIBUTOR_RETURN_BY_SERIAL
                : PermissionKey.VIEW_CUSTOMER_RETURN_BY_SERIAL);
    if (filter == null) filter = new ReturnFilterCriteria();
    String approvalStatus = null;
    // The default window is the last 14 days (2 * -7). For type "PENDING_RETURN_LIST" it narrows
    // to 7 days with approval status PENDING. Example: opened on the 20th, the range starts on the
    // 6th, or on the 13th for the pending list.
    int daysBeforeCalenderDate = 2 * -7;
    if (ValidationUtils.isEqual(type, "PENDING_RETURN_LIST")) {
      approvalStatus = ApprovalStatusFilter.PENDING.getName();
      daysBeforeCalenderDate = -7;
    }
    Calendar fromDate = Calendar.getInstance();
    fromDate.add(Calendar.DATE, daysBeforeCalenderDate);
    // These overwrite any earlier values on the filter, so the side from the extras and the
    // default range apply each time this runs.
    filter.setDistributor(distributor);
    filter.setCustomer(customer);
    filter.setApprovalStatus(approvalStatus);
    filter.setFromDate(fromDate);
    filter.setToDate(Calendar.getInstance());
  }

  @Override
  protected void populateViews() {
    super.populateViews();
    // Attaches an adapter before any data arrives; it is rebuilt once returns or serial results
    // come in.
    updateAdapter();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
