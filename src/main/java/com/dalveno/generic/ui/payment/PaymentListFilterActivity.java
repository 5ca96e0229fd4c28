/*
 * Lets the user edit a PaymentFilter for a payment list and hands the edited filter back to the
 * caller. The filter arrives in the "FILTER_DETAILS" extra, and every row on the screen reads from
 * and writes to that one filterDetails object. Each add button opens a picker activity with its
 * own request code. onActivityResult matches that code, stores the returned DTO in the filter and
 * redraws that row. Remove buttons null the field, the date range fragment reports through
 * onDateRangeChanged, and applyFilter copies the spinner choice in before returning the filter
 * with RESULT_OK.
 */
package com.dalveno.generic.ui.payment;

import base.BaseFilterActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.dealer.DealerListActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.fragment.filter.FilterDateRangeFragment;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import enums.ApprovalStatusFilter;

import model.PaymentFilter;

import utils.UiUtils;
import u9.ValidationUtils;

/**
 * Implements DateRangeListener so the embedded date range fragment can write its dates straight
 * into filterDetails.
 */
public class PaymentListFilterActivity extends BaseFilterActivity implements FilterDateRangeFragment.DateRangeListener {

    private Spinner approveStatusSpinner;
    /**
     * Spinner positions index this list directly, so the order built in initFilter is the order
     * the user sees and the order applyFilter relies on.
     */
    private List<ApprovalStatusFilter> statusList;

    private FilterDateRangeFragment dateRangeFragment;
    private TextView marketText;
    private ImageView marketAddButton;
    private ImageView marketRemoveButton;
    private TextView distributorText;
    private ImageView distributorAddButton;
    private ImageView distributorRemoveButton;
    private LinearLayout customerLayout;
    private TextView customerText;
    private ImageView customerAddButton;
    private ImageView customerRemoveButton;
    private LinearLayout dealerLayout;
    private TextView dealerText;
    private ImageView dealerAddButton;
    private ImageView dealerRemoveButton;

    /**
     * Holds all filter state for the screen; readIntentExtras makes sure it is non-null, and the
     * handlers that write to it still create one if it is missing.
     */
    private PaymentFilter filterDetails;

    private void onMarketAddClick(View view) {
        openMarketList();
    }

    /**
     * The "SELECT_ONLY" extra asks the list screen to act as a picker. Request code 1016 must
     * match the customer branch in onActivityResult.
     */
    private void openCustomerList() {
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, 1016);
    }

    /**
     * Clearing sets the field to null and redraws, so the text falls back to the placeholder and
     * the add button returns in place of the remove button.
     */
    private void clearCustomer() {
        if (filterDetails != null) {
            filterDetails.setCustomer(null);
        }
        refreshCustomerView();
    }

    /**
     * Request code 1018 pairs with the dealer branch in onActivityResult.
     */
    private void openDealerList() {
        Intent intent = new Intent(this, DealerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, 1018);
    }

    private void clearDealer() {
        if (filterDetails != null) {
            filterDetails.setDealer(null);
        }
        refreshDealerView();
    }

    /**
     * Request code 1012 pairs with the distributor branch in onActivityResult.
     */
    private void openDistributorList() {
        Intent intent = new Intent(this, DistributorListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, 1012);
    }

    private void clearDistributor() {
        if (filterDetails != null) {
            filterDetails.setDistributor(null);
        }
        refreshDistributorView();
    }

    /**
     * Unlike the other pickers, no "SELECT_ONLY" extra is sent. Request code 1006 pairs with the
     * market branch.
     */
    private void openMarketList() {
        Intent intent = new Intent(this, MarketActivity.class);
        startActivityForResult(intent, 1006);
    }

    private void clearMarket() {
        if (filterDetails != null) {
            filterDetails.setMarket(null);
        }
        refreshMarketView();
    }

    private void onMarketRemoveClick(View view) {
        clearMarket();
    }

    private void onDistributorAddClick(View view) {
        openDistributorList();
    }

    private void onDistributorRemoveClick(View view) {
        clearDistributor();
    }

    private void onCustomerAddClick(View view) {
        openCustomerList();
    }

    private void onCustomerRemoveClick(View view) {
        clearCustomer();
    }

    private void onDealerAddClick(View view) {
        openDealerList();
    }

    private void onDealerRemoveClick(View view) {
        clearDealer();
    }

    /**
     * Rebuilds the customer row from filterDetails, with every value left null when there is no
     * filter, so an empty filter shows the placeholder and only the add button.
     */
    private void refreshCustomerView() {
        CustomerDTO customer = null;
        String customerName = null;
        Boolean computable = null;
        if (filterDetails != null) {
            customer = filterDetails.getCustomer();
            if (customer != null) {
                customerName = customer.getCustomerName();
            }
            computable = !filterDetails.isPrimary();
        }
        customerText.setText(UiUtils.getDisplayText(this, customerName));
        // The whole customer row is shown only for customer (not primary) payments.
        setVisible(customerLayout, ValidationUtils.isTrue(computable));
        // Exactly one of add and remove is visible: add when no customer is chosen, remove once
        // one is.
        setVisible(customerAddButton, customer == null);
        setVisible(customerRemoveButton, customer != null);
    }

    private void refreshDealerView() {
        DealerDTO dealer = null;
        String dealerName = null;
        Boolean nonComputable = null;
        if (filterDetails != null) {
            dealer = filterDetails.getDealer();
            if (dealer != null) {
                dealerName = dealer.getName();
            }
            nonComputable = !filterDetails.isForDealerOrder();
        }
        dealerText.setText(UiUtils.getDisplayText(this, dealerName));
        // The dealer row is shown only for dealer payments.
        setVisible(dealerLayout, ValidationUtils.isFalse(nonComputable));
        setVisible(dealerAddButton, dealer == null);
        setVisible(dealerRemoveButton, dealer != null);
    }

    private void refreshDistributorView() {
        DistributorDTO distributor = null;
        String distributorName = null;
        if (filterDetails != null) {
            distributor = filterDetails.getDistributor();
            if (distributor != null) {
                distributorName = distributor.getName();
            }
        }
        distributorText.setText(UiUtils.getDisplayText(this, distributorName));
        setVisible(distributorAddButton, distributor == null);
        setVisible(distributorRemoveButton, distributor != null);
    }

    private void refreshMarketView() {
        MarketDTO market = null;
        String marketName = null;
        if (filterDetails != null) {
            market = filterDetails.getMarket();
            if (market != null) {
                marketName = filterDetails.getMarket().getMarketName();
            }
        }
        marketText.setText(UiUtils.getDisplayText(this, marketName));
        setVisible(marketAddButton, market == null);
        setVisible(marketRemoveButton, market != null);
    }

    /**
     * Builds the display list and the name list from the same statusList, so index i means the
     * same status in both. For example, a filter whose approve status equals the name of APPROVED
     * selects position 3. This method needs statusList, the spinner and filterDetails to be set
     * already.
     */
    private void setupStatusSpinner() {
        List<String> displayList = ApprovalStatusFilter.getDisplayList(statusList);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, displayList);
        approveStatusSpinner.setAdapter(adapter);
        approveStatusSpinner.setSelection(
                UiUtils.indexOf(ApprovalStatusFilter.getNameList(statusList), filterDetails.getApproveFilter()));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_payment_list_filter);
    }

    @Override
    protected void applyFilter() {
        Intent intent = new Intent();
        if (filterDetails == null) filterDetails = new PaymentFilter();
        int selectedItemPosition;
        if (approveStatusSpinner != null) {
            selectedItemPosition = approveStatusSpinner.getSelectedItemPosition();
            // A position that is out of range, or an empty statusList, leaves the previously
            // stored approve status unchanged instead of throwing.
            if (ValidationUtils.isNotEmpty(statusList) && selectedItemPosition >= 0 && selectedItemPosition < statusList.size()) {
                filterDetails.setApproveFilter(statusList.get(selectedItemPosition).getName());
            }
        }
        // Uses the same key that readIntentExtras reads, so the caller can pass the returned
        // filter straight back in on the next visit.
        intent.putExtra("FILTER_DETAILS", filterDetails);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the key is absent, this yields null, which the next check replaces with a new,
            // empty PaymentFilter.
            filterDetails = (PaymentFilter) bundle.getSerializable("FILTER_DETAILS");
        }
        if (filterDetails == null) {
            filterDetails = new PaymentFilter();
        }
    }

    @Override
    protected void initDateRange() {
        super.initDateRange();
        // Pushes the stored dates into the fragment. The guard covers a layout without that
        // fragment.
        if (dateRangeFragment != null && filterDetails != null) {
            dateRangeFragment.setRange(filterDetails.getFromDate(), filterDetails.getToDate());
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        marketAddButton.setOnClickListener(this::onMarketAddClick);
        marketRemoveButton.setOnClickListener(this::onMarketRemoveClick);
        distributorAddButton.setOnClickListener(this::onDistributorAddClick);
        distributorRemoveButton.setOnClickListener(this::onDistributorRemoveClick);
        customerAddButton.setOnClickListener(this::onCustomerAddClick);
        customerRemoveButton.setOnClickListener(this::onCustomerRemoveClick);
        dealerAddButton.setOnClickListener(this::onDealerAddClick);
        dealerRemoveButton.setOnClickListener(this::onDealerRemoveClick);
    }

    @Override
    public void onDateRangeChanged(Calendar fromDate, Calendar toDate) {
        if (filterDetails == null) filterDetails = new PaymentFilter();
        filterDetails.setFromDate(fromDate);
        filterDetails.setToDate(toDate);
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        statusList = new ArrayList<>();
        //  0
        statusList.add(ApprovalStatusFilter.ALL);
        //  1
        statusList.add(ApprovalStatusFilter.PENDING);
        //  2
        statusList.add(ApprovalStatusFilter.FORWARDED);
        //  3
        statusList.add(ApprovalStatusFilter.APPROVED);
        //  4
        statusList.add(ApprovalStatusFilter.REJECTED);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        approveStatusSpinner = findViewById(R.id.spinner_approve_status);
        // The date range fragment comes from the support fragment manager rather than
        // findViewById, and it is cast to reach setRange.
        dateRangeFragment = (FilterDateRangeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_filter_date_range);
        marketText = findViewById(R.id.tv_market);
        marketAddButton = findViewById(R.id.iv_market_add);
        marketRemoveButton = findViewById(R.id.iv_market_remove);
        distributorText = findViewById(R.id.tv_distributor);
        distributorAddButton = findViewById(R.id.iv_distributor_add);
        distributorRemoveButton = findViewById(R.id.iv_distributor_remove);
        customerLayout = findViewById(R.id.ll_customer);
        customerText = findViewById(R.id.tv_customer);
        customerAddButton = findViewById(R.id.iv_customer_add);
        customerRemoveButton = findViewById(R.id.iv_customer_remove);
        dealerLayout = findViewById(R.id.ll_dealer);
        dealerText = findViewById(R.id.tv_dealer);
        dealerAddButton = findViewById(R.id.iv_dealer_add);
        dealerRemoveButton = findViewById(R.id.iv_dealer_remove);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        setupStatusSpinner();
        refreshMarketView();
        refreshDistributorView();
        refreshCustomerView();
        refreshDealerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code matches the one used by its opener. Results other than RESULT_OK are
        // ignored, so cancelling a picker leaves the filter unchanged.
        if (requestCode == 1006) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                // A missing "MARKET_DETAILS_KEY" yields null, which clears the market just as the
                // remove button would. The other branches behave the same way with their own keys.
                MarketDTO market = (MarketDTO) bundle.getSerializable("MARKET_DETAILS_KEY");
                if (filterDetails == null) filterDetails = new PaymentFilter();
                filterDetails.setMarket(market);
                refreshMarketView();
            }
        } else if (requestCode == 1012) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                DistributorDTO distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                if (filterDetails == null) filterDetails = new PaymentFilter();
                filterDetails.setDistributor(distributor);
                refreshDistributorView();
            }
        } else if (requestCode == 1016) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                CustomerDTO customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                if (filterDetails == null) filterDetails = new PaymentFilter();
                filterDetails.setCustomer(customer);
                refreshCustomerView();
            }
        } else if (requestCode == 1018) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                DealerDTO dealer = (DealerDTO) bundle.getSerializable("DEALER_DETAILS_KEY");
                if (filterDetails == null) filterDetails = new PaymentFilter();
                filterDetails.setDealer(dealer);
                refreshDealerView();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
