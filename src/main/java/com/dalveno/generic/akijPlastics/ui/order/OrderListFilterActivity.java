/*
 * Lets the user choose order-list filters (approval status, order type, payment type, date range,
 * market, distributor, customer and dealer) and returns them to the calling screen. Incoming
 * values arrive as intent extras in loadIntentExtras and are drawn by refreshViews. They are then
 * edited through spinners, the date-range fragment callback, and picker activities started for a
 * result. The market, distributor, customer and dealer fields are shared state: pickers fill them
 * in onActivityResult, remove buttons null them, each update*View method redraws its row from
 * them, and submitFilter sends them back. The option lists must exist before the spinners are set
 * up, because adapters and preselections are derived from them.
 */
package com.dalveno.generic.akijPlastics.ui.order;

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
import n1.OrderType;
import n1.PaymentType;

import onReceiveClicked.OrderFilter;

import utils.UiUtils;
import u9.ValidationUtils;

/**
 * As the date-range listener, onDateRangeChanged is the only place startDate and endDate change
 * after they are loaded from the extras.
 */
public class OrderListFilterActivity extends BaseFilterActivity implements FilterDateRangeFragment.DateRangeListener {

    /**
     * These codes tell onActivityResult which picker a result came from, so each must differ from
     * the others; two equal codes would send both pickers' results to the first matching branch.
     */
    private static final int MARKET_PICKER_REQUEST_CODE = 1006;
    private static final int DISTRIBUTOR_PICKER_REQUEST_CODE = 1012;
    private static final int DEALER_PICKER_REQUEST_CODE = 1018;
    private static final int CUSTOMER_PICKER_REQUEST_CODE = 1016;

    /**
     * Read from the TYPE extra (0 when absent) and used only by updateTitle.
     */
    int orderListType;
    /**
     * These defaults equal the ones loadIntentExtras passes to getBoolean, so the flags mean the
     * same whether or not any extras arrived. Together they decide which of the customer, dealer
     * and distributor rows are visible.
     */
    private boolean isPrimary = true;
    private boolean forDealerOrder = false;

    /**
     * Each list fixes the spinner order and is also how submitFilter maps a selected position back
     * to a name, so adapter and lookup must use the same list.
     */
    private List<ApprovalStatusFilter> approveStatusOptions;
    private List<OrderType> orderTypeOptions;
    private List<PaymentType> paymentTypeOptions;

    private Spinner approveStatusSpinner;
    private Spinner orderTypeSpinner;
    private FilterDateRangeFragment dateRangeFragment;
    private TextView marketText;
    private ImageView marketAddButton;
    private ImageView marketRemoveButton;
    private Spinner paymentTypeSpinner;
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

    /**
     * The three string filters hold the names passed in and are used only to preselect spinner
     * positions. They are not updated when the user changes a spinner, because submitFilter reads
     * the spinners directly.
     */
    private String approveStatusFilter;
    private String orderTypeFilter;
    private Calendar startDate;
    private Calendar endDate;
    private MarketDTO market;
    private String paymentTypeFilter;
    private DistributorDTO distributor;
    private DealerDTO dealer;
    private CustomerDTO customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_akij_plastics_order_list_filter);
    }

    /**
     * Maps each spinner position back to its option's name, sends every value both as a separate
     * FILTER_* extra and bundled in an OrderFilter, then returns RESULT_OK and closes. A missing
     * spinner, an empty option list or an out-of-range position leaves that name null and skips
     * its extra.
     */
    @Override
    protected void applyFilter() {
        Intent intent = new Intent();
        String selectedApproveStatus = null;
        String selectedOrderType = null;

        if (approveStatusSpinner != null) {
            int idx = approveStatusSpinner.getSelectedItemPosition();
            // With six approval options, positions 0 to 5 map to ALL through FORWARDED. Position
            // -1, which AdapterView reports when nothing is selected, or position 6 fails the
            // check.
            if (ValidationUtils.isNotEmpty(approveStatusOptions) && idx >= 0 && idx < approveStatusOptions.size()) {
                selectedApproveStatus = approveStatusOptions.get(idx).getName();
                intent.putExtra("FILTER_APPROVE_STATUS", selectedApproveStatus);
            }
        }
        if (orderTypeSpinner != null) {
            int idx = orderTypeSpinner.getSelectedItemPosition();
            if (ValidationUtils.isNotEmpty(orderTypeOptions) && idx >= 0 && idx < orderTypeOptions.size()) {
                selectedOrderType = orderTypeOptions.get(idx).getName();
                intent.putExtra("FILTER_ORDER_TYPE", selectedOrderType);
            }
        }
        // The dates and picked entities are put unconditionally, so a cleared selection goes back
        // as null.
        intent.putExtra("FILTER_START_DATE", startDate);
        intent.putExtra("FILTER_END_DATE", endDate);
        intent.putExtra("FILTER_MARKET", market);
        String selectedPaymentType = null;
        if (paymentTypeSpinner != null) {
            int idx = paymentTypeSpinner.getSelectedItemPosition();
            if (ValidationUtils.isNotEmpty(paymentTypeOptions) && idx >= 0 && idx < paymentTypeOptions.size()) {
                selectedPaymentType = paymentTypeOptions.get(idx).getName();
                intent.putExtra("FILTER_PAYMENT_TYPE", selectedPaymentType);
            }
        }
        intent.putExtra("FILTER_DISTRIBUTOR", distributor);
        intent.putExtra("FILTER_DEALER", dealer);
        intent.putExtra("FILTER_CUSTOMER", customer);

        // The same values go into an OrderFilter. Its string fields are null in exactly the cases
        // where the separate extras were skipped above.
        OrderFilter filter = new OrderFilter();
        filter.setApproveFilter(selectedApproveStatus);
        filter.setOrderType(selectedOrderType);
        filter.setFromDate(startDate);
        filter.setToDate(endDate);
        filter.setMarket(market);
        filter.setPaymentType(selectedPaymentType);
        filter.setDistributor(distributor);
        filter.setDealer(dealer);
        filter.setCustomer(customer);
        intent.putExtra("FILTER_ORDER_LIST", filter);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The keys match those submitFilter writes, so a caller can pass back a previous result to
     * reopen with that selection. Missing keys give 0, true, false or null. With no extras at all,
     * the field initialisers stand.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderListType = extras.getInt("TYPE", 0);
            approveStatusFilter = extras.getString("FILTER_APPROVE_STATUS");
            orderTypeFilter = extras.getString("FILTER_ORDER_TYPE");
            startDate = (Calendar) extras.getSerializable("FILTER_START_DATE");
            endDate = (Calendar) extras.getSerializable("FILTER_END_DATE");
            market = (MarketDTO) extras.getSerializable("FILTER_MARKET");
            paymentTypeFilter = extras.getString("FILTER_PAYMENT_TYPE");
            distributor = (DistributorDTO) extras.getSerializable("FILTER_DISTRIBUTOR");
            dealer = (DealerDTO) extras.getSerializable("FILTER_DEALER");
            isPrimary = extras.getBoolean("IS_PRIMARY", true);
            forDealerOrder = extras.getBoolean("FOR_DEALER_ORDER", false);
            customer = (CustomerDTO) extras.getSerializable("FILTER_CUSTOMER");
        }
    }

    /**
     * Null-checked because findFragmentById in bindViews returns null when the layout lacks that
     * fragment.
     */
    @Override
    protected void initDateRange() {
        super.initDateRange();
        if (dateRangeFragment != null) {
            dateRangeFragment.setRange(startDate, endDate);
        }
    }

    /**
     * The listeners go on buttons found in bindViews, so bindViews must run first or these calls
     * throw NullPointerException.
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        marketAddButton.setOnClickListener(v -> onMarketAddClick(v));
        marketRemoveButton.setOnClickListener(v -> onMarketRemoveClick(v));
        distributorAddButton.setOnClickListener(v -> onDistributorAddClick(v));
        distributorRemoveButton.setOnClickListener(v -> onDistributorRemoveClick(v));
        customerAddButton.setOnClickListener(v -> onCustomerAddClick(v));
        customerRemoveButton.setOnClickListener(v -> onCustomerRemoveClick(v));
        dealerAddButton.setOnClickListener(v -> onDealerAddClick(v));
        dealerRemoveButton.setOnClickListener(v -> onDealerRemoveClick(v));
    }

    @Override
    public void onDateRangeChanged(Calendar start, Calendar end) {
        startDate = start;
        endDate = end;
    }

    /**
     * The order of the adds is the spinner order and the index scheme that submitFilter relies on.
     */
    @Override
    protected void createHelpers() {
        super.createHelpers();

        approveStatusOptions = new ArrayList<>();
        approveStatusOptions.add(ApprovalStatusFilter.ALL);
        approveStatusOptions.add(ApprovalStatusFilter.PENDING);
        approveStatusOptions.add(ApprovalStatusFilter.APPROVED);
        approveStatusOptions.add(ApprovalStatusFilter.REJECTED);
        approveStatusOptions.add(ApprovalStatusFilter.APPROVED_AND_REJECTED);
        approveStatusOptions.add(ApprovalStatusFilter.FORWARDED);

        orderTypeOptions = new ArrayList<>();
        orderTypeOptions.add(OrderType.ALL);
        orderTypeOptions.add(OrderType.ORDER);
        orderTypeOptions.add(OrderType.RETURN_ORDER);

        paymentTypeOptions = new ArrayList<>();
        paymentTypeOptions.add(PaymentType.ALL);
        paymentTypeOptions.add(PaymentType.CASH);
        paymentTypeOptions.add(PaymentType.CREDIT);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        approveStatusSpinner = findViewById(R.id.spinner_approve_status);
        orderTypeSpinner = findViewById(R.id.spinner_order_type);
        // Cast because the fragment manager returns a plain Fragment.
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

    /**
     * Redraws everything from the current fields. bindViews, initFilterOptions and
     * loadIntentExtras must have run already, since the spinner setups read the option lists and
     * the update methods dereference the views.
     */
    @Override
    protected void populateViews() {
        super.populateViews();
        updateTitle();
        setupApproveStatusSpinner();
        setupOrderTypeSpinner();
        updateMarketView();
        setupPaymentTypeSpinner();
        updateDistributorView();
        updateCustomerView();
        updateDealerView();
    }

    private void onMarketAddClick(View v) {
        openMarketPicker();
    }

    /**
     * Sends SELECT_ONLY true. The chosen customer comes back under CUSTOMER_DETAILS_KEY and is
     * handled in onActivityResult.
     */
    private void openCustomerPicker() {
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, CUSTOMER_PICKER_REQUEST_CODE);
    }

    /**
     * Nulling and redrawing brings the add button back and makes submitFilter send a null
     * customer.
     */
    private void clearCustomer() {
        customer = null;
        updateCustomerView();
    }

    /**
     * Chained putExtra returns the same Intent, so this matches the two-step form used by the
     * other pickers.
     */
    private void openDealerPicker() {
        Intent intent = new Intent(OrderListFilterActivity.this, DealerListActivity.class)
                .putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, DEALER_PICKER_REQUEST_CODE);
    }

    private void clearDealer() {
        dealer = null;
        updateDealerView();
    }

    private void openDistributorPicker() {
        Intent intent = new Intent(this, DistributorListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, DISTRIBUTOR_PICKER_REQUEST_CODE);
    }

    private void clearDistributor() {
        distributor = null;
        updateDistributorView();
    }

    /**
     * Unlike the other pickers, no SELECT_ONLY extra is sent. The result is read under
     * MARKET_DETAILS_KEY.
     */
    private void openMarketPicker() {
        Intent intent = new Intent(OrderListFilterActivity.this, MarketActivity.class);
        startActivityForResult(intent, MARKET_PICKER_REQUEST_CODE);
    }

    private void clearMarket() {
        market = null;
        updateMarketView();
    }

    private void onMarketRemoveClick(View v) {
        clearMarket();
    }

    private void onDistributorAddClick(View v) {
        openDistributorPicker();
    }

    private void onDistributorRemoveClick(View v) {
        clearDistributor();
    }

    private void onCustomerAddClick(View v) {
        openCustomerPicker();
    }

    private void onCustomerRemoveClick(View v) {
        clearCustomer();
    }

    private void onDealerAddClick(View v) {
        openDealerPicker();
    }

    private void onDealerRemoveClick(View v) {
        clearDealer();
    }

    /**
     * With no customer, a null name is passed to UiUtils.getDisplayText. The row shows only when
     * isPrimary is false, and exactly one of add or remove is visible at a time.
     */
    private void updateCustomerView() {
        String name = (customer != null) ? customer.getCustomerName() : null;
        customerText.setText(UiUtils.getDisplayText(this, name));
        setVisible(customerLayout, !isPrimary);
        setVisible(customerAddButton, customer == null);
        setVisible(customerRemoveButton, customer != null);
    }

    private void updateDealerView() {
        String name = (dealer != null) ? dealer.getName() : null;
        dealerText.setText(UiUtils.getDisplayText(this, name));
        // Shown only for dealer orders. The add and remove buttons swap the same way as for the
        // customer row.
        setVisible(dealerLayout, forDealerOrder);
        setVisible(dealerAddButton, dealer == null);
        setVisible(dealerRemoveButton, dealer != null);
    }

    private void updateDistributorView() {
        String name = (distributor != null) ? distributor.getName() : null;
        distributorText.setText(UiUtils.getDisplayText(this, name));
        // The condition reduces to isPrimary || !forDealerOrder. For example, forDealerOrder true
        // with isPrimary false hides the row, and every other pair of flags shows it.
        setVisible(distributorLayout, (forDealerOrder && isPrimary) || (!forDealerOrder && isPrimary) || !forDealerOrder);
        setVisible(distributorAddButton, distributor == null);
        setVisible(distributorRemoveButton, distributor != null);
    }

    /**
     * The market row has no layout toggle, so it is always visible; only the buttons swap.
     */
    private void updateMarketView() {
        String name = (market != null) ? market.getMarketName() : null;
        marketText.setText(UiUtils.getDisplayText(this, name));
        setVisible(marketAddButton, market == null);
        setVisible(marketRemoveButton, market != null);
    }

    /**
     * The display list and the name list both come from orderTypeOptions, so adapter position i
     * matches name i. That alignment lets the saved orderTypeFilter name be turned back into a
     * selection.
     */
    private void setupOrderTypeSpinner() {
        List<String> items = OrderType.getDisplayList(orderTypeOptions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, items);
        orderTypeSpinner.setAdapter(adapter);
        orderTypeSpinner.setSelection(
                UiUtils.indexOf(OrderType.getNameList(orderTypeOptions), orderTypeFilter));
    }

    /**
     * Same pattern as the order type spinner, aligned on paymentTypeOptions and preselected from
     * paymentTypeFilter.
     */
    private void setupPaymentTypeSpinner() {
        List<String> items = PaymentType.getDisplayList(paymentTypeOptions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, items);
        paymentTypeSpinner.setAdapter(adapter);
        paymentTypeSpinner.setSelection(
                UiUtils.indexOf(PaymentType.getNameList(paymentTypeOptions), paymentTypeFilter));
    }

    /**
     * Same pattern again, aligned on approveStatusOptions and preselected from
     * approveStatusFilter.
     */
    private void setupApproveStatusSpinner() {
        List<String> items = ApprovalStatusFilter.getDisplayList(approveStatusOptions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, items);
        approveStatusSpinner.setAdapter(adapter);
        approveStatusSpinner.setSelection(
                UiUtils.indexOf(ApprovalStatusFilter.getNameList(approveStatusOptions),
                        approveStatusFilter));
    }

    /**
     * For any other type the title set by the layout or manifest is left as it is.
     */
    private void updateTitle() {
        // type 3 is the order summary list
        if (this.orderListType == 3) {
            setTitle(R.string.title_order_summary_filter);
        }
    }

    /**
     * Results are routed by request code. Only RESULT_OK with non-null data and extras replaces a
     * selection, so backing out of a picker keeps the previous value. If the returned bundle lacks
     * the expected key, getSerializable yields null and the selection is cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MARKET_PICKER_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    market = (MarketDTO) bundle.getSerializable("MARKET_DETAILS_KEY");
                    updateMarketView();
                }
            }
        } else if (requestCode == DISTRIBUTOR_PICKER_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    distributor = (DistributorDTO) bundle.getSerializable(
                            "DISTRIBUTOR_DETAILS_KEY");
                    updateDistributorView();
                }
            }
        } else if (requestCode == CUSTOMER_PICKER_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    customer = (CustomerDTO) bundle.getSerializable(
                            "CUSTOMER_DETAILS_KEY");
                    updateCustomerView();
                }
            }
        } else if (requestCode == DEALER_PICKER_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    dealer = (DealerDTO) bundle.getSerializable("DEALER_DETAILS_KEY");
                    updateDealerView();
                }
            }
        }
    }
}
