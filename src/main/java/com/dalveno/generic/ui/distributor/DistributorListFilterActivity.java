/*
 * Lets the user edit a DistributorFilter received under FILTER_DETAILS by picking a market from
 * MarketActivity and a distributor type from a spinner. When applied, it returns the filter under
 * the same key with RESULT_OK. readIntentExtras makes the filter non-null, and each handler that
 * writes to it recreates it if needed. The market label and buttons are redrawn after each market
 * change, and the spinner list starts with an All entry that stands for no type.
 */
package com.dalveno.generic.ui.distributor;

import base.BaseFilterActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalveno.generic.dto.DistributorTypeDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;

import filter.DistributorFilter;

import java.util.ArrayList;
import java.util.List;

import repository.DistributorTypeRepository;

import utils.UiUtils;
import u9.ValidationUtils;

public class DistributorListFilterActivity extends BaseFilterActivity {
  private DistributorFilter filter;
  private TextView marketText;
  private ImageView addMarketButton;
  private ImageView removeMarketButton;
    private Spinner distributorTypeSpinner;
    /**
     * Parallel to the spinner's names: spinner position i is the type at index i here, with null
     * at index 0 for All.
     */
    List<DistributorTypeDTO> distributorTypes;

  private void onAddMarketClicked(View view) {
    openMarketPicker();
  }

  private void openMarketPicker() {
    Intent intent = new Intent(this, MarketActivity.class);
    startActivityForResult(intent, 1006);
  }

  private void clearMarketFilter() {
    if (filter != null) filter.setMarket(null);
    updateMarketLabel();
  }

  private void onRemoveMarketClicked(View view) {
    clearMarketFilter();
  }

    /**
     * Inserts null at the front unless the first entry is already null, names it All and selects
     * the filter's current type. For types [Retail, Bulk] the list becomes [null, Retail, Bulk],
     * and a filter holding Bulk selects position 2. Choosing position 0 sets the filter's type to
     * null.
     */
    private void loadDistributorTypes() {
        DistributorTypeRepository repository = new DistributorTypeRepository(this);
        distributorTypes = repository.getAll();
        List<String> names = new ArrayList<>();
        if (distributorTypes == null) distributorTypes = new ArrayList<>();
        if (distributorTypes.isEmpty() || distributorTypes.get(0) != null) {
            distributorTypes.add(0, null);
        }
        for (DistributorTypeDTO type : distributorTypes) {
            String str = (type == null ? getResources().getString(R.string.all) : type.getName());
            names.add(str);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names);
        distributorTypeSpinner.setAdapter(adapter);
        int position = 0;
        if (filter != null && filter.getDistributorType() != null) {
            position = UiUtils.indexOf(names, filter.getDistributorType().getName());
        }
        distributorTypeSpinner.setSelection(position);
        distributorTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    DistributorTypeDTO selected = null;
                    // The bounds check keeps a position outside the list from throwing; such a
                    // position sets the type to null.
                    if (ValidationUtils.isNotEmpty(distributorTypes) && i < distributorTypes.size()) {
                        selected = distributorTypes.get(i);
                    }
                    if (filter == null) {
                        filter = new DistributorFilter();
                    }
                    filter.setDistributorType(selected);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

  /**
   * Only one button is shown: add when no market is set, remove when one is.
   */
  private void updateMarketLabel() {
    String marketName = null;
    MarketDTO market = null;
    if (filter != null) {
      market = filter.getMarket();
      if (market != null) marketName = filter.getMarket().getMarketName();
    }
    marketText.setText(UiUtils.getDisplayText(this, marketName));
    setVisible(addMarketButton, market == null);
    setVisible(removeMarketButton, market != null);
  }

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_distributor_list_filter);
  }

  /**
   * Always returns a filter, an empty one if none existed, so the result carries the extra.
   */
  @Override
  protected void applyFilter() {
    Intent intent = new Intent();
    if (filter == null) {
      filter = new DistributorFilter();
    }
    intent.putExtra("FILTER_DETAILS", filter);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Bundle args = getIntent().getExtras();
    if (args != null) {
      // filter details
      filter = (DistributorFilter) args.getSerializable("FILTER_DETAILS");
    }
    if (filter == null) {
      filter = new DistributorFilter();
    }
  }

  @Override
  protected void bindListeners() {
    super.bindListeners();
    addMarketButton.setOnClickListener(this::onAddMarketClicked);
    removeMarketButton.setOnClickListener(this::onRemoveMarketClicked);
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    marketText = findViewById(R.id.tv_market);
    addMarketButton = findViewById(R.id.iv_market_add);
    removeMarketButton = findViewById(R.id.iv_market_remove);
    distributorTypeSpinner = findViewById(R.id.spinner_distributor_type);
  }

  @Override
  protected void populateViews() {
    super.populateViews();
    updateMarketLabel();
      loadDistributorTypes();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1006 matches openMarketPicker; a cancelled picker keeps the current market.
    if (requestCode == 1006
            && resultCode == RESULT_OK
            && data != null) {
      Bundle args = data.getExtras();
      if (args != null) {
        // market
        MarketDTO market = (MarketDTO) args.getSerializable("MARKET_DETAILS_KEY");
        if (filter == null) {
          filter = new DistributorFilter();
        }
        filter.setMarket(market);
        updateMarketLabel();
      }
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

}
