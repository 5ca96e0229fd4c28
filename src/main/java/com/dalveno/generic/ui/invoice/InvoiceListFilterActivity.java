/*
 * Edits an invoice list filter and returns it to the caller. The filter arrives in the
 * FILTER_DETAILS extra, or is created empty, and the screen edits that same object in place. The
 * status spinner writes into it, the date range fragment writes into it through
 * onDateRangeChanged, and three picker screens fill in a market, a distributor or a customer
 * through onActivityResult. The IS_PRIMARY and FOR_DEALER_ORDER flags decide which payment setting
 * is read, whether UNPAID is offered, and which rows are visible. applyFilter copies the spinner
 * choice into the filter, returns it with RESULT_OK and finishes.
 */
package com.dalveno.generic.ui.invoice;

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

import androidx.annotation.Nullable;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.fragment.filter.FilterDateRangeFragment;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;

import helper.ApproveDailyHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import enums.ConfigKey;
import n1.InvoiceStatus;

import q1.InvoiceFilter;

import utils.UiUtils;
import u9.ValidationUtils;

/**
 * Registered as the date range fragment's listener, so date edits go straight into the filter
 * rather than being read back from the fragment in applyFilter.
 */
public class InvoiceListFilterActivity extends BaseFilterActivity implements FilterDateRangeFragment.DateRangeListener {
    /**
     * Spinner positions map one-to-one to indices in this list, and applyFilter depends on that
     * when it turns a position back into a status name.
     */
    private List<InvoiceStatus> statusList;
    private Spinner statusSpinner;
    private FilterDateRangeFragment dateRangeFragment;

    /**
     * Both flags come from the intent extras and default to false when they are absent.
     */
    private boolean isPrimary;
    private boolean forDealerOrder;

    /**
     * The filter is edited in place and returned as is; after readIntentExtras it is never null,
     * though later methods still guard against null.
     */
    private InvoiceFilter filter;
    /**
     * Set in loadPreferences and read in createHelpers to decide whether UNPAID is added to the
     * status list.
     */
    private boolean canCreatePayment;
    /**
     * status
     */
    private LinearLayout statusLayout;
    /**
     * market
     */
    private TextView marketText;
    private ImageView marketAddIcon;
    private ImageView marketRemoveIcon;

    /**
     * distributor
     */
    private LinearLayout distributorLayout;
    private TextView distributorText;
    private ImageView distributorAddIcon;
    private ImageView distributorRemoveIcon;

    /**
     * customer
     */
    private LinearLayout customerLayout;
    private TextView customerText;
    private ImageView customerAddIcon;
    private ImageView customerRemoveIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void onMarketAddClick(View view) {
        openMarketList();
    }

    /**
     * SELECT_ONLY is passed to the customer list, and its result comes back under request code
     * 1016, which onActivityResult matches.
     */
    private void openCustomerList() {
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, 1016);
    }

    /**
     * Clearing sets the customer to null, and the refresh then swaps the remove icon back to the
     * add icon.
     */
    private void clearCustomer() {
        if (filter != null) {
            filter.setCustomer(null);
        }
        refreshCustomerView();
    }

    private void openDistributorList() {
        Intent intent = new Intent(this, DistributorListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        // Request code 1012 is matched in onActivityResult to read DISTRIBUTOR_DETAILS_KEY.
        startActivityForResult(intent, 1012);
    }

    private void clearDistributor() {
        if (filter != null) {
            filter.setDistributor(null);
        }
        refreshDistributorView();
    }

    private void openMarketList() {
        Intent intent = new Intent(this, MarketActivity.class);
        // Unlike the customer and distributor pickers, no SELECT_ONLY extra is sent; the result
        // comes back under request code 1006.
        startActivityForResult(intent, 1006);
    }

    private void clearMarket() {
        if (filter != null) {
            filter.setMarket(null);
        }
        refreshMarketView();
    }

    private void setupStatusSpinner() {
        // The adapter shows display strings, but the selection is matched on status names. For
        // example, if the filter's status equals CREATED's name, the name list index is 1, and
        // position 1 is selected.
        List<String> displayList = InvoiceStatus.getDisplayList(statusList);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, displayList);
        statusSpinner.setAdapter(dataAdapter);
        if (filter != null) {
            statusSpinner.setSelection(UiUtils.indexOf(InvoiceStatus.getNameList(statusList), filter.getInvoiceStatus()));
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_invoice_list_filter);
    }

    @Override
    protected void applyFilter() {
        Intent returnIntent = new Intent();
        // This covers the case where the filter was never created; it then holds only the status
        // chosen below.
        if (filter == null) {
            filter = new InvoiceFilter();
        }
        if (statusSpinner != null) {
            int selectedPosition = statusSpinner.getSelectedItemPosition();
            // Nothing is selected when the position is -1, or it may be out of range, so the
            // bounds check keeps the previous status in those cases. The spinner is read even when
            // the status row is hidden.
            if (ValidationUtils.isNotEmpty(statusList) && selectedPosition >= 0 && selectedPosition < statusList.size()) {
                filter.setInvoiceStatus(statusList.get(selectedPosition).getName());
            }
        }
        // InvoiceSummaryActivity reads this key back when the result for its request code 1001
        // arrives.
        returnIntent.putExtra("FILTER_DETAILS", filter);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPrimary = bundle.getBoolean("IS_PRIMARY", false);
            forDealerOrder = bundle.getBoolean("FOR_DEALER_ORDER", false);
            // If the key is missing, the cast value is null and is replaced by an empty filter
            // just below.
            filter = (InvoiceFilter) bundle.getSerializable("FILTER_DETAILS");
        }
        if (filter == null) {
            filter = new InvoiceFilter();
        }
    }

    @Override
    protected void initDateRange() {
        super.initDateRange();
        // The fragment may not be found in the layout, and without a filter there are no dates to
        // show.
        if (dateRangeFragment == null || filter == null) {
            return;
        }
        dateRangeFragment.setRange(this.filter.getFromDate(), this.filter.getToDate());
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // The icon fields are set in bindViews, so that must already have run or these calls throw
        // on null views.
        marketAddIcon.setOnClickListener(view -> onMarketAddClick(view));
        marketRemoveIcon.setOnClickListener(view -> onMarketRemoveClick(view));
        distributorAddIcon.setOnClickListener(view -> onDistributorAddClick(view));
        distributorRemoveIcon.setOnClickListener(view -> onDistributorRemoveClick(view));
        customerAddIcon.setOnClickListener(view -> onCustomerAddClick(view));
        customerRemoveIcon.setOnClickListener(view -> onCustomerRemoveClick(view));
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        // configuration
        ConfigKey key;
        // The two flags pick one setting. Dealer order and primary gives the dealer payment key.
        // Not a dealer order but primary gives the distributor payment key. Both non-primary cases
        // give the customer payment key. For example, forDealerOrder false and isPrimary false
        // gives CREATE_CUSTOMER_PAYMENT_FROM_INVOICE. The flags come from readIntentExtras.
        if (forDealerOrder) {
            if (isPrimary) {
                key = ConfigKey.CREATE_DEALER_PAYMENT_FROM_INVOICE;
            } else {
                key = ConfigKey.CREATE_CUSTOMER_PAYMENT_FROM_INVOICE;
            }
        } else {
            if (isPrimary) {
                key = ConfigKey.CREATE_DISTRIBUTOR_PAYMENT_FROM_INVOICE;
            } else {
                key = ConfigKey.CREATE_CUSTOMER_PAYMENT_FROM_INVOICE;
            }
        }
        canCreatePayment = ApproveDailyHelper.isEnabled(this, key);
    }

    @Override
    public void onDateRangeChanged(Calendar start, Calendar end) {
        // The Calendars are stored as given, and they reach the caller only when applyFilter
        // returns the filter.
        if (filter == null) {
            filter = new InvoiceFilter();
        }
        filter.setFromDate(start);
        filter.setToDate(end);
    }

    private void onDistributorRemoveClick(View view) {
        clearDistributor();
    }

    private void onDistributorAddClick(View view) {
        openDistributorList();
    }

    private void onMarketRemoveClick(View view) {
        clearMarket();
    }

    private void onCustomerAddClick(View view) {
        openCustomerList();
    }

    private void onCustomerRemoveClick(View view) {
        clearCustomer();
    }

    /**
     * This order is the spinner order. UNPAID is added only if canCreatePayment is already true
     * here, so loadPreferences has to run before this.
     */
    @Override
    protected void createHelpers() {
        super.createHelpers();
        // The list is rebuilt on each call. Positions 0 to 5 are fixed, and UNPAID takes position
        // 6 only when payments are enabled, giving 7 entries.
        statusList = new ArrayList<InvoiceStatus>();
        statusList.add(InvoiceStatus.NONE);
        statusList.add(InvoiceStatus.CREATED);
        statusList.add(InvoiceStatus.CANCELED);
        statusList.add(InvoiceStatus.PARTIALLY_DELIVERED);
        statusList.add(InvoiceStatus.COMPLETED);
        statusList.add(InvoiceStatus.CREATED_AND_PARTIALLY_DELIVERED);
        if (canCreatePayment) {
            statusList.add(InvoiceStatus.UNPAID);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        statusLayout = findViewById(R.id.llStatus);
        // Only primary invoices show the status row; the spinner is still bound and populated for
        // the others.
        if (!isPrimary) {
            statusLayout.setVisibility(View.GONE);
        }
        statusSpinner = findViewById(R.id.spinner_status);
        // The date fragment is found by id and may be null, a case initDateRange checks for.
        dateRangeFragment = (FilterDateRangeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_filter_date_range);
        // market
        marketText = findViewById(R.id.tv_market);
        marketAddIcon = findViewById(R.id.iv_market_add);
        marketRemoveIcon = findViewById(R.id.iv_market_remove);
        // distributor
        distributorLayout = findViewById(R.id.ll_distributor);
        distributorText = findViewById(R.id.tv_distributor);
        distributorAddIcon = findViewById(R.id.iv_distributor_add);
        distributorRemoveIcon = findViewById(R.id.iv_distributor_remove);
        // customer
        customerLayout = findViewById(R.id.ll_customer);
        customerText = findViewById(R.id.tv_customer);
        customerAddIcon = findViewById(R.id.iv_customer_add);
        customerRemoveIcon = findViewById(R.id.iv_customer_remove);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // Each row is drawn from the current filter, so a filter passed in from the caller shows
        // its saved choices.
        setupStatusSpinner();
        refreshMarketView();
        refreshDistributorView();
        refreshCustomerView();
    }

    private void refreshCustomerView() {
        CustomerDTO customer = null;
        if (filter != null) {
            customer = filter.getCustomer();
        }
        String customerName = null;
        if (customer != null) {
            // Goes through the filter again; this is the same object held in customer.
            customerName = filter.getCustomer().getCustomerName();
        }
        customerText.setText(UiUtils.getDisplayText(this, customerName));
        // The customer row is shown only for non-primary invoices, whatever the dealer flag is.
        setVisible(this.customerLayout, !isPrimary);
        // Exactly one of the add and remove icons is visible, depending on whether a customer is
        // set.
        setVisible(this.customerAddIcon, customer == null);
        setVisible(this.customerRemoveIcon, customer != null);
    }

    private void refreshDistributorView() {
        DistributorDTO distributor = null;
        if (filter != null) {
            distributor = filter.getDistributor();
        }
        String distributorName = null;
        if (distributor != null) {
            distributorName = filter.getDistributor().getName();
        }
        distributorText.setText(UiUtils.getDisplayText(this, distributorName));
        // The condition reduces to isPrimary || !forDealerOrder. The row is hidden only when
        // forDealerOrder is true and isPrimary is false. For example, dealer order and primary
        // shows the row, while dealer order and non-primary hides it.
        setVisible(this.distributorLayout, (forDealerOrder && isPrimary) || (!forDealerOrder && isPrimary) || !forDealerOrder);
        setVisible(this.distributorAddIcon, distributor == null);
        setVisible(this.distributorRemoveIcon, distributor != null);
    }

    private void refreshMarketView() {
        MarketDTO market = null;
        if (filter != null) {
            market = filter.getMarket();
        }
        String marketName = null;
        if (market != null) {
            marketName = filter.getMarket().getMarketName();
        }
        marketText.setText(UiUtils.getDisplayText(this, marketName));
        // The market row itself is always visible; only its icons switch.
        setVisible(this.marketAddIcon, market == null);
        setVisible(this.marketRemoveIcon, market != null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1006, 1012 and 1016 match the market, distributor and customer pickers.
        // Cancelled results and results without extras leave the filter untouched.
        if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // A missing key yields null, which clears any market already in the
                        // filter.
                        MarketDTO marketDTO = (MarketDTO) extras.getSerializable("MARKET_DETAILS_KEY");
                        if (filter == null) {
                            filter = new InvoiceFilter();
                        }
                        filter.setMarket(marketDTO);
                        refreshMarketView();
                    }
                }
            }
        } else if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // A missing key yields null, which clears the distributor.
                        DistributorDTO distributorDTO = (DistributorDTO) extras.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                        if (filter == null) {
                            filter = new InvoiceFilter();
                        }
                        filter.setDistributor(distributorDTO);
                        refreshDistributorView();
                    }
                }
            }
        } else if (requestCode == 1016) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // A missing key yields null, which clears the customer.
                        CustomerDTO customerDTO = (CustomerDTO) extras.getSerializable("CUSTOMER_DETAILS_KEY");
                        if (filter == null) {
                            filter = new InvoiceFilter();
                        }
                        filter.setCustomer(customerDTO);
                        refreshCustomerView();
                    }
                }
            }
        }
    }
}
