/*
 * Edits an order-list filter and hands it back to its caller. The current values arrive as intent
 * extras in loadPreferences, the fixed choice lists are built in initFlags, views are found in
 * bindViews and painted in refreshViews. Each of market, distributor, customer and dealer is
 * picked through a separate activity whose result comes back in onActivityResult by request code,
 * and the dates come from the embedded FilterDateRangeFragment through onDateRangeChanged.
 * finishWithResult reads the spinner positions, writes every value both as its own extra and
 * inside one OrderFilter, and closes with RESULT_OK.
 */
package com.dalveno.generic.ui.order;

import base.BaseFilterActivity;

import android.app.Activity;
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
import n1.OrderType;
import n1.PaymentType;

import onReceiveClicked.OrderFilter;

import utils.UiUtils;
import u9.ValidationUtils;

/**
 * Order list filter activity
 */
public class OrderListFilterActivity extends BaseFilterActivity implements FilterDateRangeFragment.DateRangeListener {
    /**
     * Defaults to true, matching the IS_PRIMARY default in loadPreferences, so with no extras the
     * customer row stays hidden.
     */
    private boolean isPrimary = true;
    /**
     * Together with isPrimary, this decides which of the distributor, customer and dealer rows are
     * shown.
     */
    private boolean forDealerOrder;
    /**
     * Read from the TYPE extra, 0 when absent; only updateTitle acts on it.
     */
    int filterType;
    /**
     * The names passed in through the extras pick the starting spinner rows. finishWithResult does
     * not read these fields; it reads the spinners instead.
     */
    private String approveStatusName;
    private String orderTypeName;
    private Calendar startDate;
    private Calendar endDate;
    private MarketDTO market;
    private String paymentTypeName;
    private DistributorDTO distributor;
    private DealerDTO dealer;
    private CustomerDTO customer;
    private Spinner approveStatusSpinner;
    /**
     * Spinner row i always maps to element i of this list, because the adapter text and the lookup
     * names are both built from it in the same order.
     */
    private List<ApprovalStatusFilter> approveStatusList;
    private Spinner orderTypeSpinner;
    private List<OrderType> orderTypeList;
    private FilterDateRangeFragment dateRangeFragment;
    private TextView marketText;
    private ImageView marketAddButton;
    private ImageView marketRemoveButton;
    private Spinner paymentTypeSpinner;
    private List<PaymentType> paymentTypeList;
    private LinearLayout distributorLayout;
    private ImageView distributorAddButton;
    private TextView distributorText;
    private ImageView distributorRemoveButton;
    private LinearLayout customerLayout;
    private TextView customerText;
    private ImageView customerAddButton;
    private ImageView customerRemoveButton;
    private LinearLayout dealerLayout;
    private TextView dealerText;
    private ImageView dealerAddButton;
    private ImageView dealerRemoveButton;

    // <editor-fold defaultstate="collapsed" desc="Click Listeners">
    private void onMarketAddClicked(View view) {
        openMarketPicker();
    }

    /**
     * Request codes pair each picker with its branch in onActivityResult: 1016 customer, 1018
     * dealer, 1012 distributor, 1006 market. SELECT_ONLY is passed to the three list screens,
     * while the market screen gets no extras.
     */
    private void openCustomerPicker() {
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, 1016);
    }

    private void clearCustomer() {
        // Clearing refreshes only this row, resetting the label and swapping the remove button
        // back to the add button.
        this.customer = null;
        updateCustomerView();
    }

    private void openDealerPicker() {
        Intent intent = new Intent(this, DealerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, 1018);
    }

    private void clearDealer() {
        this.dealer = null;
        updateDealerView();
    }

    private void openDistributorPicker() {
        Intent intent = new Intent(this, DistributorListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, 1012);
    }

    private void clearDistributor() {
        this.distributor = null;
        updateDistributorView();
    }

    private void openMarketPicker() {
        startActivityForResult(new Intent(this, MarketActivity.class), 1006);
    }

    private void clearMarket() {
        this.market = null;
        updateMarketView();
    }

    private void onMarketRemoveClicked(View view) {
        clearMarket();
    }

    private void onDistributorAddClicked(View view) {
        openDistributorPicker();
    }

    private void onDistributorRemoveClicked(View view) {
        clearDistributor();
    }

    private void onCustomerAddClicked(View view) {
        openCustomerPicker();
    }

    private void onCustomerRemoveClicked(View view) {
        clearCustomer();
    }

    private void onDealerAddClicked(View view) {
        openDealerPicker();
    }

    private void onDealerRemoveClicked(View view) {
        clearDealer();
    }

    // </editor-fold>
    private void updateCustomerView() {
        // Null is passed when nothing is chosen, leaving the placeholder text to
        // UiUtils.getDisplayText.
        String customerDisplay = null;
        if (this.customer != null) {
            customerDisplay = customer.getCustomerName();
        }
        customerText.setText(UiUtils.getDisplayText(this, customerDisplay));
        // The customer row appears only for non-primary filters. The add and remove buttons below
        // are always opposite, so exactly one of them shows.
        setVisible(customerLayout, !isPrimary);
        setVisible(customerAddButton, customer == null);
        setVisible(customerRemoveButton, customer != null);
    }

    private void updateDealerView() {
        String dealerDisplay = null;
        if (this.dealer != null) {
            dealerDisplay = dealer.getName();
        }
        dealerText.setText(UiUtils.getDisplayText(this, dealerDisplay));
        // The dealer row appears only when the filter is for dealer orders.
        setVisible(dealerLayout, forDealerOrder);
        setVisible(dealerAddButton, dealer == null);
        setVisible(dealerRemoveButton, dealer != null);
    }

    private void updateDistributorView() {
        String distributorDisplay = null;
        if (this.distributor != null) {
            distributorDisplay = distributor.getName();
        }
        distributorText.setText(UiUtils.getDisplayText(this, distributorDisplay));
        // The condition reduces to isPrimary || !forDealerOrder, so the row hides only for a
        // non-primary dealer-order filter. For example, forDealerOrder=true with isPrimary=false
        // gives false||false||false and hides it. forDealerOrder=false with isPrimary=false is
        // shown by the last term.
        setVisible(distributorLayout, (forDealerOrder && isPrimary)||(!forDealerOrder && isPrimary)||(!forDealerOrder));
        setVisible(distributorAddButton, distributor == null);
        setVisible(distributorRemoveButton, distributor != null);
    }

    private void updateMarketView() {
        String marketDisplay = null;
        if (this.market != null) {
            marketDisplay = market.getMarketName();
        }
        marketText.setText(UiUtils.getDisplayText(this, marketDisplay));
        // Market has no layout toggle: its row is always shown and only its buttons switch.
        setVisible(marketAddButton, market == null);
        setVisible(marketRemoveButton, market != null);
    }

    private void setupOrderTypeSpinner() {
        List<String> orderTypeNames = OrderType.getDisplayList(orderTypeList);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, orderTypeNames);
        orderTypeSpinner.setAdapter(spinnerArrayAdapter);
        // The selection is found by matching the saved name, not the display text, against the
        // names of the same list, so each choice is stored and returned by its name.
        int defValue = UiUtils.indexOf(OrderType.getNameList(orderTypeList), orderTypeName);
        orderTypeSpinner.setSelection(defValue);
    }

    private void setupPaymentTypeSpinner() {
        List<String> paymentTypeNames = PaymentType.getDisplayList(paymentTypeList);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, paymentTypeNames);
        paymentTypeSpinner.setAdapter(spinnerArrayAdapter);
        int defValue = UiUtils.indexOf(PaymentType.getNameList(paymentTypeList), paymentTypeName);
        paymentTypeSpinner.setSelection(defValue);
    }

    private void setupApproveStatusSpinner() {
        List<String> approveStatusNames = ApprovalStatusFilter.getDisplayList(approveStatusList);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, approveStatusNames);
        approveStatusSpinner.setAdapter(spinnerArrayAdapter);
        int defValue = UiUtils.indexOf(ApprovalStatusFilter.getNameList(approveStatusList), approveStatusName);
        approveStatusSpinner.setSelection(defValue);
    }

    private void updateTitle() {
        // Type 3 is the order summary filter
        if (filterType == 3) {
            setTitle(R.string.title_order_summary_filter);
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_order_list_filter);
    }

    @Override
    protected void applyFilter() {
        // Each choice is written twice: as its own FILTER_* extra and, at the end, inside one
        // OrderFilter under FILTER_ORDER_LIST.
        Intent returnIntent = new Intent();
        String approvalStatus = null;
        if (approveStatusSpinner != null) {
            int approvalStatusPosition = approveStatusSpinner.getSelectedItemPosition();
            // The position is checked against the list bounds because getSelectedItemPosition
            // returns -1 when nothing is selected. In that case the extra is skipped and the
            // matching OrderFilter field stays null.
            if (ValidationUtils.isNotEmpty(approveStatusList) && approvalStatusPosition >= 0 && approvalStatusPosition < approveStatusList.size()) {
                ApprovalStatusFilter approveStatusNames = approveStatusList.get(approvalStatusPosition);
                approvalStatus = approveStatusNames.getName();
                returnIntent.putExtra("FILTER_APPROVE_STATUS", approvalStatus);
            }
        }
        // This local shadows the field of the same name, so the result carries the row currently
        // selected rather than the name passed in.
        String orderTypeName = null;
        if (orderTypeSpinner != null) {
            int orderTypePosition = orderTypeSpinner.getSelectedItemPosition();
            if (ValidationUtils.isNotEmpty(orderTypeList) && orderTypePosition >= 0 && orderTypePosition < orderTypeList.size()) {
                OrderType orderType = orderTypeList.get(orderTypePosition);
                orderTypeName = orderType.getName();
                returnIntent.putExtra("FILTER_ORDER_TYPE", orderTypeName);
            }
        }
        // Dates, market and the three picked entities are written even when null, so a cleared
        // value comes back as an explicit null extra.
        returnIntent.putExtra("FILTER_START_DATE", this.startDate);
        returnIntent.putExtra("FILTER_END_DATE", this.endDate);
        returnIntent.putExtra("FILTER_MARKET", this.market);
        String paymentTypeName =null;
        if(paymentTypeSpinner!=null){
            int paymentTypePosition =paymentTypeSpinner.getSelectedItemPosition();
            if(ValidationUtils.isNotEmpty(paymentTypeList) && paymentTypePosition>=0 && paymentTypePosition < paymentTypeList.size() ){
                PaymentType paymentType = paymentTypeList.get(paymentTypePosition);
                paymentTypeName= paymentType.getName();
                returnIntent.putExtra("FILTER_PAYMENT_TYPE",paymentTypeName);
            }
        }
        returnIntent.putExtra("FILTER_DISTRIBUTOR", this.distributor);
        returnIntent.putExtra("FILTER_DEALER", this.dealer);
        returnIntent.putExtra("FILTER_CUSTOMER", this.customer);
        OrderFilter orderFilter = new OrderFilter();
        orderFilter.setApproveFilter(approvalStatus);
        orderFilter.setOrderType(orderTypeName);
        orderFilter.setFromDate(this.startDate);
        orderFilter.setToDate(this.endDate);
        orderFilter.setMarket(market);
        orderFilter.setPaymentType(paymentTypeName);
        orderFilter.setDistributor(distributor);
        orderFilter.setDealer(dealer);
        orderFilter.setCustomer(customer);
        returnIntent.putExtra("FILTER_ORDER_LIST", orderFilter);
        // The result is set before finish so the caller receives these extras.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void loadPreferences() {
        // Base preferences load first. The keys read here are the same ones finishWithResult
        // writes, so those result extras can reopen this screen with the same values.
        super.loadPreferences();
        // <editor-fold defaultstate="collapsed" desc="Getting objects from Intent">
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default: no filters, isPrimary true, forDealerOrder
        // false, filterType 0.
        if (extras != null) {
            filterType = extras.getInt("TYPE", 0);
            approveStatusName = extras.getString("FILTER_APPROVE_STATUS");
            orderTypeName = extras.getString("FILTER_ORDER_TYPE");
            startDate = (Calendar) extras.getSerializable("FILTER_START_DATE");
            endDate = (Calendar) extras.getSerializable("FILTER_END_DATE");
            market = (MarketDTO) extras.getSerializable("FILTER_MARKET");
            paymentTypeName = extras.getString("FILTER_PAYMENT_TYPE");
            distributor = (DistributorDTO) extras.getSerializable("FILTER_DISTRIBUTOR");
            dealer = (DealerDTO) extras.getSerializable("FILTER_DEALER");
            isPrimary = extras.getBoolean("IS_PRIMARY",true);
            forDealerOrder =extras.getBoolean("FOR_DEALER_ORDER",false);
            customer = (CustomerDTO) extras.getSerializable("FILTER_CUSTOMER");
        }
        // </editor-fold>
    }

    @Override
    protected void loadData() {
        super.loadData();
        // findFragmentById returns null when the layout has no such fragment; in that case no
        // range is pushed.
        if (dateRangeFragment != null) {
            dateRangeFragment.setRange(startDate, endDate);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Needs bindViews to have run first. Each add button opens a picker and each remove button
        // clears that value.
        marketAddButton.setOnClickListener(view -> onMarketAddClicked(view));
        marketRemoveButton.setOnClickListener(view -> onMarketRemoveClicked(view));
        distributorAddButton.setOnClickListener(view -> onDistributorAddClicked(view));
        distributorRemoveButton.setOnClickListener(view -> onDistributorRemoveClicked(view));
        customerAddButton.setOnClickListener(view -> onCustomerAddClicked(view));
        customerRemoveButton.setOnClickListener(view -> onCustomerRemoveClicked(view));
        dealerAddButton.setOnClickListener(view -> onDealerAddClicked(view));
        dealerRemoveButton.setOnClickListener(view -> onDealerRemoveClicked(view));
    }

    @Override
    public void onDateRangeChanged(Calendar start, Calendar end) {
        // The values are only stored here. The date fragment shows the range itself, so no view in
        // this activity is refreshed, and finishWithResult sends the values back.
        this.startDate = start;
        this.endDate = end;
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // The order here fixes the spinner order, and with it the position-to-element mapping used
        // in finishWithResult. ALL comes first in each list, at row 0.
        approveStatusList = new ArrayList<>();
        approveStatusList.add(ApprovalStatusFilter.ALL);
        approveStatusList.add(ApprovalStatusFilter.PENDING);
        approveStatusList.add(ApprovalStatusFilter.APPROVED);
        approveStatusList.add(ApprovalStatusFilter.REJECTED);
        approveStatusList.add(ApprovalStatusFilter.APPROVED_AND_REJECTED);
        approveStatusList.add(ApprovalStatusFilter.FORWARDED);
        orderTypeList = new ArrayList<>();
        orderTypeList.add(OrderType.ALL);
        orderTypeList.add(OrderType.ORDER);
        orderTypeList.add(OrderType.RETURN_ORDER);
        paymentTypeList = new ArrayList<>();
        paymentTypeList.add(PaymentType.ALL);
        paymentTypeList.add(PaymentType.CASH);
        paymentTypeList.add(PaymentType.CREDIT);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        approveStatusSpinner = findViewById(R.id.spinner_approve_status);
        orderTypeSpinner = findViewById(R.id.spinner_order_type);
        dateRangeFragment = (FilterDateRangeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_filter_date_range);
        marketText = findViewById(R.id.tv_market);
        marketAddButton = findViewById(R.id.iv_market_add);
        marketRemoveButton = findViewById(R.id.iv_market_remove);
        paymentTypeSpinner = findViewById(R.id.spinner_payment_type);
        distributorLayout = findViewById(R.id.ll_distributor);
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
        // Needs initFlags and bindViews to have run, since it reads the choice lists and writes
        // into the found views.
        super.populateViews();
        updateTitle();
        setupApproveStatusSpinner();
        setupOrderTypeSpinner();
        setupPaymentTypeSpinner();
        updateMarketView();
        updateDistributorView();
        updateCustomerView();
        updateDealerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on RESULT_OK with extras, so a cancelled picker leaves the current
        // value. If the expected key is missing, getSerializable returns null and the value is
        // cleared, which shows the add button again.
        if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    market = (MarketDTO) extras.getSerializable("MARKET_DETAILS_KEY");
                    updateMarketView();
                }
            }
        } else if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    distributor = (DistributorDTO) extras.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                    updateDistributorView();
                }
            }
        } else if (requestCode == 1016) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    customer = (CustomerDTO) extras.getSerializable("CUSTOMER_DETAILS_KEY");
                    updateCustomerView();
                }
            }
        } else if (requestCode == 1018) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    dealer = (DealerDTO) extras.getSerializable("DEALER_DETAILS_KEY");
                    updateDealerView();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
