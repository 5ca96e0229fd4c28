/*
 * Collects order-list filter criteria on one screen and hands them back to the activity that
 * launched it. Starting values arrive as launch extras in loadPreferences, and initFlags builds
 * the fixed option lists behind the three spinners. populateViews then fills the spinners and the
 * market, distributor, customer and dealer rows. The add icons open picker activities, and
 * onActivityResult stores whichever DTO comes back. applyFilter reads the spinner positions
 * against the same lists, returns every choice both as separate extras and as one OrderFilter, and
 * finishes.
 */
package com.dalveno.generic.akijFlour.ui.order;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import enums.ApprovalStatusFilter;
import n1.OrderType;
import n1.PaymentType;

import onReceiveClicked.OrderFilter;

import utils.UiUtils;

import u9.ValidationUtils;

public class OrderListFilterActivity
  extends BaseFilterActivity
  implements FilterDateRangeFragment.DateRangeListener
{
  /**
   * Each spinner shows the display text of its matching list below, so a spinner's position i
   * always refers to element i of that list.
   */
  private Spinner approveStatusSpinner;

  private Spinner orderTypeSpinner;

  private FilterDateRangeFragment dateRangeFragment;

  private TextView marketText;

  private ImageView marketAddIcon;

  private ImageView marketRemoveIcon;

  private Spinner paymentTypeSpinner;
  private LinearLayout distributorLayout;

  private ImageView distributorAddIcon;

  private TextView distributorText;

  private ImageView distributorRemoveIcon;

  private LinearLayout customerLayout;

  private TextView customerText;

  private ImageView customerAddIcon;

  private ImageView customerRemoveIcon;

  private LinearLayout dealerLayout;

  private TextView dealerText;

  private ImageView dealerAddIcon;

  private ImageView dealerRemoveIcon;

  /**
   * The current selection. Launch extras seed it, pickers and the date fragment change it, and
   * applyFilter reads it; a null entity means no restriction on that field.
   */
  private String approveStatus;
  private String orderType;
  private Calendar startDate;
  private Calendar endDate;
  private MarketDTO market;
  private String paymentType;
  private DistributorDTO distributor;
  private DealerDTO dealer;
  private CustomerDTO customer;

  /**
   * Read from the "TYPE" extra and 0 when absent; only the value 3 changes anything here, by
   * swapping the screen title.
   */
  int type;
  /**
   * These defaults hold when the launch intent has no extras, and they decide which of the
   * distributor, customer and dealer rows are shown.
   */
  private boolean isPrimary = true;
  private boolean forDealerOrder = false;

  /**
   * Filled once in initFlags; populate*Spinner and applyFilter both index into them, so their
   * order must not change between those calls.
   */
  private List<ApprovalStatusFilter> approveStatusList;
  private List<OrderType> orderTypeList;
  private List<PaymentType> paymentTypeList;

  /**
   * Request code 1016 is what onActivityResult matches to treat the result as a customer, so both
   * places must change together.
   */
  private void openCustomerList() {
    Intent intent = new Intent(OrderListFilterActivity.this, CustomerListActivity.class);
    intent.putExtra("SELECT_ONLY", true);
    startActivityForResult(intent, 1016);
  }

  /**
   * Clearing also refreshes the row so the add icon returns; applyFilter will then put a null
   * customer into the result.
   */
  private void clearCustomer() {
    this.customer = null;
    updateCustomerView();
  }

  /**
   * Request code 1018 pairs with the dealer branch of onActivityResult.
   */
  private void openDealerList() {
    Intent intent = new Intent(OrderListFilterActivity.this, DealerListActivity.class);
    intent.putExtra("SELECT_ONLY", true);
    startActivityForResult(intent, 1018);
  }

  private void clearDealer() {
    this.dealer = null;
    updateDealerView();
  }

  /**
   * Request code 1012 pairs with the distributor branch of onActivityResult.
   */
  private void openDistributorList() {
    Intent intent = new Intent(OrderListFilterActivity.this, DistributorListActivity.class);
    intent.putExtra("SELECT_ONLY", true);
    startActivityForResult(intent, 1012);
  }

  private void clearDistributor() {
    this.distributor = null;
    updateDistributorView();
  }

  /**
   * Unlike the other pickers, the market picker gets no "SELECT_ONLY" extra; request code 1006
   * pairs with the market branch of onActivityResult.
   */
  private void openMarketList() {
    startActivityForResult(new Intent(this, MarketActivity.class), 1006);
  }

  private void clearMarket() {
    this.market = null;
    updateMarketView();
  }

  /**
   * The handlers take a View only so they can be passed as View.OnClickListener method references
   * in bindListeners; the argument is ignored.
   */
  private void onMarketAddClick(View view) {
    openMarketList();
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
   * The add and remove icons are mutually exclusive: add is shown only while no customer is
   * chosen, and remove only once one is.
   */
  private void updateCustomerView() {
    String name =
        (this.customer != null) ? this.customer.getCustomerName() : null;
    customerText.setText(UiUtils.getDisplayText(this, name));
    // The customer row appears only for non-primary use (isPrimary false).
    setVisible(customerLayout, !this.isPrimary);
    setVisible(this.customerAddIcon, (this.customer == null));
    setVisible(this.customerRemoveIcon, customer != null);
  }

  private void updateDealerView() {
    String name = (this.dealer != null) ? this.dealer.getName() : null;
    dealerText.setText(UiUtils.getDisplayText(this, name));
    // The dealer row appears only when the "FOR_DEALER_ORDER" extra was true.
    setVisible(dealerLayout, this.forDealerOrder);
    setVisible(this.dealerAddIcon, (this.dealer == null));
    setVisible(this.dealerRemoveIcon, dealer != null);
  }

  private void updateDistributorView() {
    String name = (this.distributor != null) ? this.distributor.getName() : null;
    distributorText.setText(UiUtils.getDisplayText(this, name));
    // The condition reduces to isPrimary or not forDealerOrder. With forDealerOrder true and
    // isPrimary false it is false and the row is hidden; with the defaults (isPrimary true,
    // forDealerOrder false) it is shown.
    setVisible(distributorLayout, (this.forDealerOrder && this.isPrimary) || (!this.forDealerOrder && this.isPrimary) || !this.forDealerOrder);
    setVisible(this.distributorAddIcon, (this.distributor == null));
    setVisible(this.distributorRemoveIcon, distributor != null);
  }

/**
 * The market row is always visible; only the icons swap depending on whether a market is set.
 */
private void updateMarketView() {
    String name = (this.market != null) ? this.market.getMarketName() : null;
    this.marketText.setText(UiUtils.getDisplayText(this, name));
    setVisible(this.marketAddIcon, (this.market == null));
    setVisible(this.marketRemoveIcon, (this.market != null));
  }

  /**
   * The adapter shows display strings, while the saved orderType is matched against the name list.
   * Both lists come from the same orderTypeList, so a name match at position 2 (RETURN_ORDER)
   * selects the third shown entry.
   */
  private void populateOrderTypeSpinner() {
    List<String> arr = OrderType.getDisplayList(this.orderTypeList);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_dropdown_item, arr);
    this.orderTypeSpinner.setAdapter(adapter);
    int index =
            UiUtils.indexOf(OrderType.getNameList(this.orderTypeList),
                    this.orderType);
    this.orderTypeSpinner.setSelection(index);
  }

  /**
   * Same scheme as the order type spinner, applied to paymentTypeList and the saved paymentType.
   */
  private void populatePaymentTypeSpinner() {
    List<String> arr = PaymentType.getDisplayList(this.paymentTypeList);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_dropdown_item, arr);
    this.paymentTypeSpinner.setAdapter(adapter);
    int index =
            UiUtils.indexOf(PaymentType.getNameList(paymentTypeList),
                    this.paymentType);
    this.paymentTypeSpinner.setSelection(index);
  }

  /**
   * Same scheme again: the saved approveStatus name picks the position within approveStatusList.
   */
  private void populateApproveStatusSpinner() {
    List<String> arr = ApprovalStatusFilter.getDisplayList(this.approveStatusList);
    ArrayAdapter<String> adapter =
            new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, arr);
    this.approveStatusSpinner.setAdapter(adapter);
    int approveStatusIndex =
            UiUtils.indexOf(ApprovalStatusFilter.getNameList(this.approveStatusList), this.approveStatus);
    this.approveStatusSpinner.setSelection(approveStatusIndex);
  }

  /**
   * Any other type keeps whatever title the activity already has.
   */
  private void updateTitle() {
    if (this.type == 3) {
      setTitle(R.string.title_order_summary_filter);
    }
  }

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_akij_plastics_order_list_filter);
  }

  /**
   * Builds the result from the on-screen state. Spinner values are read from their current
   * positions rather than from the fields loaded at launch, so whatever the user picked wins.
   */
  @Override
  protected void applyFilter() {
    String approveStatus = null;
    Intent intent = new Intent();
    if (this.approveStatusSpinner != null) {
      int approveStatusIndex = this.approveStatusSpinner.getSelectedItemPosition();

      // getSelectedItemPosition returns -1 when nothing is selected. The bounds check then skips
      // the extra, and the OrderFilter field stays null.
      if (ValidationUtils.isNotEmpty(this.approveStatusList) && approveStatusIndex >= 0 && approveStatusIndex < this.approveStatusList.size()) {
        approveStatus = this.approveStatusList.get(approveStatusIndex).getName();
        intent.putExtra("FILTER_APPROVE_STATUS", approveStatus);
      }
    }
    String orderType = null;
    if (this.orderTypeSpinner != null) {
      int orderTypeIndex = this.orderTypeSpinner.getSelectedItemPosition();

      if (ValidationUtils.isNotEmpty(this.orderTypeList) && orderTypeIndex >= 0 && orderTypeIndex < this.orderTypeList.size()) {
        orderType = this.orderTypeList.get(orderTypeIndex).getName();
        intent.putExtra("FILTER_ORDER_TYPE", orderType);
      }
    }
    // The dates and the market are always put, even when null, so the caller can tell a cleared
    // value from one that was never sent.
    intent.putExtra("FILTER_START_DATE", this.startDate);
    intent.putExtra("FILTER_END_DATE", this.endDate);
    intent.putExtra("FILTER_MARKET", this.market);
    String paymentType = null;
    if (this.paymentTypeSpinner != null) {
      int paymentTypeIndex = this.paymentTypeSpinner.getSelectedItemPosition();

      if (ValidationUtils.isNotEmpty(paymentTypeList) && paymentTypeIndex >= 0 && paymentTypeIndex < paymentTypeList.size()) {
        paymentType = paymentTypeList.get(paymentTypeIndex).getName();
        intent.putExtra("FILTER_PAYMENT_TYPE", paymentType);
      }
    }
    // Entity selections are put the same way, null included, which carries a cleared picker
    // through to the caller.
    intent.putExtra("FILTER_DISTRIBUTOR" , this.distributor);
    intent.putExtra("FILTER_DEALER" , this.dealer);
    intent.putExtra("FILTER_CUSTOMER" , this.customer);

    // The OrderFilter repeats the separate extras, so a caller can read either the single
    // "FILTER_ORDER_LIST" object or the individual keys.
    OrderFilter orderFilter = new OrderFilter();
    orderFilter.setApproveFilter(approveStatus);
    orderFilter.setOrderType(orderType);
    orderFilter.setFromDate(this.startDate);
    orderFilter.setToDate(this.endDate);
    orderFilter.setMarket(this.market);
    orderFilter.setPaymentType(paymentType);
    orderFilter.setDistributor(this.distributor);
    orderFilter.setDealer(this.dealer);
    orderFilter.setCustomer(this.customer);

    intent.putExtra("FILTER_ORDER_LIST", orderFilter);

    // -1 is Activity.RESULT_OK; finishing here returns the intent to the launching activity.
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Reads the filter the caller currently has, so the screen reopens with the previous choices.
   * Keys missing from the bundle leave their fields null or give the stated defaults.
   */
  @Override
  protected void loadPreferences() {
    super.loadPreferences();
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      this.type = bundle.getInt("TYPE", 0);
      this.approveStatus = bundle.getString("FILTER_APPROVE_STATUS");
      this.orderType = bundle.getString("FILTER_ORDER_TYPE");
      // Bundle.getSerializable returns null for a missing key, and casting null is allowed, so an
      // absent date or entity stays unset.
      this.startDate = (Calendar) bundle.getSerializable("FILTER_START_DATE");
      this.endDate = (Calendar) bundle.getSerializable("FILTER_END_DATE");
      this.market = (MarketDTO) bundle.getSerializable("FILTER_MARKET");
      this.paymentType = bundle.getString("FILTER_PAYMENT_TYPE");
      this.distributor = (DistributorDTO) bundle.getSerializable("FILTER_DISTRIBUTOR");
      this.dealer = (DealerDTO) bundle.getSerializable("FILTER_DEALER");
      this.isPrimary = bundle.getBoolean("IS_PRIMARY", true);
      this.forDealerOrder = bundle.getBoolean("FOR_DEALER_ORDER", false);
      this.customer = (CustomerDTO) bundle.getSerializable("FILTER_CUSTOMER");
    }
  }

  /**
   * Hands the loaded dates to the date-range fragment so it starts from the previous range; the
   * null check covers a layout without that fragment.
   */
  @Override
  protected void loadData() {
    super.loadData();
    if (this.dateRangeFragment != null) {
      this.dateRangeFragment.setRange(this.startDate, this.endDate);
    }
  }

  /**
   * The icons are dereferenced directly, so bindViews must already have assigned them or this
   * throws a NullPointerException.
   */
  @Override
  protected void bindListeners() {
    super.bindListeners();
    this.marketAddIcon.setOnClickListener(this::onMarketAddClick);
    this.marketRemoveIcon.setOnClickListener(this::onMarketRemoveClick);
    this.distributorAddIcon.setOnClickListener(this::onDistributorAddClick);
    this.distributorRemoveIcon.setOnClickListener(this::onDistributorRemoveClick);
    this.customerAddIcon.setOnClickListener(this::onCustomerAddClick);
    this.customerRemoveIcon.setOnClickListener(this::onCustomerRemoveClick);
    this.dealerAddIcon.setOnClickListener(this::onDealerAddClick);
    this.dealerRemoveIcon.setOnClickListener(this::onDealerRemoveClick);
  }

  /**
   * Called by the date-range fragment. It only records the dates, and applyFilter reads them when
   * the filter is applied.
   */
  @Override
  public void onDateRangeChanged(Calendar startDate, Calendar endDate) {
    this.startDate = startDate;
    this.endDate = endDate;
  }

  /**
   * The first entry of each list is its ALL option, so a fresh spinner with position 0 means no
   * restriction by value.
   */
  @Override
  protected void createHelpers() {
    super.createHelpers();

    this.approveStatusList = new ArrayList<ApprovalStatusFilter>();
    this.approveStatusList.add(ApprovalStatusFilter.ALL);
    this.approveStatusList.add(ApprovalStatusFilter.PENDING);
    this.approveStatusList.add(ApprovalStatusFilter.APPROVED);
    this.approveStatusList.add(ApprovalStatusFilter.REJECTED);
    this.approveStatusList.add(ApprovalStatusFilter.APPROVED_AND_REJECTED);
    this.approveStatusList.add(ApprovalStatusFilter.FORWARDED);

    this.orderTypeList = new ArrayList<>();
    this.orderTypeList.add(OrderType.ALL);
    this.orderTypeList.add(OrderType.ORDER);
    this.orderTypeList.add(OrderType.RETURN_ORDER);

    this.paymentTypeList = new ArrayList<>();
    this.paymentTypeList.add(PaymentType.ALL);
    this.paymentTypeList.add(PaymentType.CASH);
    this.paymentTypeList.add(PaymentType.CREDIT);
  }

  /**
   * Spinners, text views and icons are looked up by id. The date fragment is found through the
   * support fragment manager because it is a fragment, not a view.
   */
  @Override
  protected void bindViews() {
    super.bindViews();
    this.approveStatusSpinner = (Spinner) findViewById(R.id.spinner_approve_status);
    this.orderTypeSpinner = (Spinner) findViewById(R.id.spinner_order_type);
    this.dateRangeFragment =
            (FilterDateRangeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_filter_date_range);
    this.marketText = (TextView) findViewById(R.id.tv_market);
    this.marketAddIcon = (ImageView) findViewById(R.id.iv_market_add);
    this.marketRemoveIcon = (ImageView) findViewById(R.id.iv_market_remove);
    this.paymentTypeSpinner = (Spinner) findViewById(R.id.spinner_payment_type);
    this.distributorLayout = (LinearLayout) findViewById(R.id.ll_distributor);
    this.distributorText = (TextView) findViewById(R.id.tv_distributor);
    this.distributorAddIcon = (ImageView) findViewById(R.id.iv_distributor_add);
    this.distributorRemoveIcon = (ImageView) findViewById(R.id.iv_distributor_remove);

    this.customerLayout = (LinearLayout) findViewById(R.id.ll_customer);
    this.customerText = (TextView) findViewById(R.id.tv_customer);
    this.customerAddIcon = (ImageView) findViewById(R.id.iv_customer_add);
    this.customerRemoveIcon = (ImageView) findViewById(R.id.iv_customer_remove);

    this.dealerLayout = (LinearLayout) findViewById(R.id.ll_dealer);
    this.dealerText = (TextView) findViewById(R.id.tv_dealer);
    this.dealerAddIcon = (ImageView) findViewById(R.id.iv_dealer_add);
    this.dealerRemoveIcon = (ImageView) findViewById(R.id.iv_dealer_remove);
  }

  /**
   * Every step here dereferences views from bindViews and lists from initFlags, so both must have
   * run first; the row updates also depend on the flags set in loadPreferences.
   */
  @Override
  protected void populateViews() {
    super.populateViews();
    updateTitle();
    populateApproveStatusSpinner();
    populateOrderTypeSpinner();
    updateMarketView();
    populatePaymentTypeSpinner();
    updateDistributorView();
    updateCustomerView();
    updateDealerView();
  }

  /**
   * Each branch acts only on RESULT_OK (-1) with a non-null intent and extras. A cancelled picker
   * therefore leaves the current selection and view unchanged.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == 1006) {
      if (resultCode == RESULT_OK && intent != null) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
          // The key must match the one the market picker puts into its result; a missing key
          // yields null and clears the market.
          Serializable serializable = bundle.getSerializable("MARKET_DETAILS_KEY");
          this.market = (MarketDTO) serializable;
          updateMarketView();
        }
      }
    } else if (requestCode == 1012) {
      if (resultCode == RESULT_OK && intent != null) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
          Serializable serializable =
                  bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
          this.distributor = (DistributorDTO) serializable;
          updateDistributorView();
        }
      }
    } else if (requestCode == 1016) {
      if (resultCode == RESULT_OK && intent != null) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
          Serializable serializable =
                  bundle.getSerializable("CUSTOMER_DETAILS_KEY");
          this.customer = (CustomerDTO) serializable;
          updateCustomerView();
        }
      }
    } else if (requestCode == 1018) {
      if (resultCode == RESULT_OK && intent != null) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
          Serializable serializable =
                  bundle.getSerializable("DEALER_DETAILS_KEY");
          this.dealer = (DealerDTO) serializable;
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
