/*
 * Shows a list of active distributors that the user can search, filter and open, or pick and
 * return when started in select-only mode. The intent extras decide where the list comes from. The
 * customer-create type fetches the market's distributors from the server. A saved customer loads
 * the distributors linked to it. Otherwise every distributor from the local search repository is
 * used. readIntentExtras loads the list and populateViews builds the adapter from it. The filter
 * screen's result and the server callback reload the list and rebuild the adapter, and inactive
 * entries are dropped each time the adapter is built.
 */
package com.dalveno.generic.ui.distributor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import api.DistributorApi;

import auth.TokenHelper;

import base.BaseActivity;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DistributorListResponse;
import com.dalveno.generic.response.DistributorListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import exception.MissingDataException;

import filter.DistributorFilter;

import helper.ApiClientProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import presentation.DistributorAdapter;

import repository.DistributorRepository;
import repository.DistributorSearchRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import utils.UiUtils;
import u9.ValidationUtils;

public class DistributorListActivity extends BaseActivity {
  /**
   * Unfiltered source list; it may hold inactive or null entries, which setupAdapter removes.
   */
  private List<DistributorDTO> distributors;
  private ListView listView;
  private DistributorAdapter adapter;
  /**
   * Null until the filter screen returns, so the first customer load and the first filter screen
   * both receive null.
   */
  private DistributorFilter filter;
  /**
   * When true, tapping a row returns the distributor to the caller instead of opening its details.
   */
  private boolean selectOnly = false;
  /**
   * readIntentExtras replaces this with args.getString("TYPE"), which is null when the extra is absent.
   */
  private String type = "";
  private CustomerDTO customer;
  /**
   * Only read for the customer-create type; null when the MARKET_ID extra is absent.
   */
  private Long marketId;

  /**
   * Finds the SearchView's inner search icon, text field and close icon by their androidx ids and
   * recolours them to black; each lookup expects those child views to exist.
   */
  private void styleSearchView(SearchView searchView) {
    ImageView searchIcon = searchView.findViewById(R.id.search_button);
    searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_black));
    EditText txtSearch = searchView.findViewById(R.id.search_src_text);
    txtSearch.setHintTextColor(ContextCompat.getColor(this, R.color.colorBlack));
    txtSearch.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
    ImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
    closeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black));
  }

  /**
   * Keeps only entries whose active flag is exactly TRUE, so null entries and a null flag are both
   * left out; a null list gives an empty list, never null.
   */
  private List<DistributorDTO> filterActiveDistributors(List<DistributorDTO> distributors) {
    List<DistributorDTO> filteredList = new ArrayList<>();
    if (distributors != null) {
      for (DistributorDTO model : distributors) {
        if (model == null) continue;
        if (Boolean.TRUE.equals(model.getActive())) filteredList.add(model);
      }
    }
    return filteredList;
  }

  /**
   * Reads the customer's linked distributors locally, collects their ids and loads the full
   * records by those ids with the given filter. Entries with no id are skipped, e.g. linked ids 4,
   * null, 9 give the id list [4, 9].
   */
  private List<DistributorDTO> loadDistributorsForCustomer(
          CustomerDTO customer, DistributorFilter filter) {
    DistributorRepository distributorRepository = new DistributorRepository(this);
    List<DistributorDTO> customerDistributors =
            distributorRepository.getByCustomer(customer);
    List<Long> distributorIds = new ArrayList<>();
    if (customerDistributors != null) {
      for (DistributorDTO cd : customerDistributors) {
        if (cd == null || cd.getId() == null) continue;
        distributorIds.add(cd.getId());
      }
    }
    DistributorSearchRepository repository = new DistributorSearchRepository(this);
    return repository.getByIds(distributorIds, filter);
  }

  private void handleResponse(DistributorListResponse model) {
    try {
      checkResponse(model);
      // data
      DistributorListResponseData data = model.getData();
      // Missing data or content ends in the catch below, which shows the exception's message and
      // leaves the current list unchanged.
      if (data == null) throw new MissingDataException("Data");
      // content
      List<DistributorDTO> content = data.getContent();
      if (content == null) throw new MissingDataException("No Data");
      // An empty list is not an error: the notice is shown and the empty list is still stored and
      // drawn, clearing the old rows.
      if (content.size() == 0) showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
      // save data
      distributors = content;
      // set data
      populateViews();
    } catch (Exception ex) {
      showErrorDialog(R.string.dialog_title_error, ex.getMessage());
    }
  }

  /**
   * Takes the tapped row from the adapter, whose positions follow the search-filtered rows rather
   * than the distributors field; with no adapter the extra is null.
   */
  private void openDistributor(int position) {
    DistributorDTO distributor = null;
    if (adapter != null) distributor = adapter.getItem(position);
    if (selectOnly) {
      Intent intent = new Intent();
      intent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributor);
      setResult(RESULT_OK, intent);
      finish();
    } else {
      Intent intent = new Intent(DistributorListActivity.this, DistributorDetailsActivity.class);
      intent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributor);
      startActivity(intent);
    }
  }


  private void openFilter() {
    Intent intent = new Intent(DistributorListActivity.this, DistributorListFilterActivity.class);
    intent.putExtra("FILTER_DETAILS", filter);
    startActivityForResult(intent, 1001);
  }


  /**
   * True only outside the customer-create flow and when the customer has an id, so a customer
   * without an id falls back to all distributors.
   */
  private boolean hasCustomer() {
    boolean flag = false;
    if (!ValidationUtils.isEqual(type, "TYPE_CUSTOMER_CREATE")
        && customer != null
        && customer.getId() != null) {
      flag = true;
    }
    return flag;
  }

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_distributor_list);
  }

  @Override
  protected void bindListeners() {
    super.bindListeners();
    listView.setOnItemClickListener(
        (adapterView, view, i, l) -> openDistributor(i));
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Bundle args = getIntent().getExtras();
    if (args != null) {
      selectOnly = args.getBoolean("SELECT_ONLY", false);
      type = args.getString("TYPE");
      customer = (CustomerDTO) args.getSerializable("CUSTOMER_DETAILS_KEY");
      // -1 marks a missing MARKET_ID and is turned into null.
      if (ValidationUtils.isEqual(type, "TYPE_CUSTOMER_CREATE")) {
        marketId = args.getLong("MARKET_ID", -1L);
        if (marketId == -1L) marketId = null;
      }
    }
    // The server path is asynchronous: distributors is not set here, and the callback draws the
    // list once the response arrives.
    if (ValidationUtils.isEqual(type, "TYPE_CUSTOMER_CREATE")) {
      fetchDistributorsFromServer();
    } else if (hasCustomer()) {
      distributors =
          loadDistributorsForCustomer(customer, filter);
    } else {
      DistributorSearchRepository distributorSearchRepository =
          new DistributorSearchRepository(this);
      distributors = distributorSearchRepository.getAll();
    }
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    listView = findViewById(R.id.list);
  }

  @Override
  protected void populateViews() {
    super.populateViews();
    setupAdapter();
  }

  private void setupAdapter() {
    adapter = new DistributorAdapter(DistributorListActivity.this, filterActiveDistributors(distributors));
    listView.setAdapter(adapter);
  }

  /**
   * Asks for the distributors of the single marketId with the only flag set, shows progress and
   * handles the reply in the callback.
   */
  private void fetchDistributorsFromServer() {
    Retrofit retrofit = ApiClientProvider.get(this);
    DistributorApi api = retrofit.create(DistributorApi.class);
    SearchCriteriaDTO search = new SearchCriteriaDTO();
    search.setMarketIdList(Collections.singletonList(marketId));
    search.setOnly(Boolean.TRUE);
    Call<DistributorListResponse> call = api.getDistributorList(search);
    showProgress();
    call.enqueue(
        new Callback<DistributorListResponse>() {

          @Override
          public void onResponse(Call<DistributorListResponse> call, Response<DistributorListResponse> response) {
            hideProgress();
            try {
              // A 401 refreshes the token and tells the user; no list is loaded.
              if (response.code() == 401) {
                TokenHelper.refreshToken(DistributorListActivity.this.context);
                showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
              } else if (response.isSuccessful() || response.body() != null) {
                handleResponse(response.body());
              } else {
                // For other codes the error body is parsed as JSON into the same response type, so
                // handleResponse can report the server's message.
                String errorStr = response.errorBody().string();
                ObjectMapper objectMapper = new ObjectMapper();
                DistributorListResponse model =
                        objectMapper.readValue(errorStr, DistributorListResponse.class);
                handleResponse(model);
              }
            } catch (Exception ex) {
              // Exceptions here are printed and reported in an error dialog.
              ex.printStackTrace();
              showErrorDialog(R.string.dialog_title_error, ex.getMessage());
            }
          }

          @Override
          public void onFailure(Call<DistributorListResponse> call, Throwable t) {
            // A network failure shows a generic error and leaves the current list as it is.
            hideProgress();
            UiUtils.showDialog(
                    DistributorListActivity.this,
                    R.string.dialog_title_error,
                    R.string.common_network_error_message);
          }
        });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.filter_and_search_menu, menu);
    SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    styleSearchView(searchView);
    searchView.setOnQueryTextListener(
        new SearchView.OnQueryTextListener() {
          @Override
          public boolean onQueryTextChange(String s) {
            // Each keystroke filters the adapter's rows; returning false keeps the SearchView's
            // default handling.
            if (adapter != null) adapter.getFilter().filter(s);
            return false;
          }

          @Override
          public boolean onQueryTextSubmit(String s) {
            return false;
          }
        });
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean flag = false;
    int itemId = item.getItemId();
    if (itemId == R.id.action_filter) {
      flag = true;
      openFilter();
    } else {
      flag = super.onOptionsItemSelected(item);
    }
    return flag;
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1001 matches openFilter; a cancelled filter screen changes nothing.
    if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
      Bundle args = data.getExtras();
      if (args != null) {
        filter = (DistributorFilter) args.getSerializable("FILTER_DETAILS");
        if (filter == null) {
          filter = new DistributorFilter();
        }
        if (ValidationUtils.isEqual(type, "TYPE_CUSTOMER_CREATE")) {
          // The create flow keeps to its market's list from the server, which the response redraws.
          fetchDistributorsFromServer();
          return;
        } else if (hasCustomer()) {
          distributors = loadDistributorsForCustomer(customer, filter);
        } else {
          // Without a customer the filter goes to getByFilter instead of getAll.
          DistributorSearchRepository distributorSearchRepository = new DistributorSearchRepository(DistributorListActivity.this);
          distributors = distributorSearchRepository.getByFilter(filter);
        }
        // Rebuilds the adapter directly instead of going through populateViews.
        setupAdapter();
      }
    }
  }


}
