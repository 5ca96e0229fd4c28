/*
 * Lets the user edit a CustomerFilter taken from the launching intent and return it as the result.
 * Market and distributor are chosen in separate list activities, started with request codes 1006
 * and 1012; each result is stored in the filter and its row is refreshed, and the remove icons
 * clear the choice. Users with VIEW_ASSET permission also get a spinner that sets the has-asset
 * value. initViews and setListeners use the views found in findViews, so they must run after it.
 * Saving returns the filter under FILTER_DETAILS with RESULT_OK.
 */
package com.dalveno.generic.ui.customer;

import base.BaseFilterActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;

import helper.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import enums.BooleanOption;
import enums.PermissionKey;

import filters.CustomerFilter;

import utils.UiUtils;

/** Activity to filter customer items */
public class CustomerListFilterActivity extends BaseFilterActivity {

  private TextView marketText;
  private ImageView marketAddButton, marketRemoveButton, distributorAddButton,distributorRemoveButton;
  /**
   * Non-null once readFilterFromIntent has run; the null checks elsewhere also cover calls made
   * before that.
   */
  private CustomerFilter filter;
  private TextView distributorText;
  private Spinner assetSpinner;
  private LinearLayout assetLayout;

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_customer_list_filter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * If there is no filter, an empty CustomerFilter is sent, so the caller always receives a
   * non-null filter with RESULT_OK.
   */
  @Override
  protected void applyFilter() {
    Intent data = new Intent();
    if (filter == null) {
      filter = new CustomerFilter();
    }
    data.putExtra("FILTER_DETAILS", filter);
    setResult(RESULT_OK, data);
    finish();
  }

  /**
   * Falls back to an empty filter when the intent has no extras or nothing under FILTER_DETAILS.
   */
  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      filter = (CustomerFilter) bundle.getSerializable("FILTER_DETAILS");
    }
    if (filter == null) {
      filter = new CustomerFilter();
    }
  }

  @Override
  protected void bindListeners() {
    super.bindListeners();
    marketAddButton.setOnClickListener(this::onMarketAddClicked);
    marketRemoveButton.setOnClickListener(this::onMarketRemoveClicked);
    distributorAddButton.setOnClickListener(this::onDistributorAddClicked);
    distributorRemoveButton.setOnClickListener(this::onDistributorRemoveClicked);
  }

  @Override
  protected void bindViews() {
    super.bindViews();

    marketText = findViewById(R.id.tv_market);
    marketAddButton = findViewById(R.id.iv_market_add);
    marketRemoveButton = findViewById(R.id.iv_market_remove);

    distributorText = findViewById(R.id.tv_distributor);
    distributorAddButton = findViewById(R.id.iv_distributor_add);
    distributorRemoveButton = findViewById(R.id.iv_distributor_remove);

    assetSpinner = findViewById(R.id.spinnerHasAsset);
    assetLayout = findViewById(R.id.llHasAsset);
  }

  /**
   * The asset row is shown only with VIEW_ASSET permission. Otherwise its visibility stays as the
   * layout sets it and the spinner is never set up, so hasAsset keeps its incoming value.
   */
  @Override
  protected void populateViews() {
    super.populateViews();
    refreshMarketView();
    refreshDistributorView();
    if (PermissionChecker.hasPermission(this, PermissionKey.VIEW_ASSET)){
      assetLayout.setVisibility(View.VISIBLE);
      setupAssetSpinner();
    }
  }

  /**
   * A result that is not RESULT_OK, or that has no data or extras, leaves the filter unchanged. A
   * null DTO under the key clears that field.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1006) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          MarketDTO market = (MarketDTO) bundle.getSerializable("MARKET_DETAILS_KEY");
          if (filter == null) {
            filter = new CustomerFilter();
          }
          filter.setMarket(market);
          refreshMarketView();
        }
      }
    } else if (requestCode == 1012) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          DistributorDTO distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
          if (filter == null) {
            filter = new CustomerFilter();
          }
          filter.setDistributor(distributor);
          refreshDistributorView();
        }
      }
    }
  }

  private void onMarketAddClicked(View view){
    openMarketPicker();
  }

  /**
   * Passes SELECT_ONLY as true; the chosen distributor comes back through request 1012.
   */
  private void openDistributorPicker() {
    Intent intent = new Intent(this, DistributorListActivity.class);
    intent.putExtra("SELECT_ONLY", true);
    startActivityForResult(intent, 1012);
  }

  private void clearDistributor() {
    if (filter != null) {
      filter.setDistributor(null);
    }
    refreshDistributorView();
  }

  private void openMarketPicker() {
    Intent intent = new Intent(this, MarketActivity.class);
    startActivityForResult(intent, 1006);
  }

  private void clearMarket() {
    if (filter != null) {
      filter.setMarket(null);
    }
    refreshMarketView();
  }

  private void onMarketRemoveClicked(View view){
    clearMarket();
  }

  private void onDistributorAddClicked(View view){
    openDistributorPicker();
  }

  private void onDistributorRemoveClicked(View view){
    clearDistributor();
  }

  /**
   * Shows the distributor's display name and keeps exactly one icon visible: add when no
   * distributor is set, remove when one is.
   */
  private void refreshDistributorView() {
    DistributorDTO distributor = null;
    String distributorName = null;
    if (filter != null) {
      distributor = filter.getDistributor();
      if (distributor != null) {
        distributorName = distributor.getName();
      }
    }
    distributorText.setText(UiUtils.getDisplayText(this, distributorName));
    setVisible(distributorAddButton, distributor == null);
    setVisible(distributorRemoveButton, distributor != null);
  }
  /**
   * Lists the BooleanOption entries in getAll order and preselects the one whose value equals the
   * filter's hasAsset. With a null hasAsset or no match, index 0 is selected; if hasAsset matches
   * the third option, index 2 is chosen.
   */
  private void setupAssetSpinner() {
    List<BooleanOption> options = BooleanOption.getAll();
    List<String> displayNames = new ArrayList<>();
    for (BooleanOption option : options) {
      String displayName = UiUtils.getDisplayText(this, option.getDisplayName());
      displayNames.add(displayName);
    }
    ArrayAdapter<String> spinnerAdapter =
        new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, displayNames);

    assetSpinner.setAdapter(spinnerAdapter);
    int selectedIndex = 0;
    if (filter != null) {
      Boolean hasAsset = filter.getHasAsset();
      if (hasAsset != null){
        int index = 0;
        for (BooleanOption option : options) {
          if (option.getValue() != null && option.getValue().equals(hasAsset)) {
            selectedIndex = index;
            break;
          }
          index++;
        }
      }
    }
    assetSpinner.setSelection(selectedIndex);
    assetSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Writes the chosen option's value back to the filter; an option with a null value
            // sets hasAsset to null.
            filter.setHasAsset(options.get(position).getValue());
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });
  }

  /**
   * Same pattern as the distributor row: the name, or its display fallback, and only the add or
   * only the remove icon visible.
   */
  private void refreshMarketView() {
    MarketDTO market = null;
    String marketName = null;
    if (filter != null) {
      market = filter.getMarket();
      if (market != null) {
        marketName = filter.getMarket().getMarketName();
      }
    }
    marketText.setText(UiUtils.getDisplayText(this, marketName));
    setVisible(marketAddButton, market == null);
    setVisible(marketRemoveButton, market != null);
  }
}
