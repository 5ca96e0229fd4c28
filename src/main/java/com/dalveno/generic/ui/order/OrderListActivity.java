/*
 * Shows a list of orders of one of four kinds, chosen from intent extras: primary or secondary,
 * each either for dealers or not. loadData picks the loader. Dealer and retailer-to-dealer lists
 * come back from tasks through onResult, while primary and secondary lists are fetched with
 * Retrofit and passed to handlePrimaryResponse or handleSecondaryResponse. Each path stores the
 * server stats in statData, updates the totals header, keeps the orders list and rebuilds the
 * adapter. For secondary orders, a chip row driven by a tab value in OrderViewModel narrows the
 * list to to-deliver, delivered, open or closed orders. Selected orders can be invoiced through a
 * dialog, and the filter and detail screens report back through onActivityResult to trigger a
 * reload.
 */
package com.dalveno.generic.ui.order;

import exception.MissingDataException;

import base.BaseActivity;

import dialogs.OrderInvoiceDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.ApproveDisapproveDTO;
import com.dalveno.generic.dto.BaseEntityDTO;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerOrderDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.PrimaryOrderDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.response.BaseListStatResponseData;
import com.dalveno.generic.response.DealerOrderListResponseData;
import com.dalveno.generic.response.PrimaryOrderListResponse;
import com.dalveno.generic.response.PrimaryOrderListResponseData;
import com.dalveno.generic.response.RetailerToDealerOrderListResponseData;
import com.dalveno.generic.response.SecondaryOrderListResponse;
import com.dalveno.generic.response.SecondaryOrderListResponseData;
import com.dalveno.generic.response.customResponse.OrderApproveCustomResponse;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;

import helper.ApproveDailyHelper;
import helper.PermissionChecker;
import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.SecondaryOrderService;
import api.PrimaryOrderService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import invoicerequest.InvoiceRequestKey;

import viewmodel.OrderViewModel;

import retailerorder.RetailerToDealerOrderTask;

import enums.ApprovalStatusFilter;
import enums.PermissionKey;
import enums.ConfigKey;

import approval.ApproveOrderTask;

import model.MiddlewareMenuItem;
import model.SpannableItem;

import onReceiveClicked.OrderFilter;

import dealerorder.DealerOrderTask;

import invoice.InvoiceTask;

import utils.PreferenceUtils;
import utils.UiUtils;
import u9.ValidationUtils;
import utils.AmountFormatter;
import utils.DateUtils;

/**
 * Task results arrive through ClaimResponseListener.onResult, which routes them by result key; the
 * primary and secondary lists use their own Retrofit callbacks instead.
 */
public class OrderListActivity extends BaseActivity
        implements ClaimResponseListener {

    private TextView countText;
    private TextView totalAmountText;
    private TextView totalVolumeText;
    private LinearLayout totalVolumeLayout;
    private LinearLayout syncedLayout;
    private TextView syncedCountText;
    private TextView orderTypeCountText;
    private LinearLayout notSyncedLayout;
    private TextView notSyncedCountText;
    private TextView viewSummaryText;
    private ListView orderListView;
    private CheckBox selectAllCheckBox;
    private TextView createMultipleInvoiceText;
    private ChipGroup chipGroup;
    private Chip openChip;
    private Chip deliveredChip;
    private Chip toDeliverChip;
    private Chip closedChip;
    private OrderAdapter orderAdapter;

    private OrderViewModel viewModel;

    private String orderType;
    private String approveFilter;
    private MarketDTO market;
    private String paymentType;
    private Calendar fromDate;
    private Calendar toDate;
    private DistributorDTO distributor;
    private DealerDTO dealer;
    private CustomerDTO customer;

    /**
     * The orders the adapter shows. Each loader replaces it, and for secondary orders filterByTab
     * replaces it again with the subset for the current tab.
     */
    private List<? extends OrderBaseDTO> orders = new ArrayList<>();
    /**
     * The full, unfiltered secondary list from the last secondary response. filterByTab and
     * updateDeliveryCounts read it, and filterByTab returns early while it is still null.
     */
    private List<? extends OrderBaseDTO> secondaryOrders;
    /**
     * The last list response data; updateStats reads the count, amount, synced counts and content
     * from it.
     */
    private BaseListStatResponseData statData;
    private InvoiceTask invoiceTask;
    /**
     * totalToInvoice is the number of selected orders, invoiceIndex is the next slot in
     * selectedPositions to submit, and createdInvoiceCount counts successes. All three are reset
     * in onCreateMultipleInvoice and advanced in onResult.
     */
    int createdInvoiceCount = 0;
    int totalToInvoice = 0;
    int invoiceIndex = 0;
    /**
     * Holds the ids returned by the adapter's getSelectedIds, not list positions.
     * getSelectedOrders looks them up in secondaryOrderById, and createInvoice submits them one by
     * one.
     */
    List<Long> selectedPositions = null;

    /**
     * isPrimary and forDealerOrder together choose the loader, the extras sent to the detail and
     * summary screens, and which controls appear; the defaults give a primary, non-dealer list.
     */
    private boolean isPrimary = true;
    private boolean forDealerOrder = false;
    private boolean fromInvoiceWaiting = false;
    /**
     * Null unless the screen opens waiting for invoice, where loadPreferences sets it to false. It
     * is passed unchanged into every loader's filter, and the filter screen never changes it.
     */
    private Boolean isComplete;
    /**
     * Set in applyVisibility and read by updateAdapter, where it is one of the two conditions that
     * allow row selection.
     */
    private boolean canCreateInvoice = false;
    /**
     * The mode string read from ORDER_TYPE. It defaults to empty, and loadPreferences maps empty
     * to the ALL approval filter.
     */
    private String orderTypeExtra = "";
    private boolean showOrderVolume;
    private boolean assignDistributionPoint;

    /**
     * Ids passed to the summary screen. handleSecondaryResponse adds every loaded id, then
     * filterByTab clears the list and keeps only orders on the current tab that have a non-zero
     * amount.
     */
    private ArrayList<Long> selectedOrderIds = new ArrayList<>();
    /**
     * Maps tab numbers to chips. registerChipMapping fills it only for secondary lists, so for
     * primary lists highlightChip receives null and does nothing.
     */
    private Map<Integer, Chip> chipByStatus = new HashMap<>();
    /**
     * Lookup from order id to secondary order. It is filled in handleSecondaryResponse and used to
     * turn selected ids into orders for the invoice dialog.
     */
    private Map<Long, SecondaryOrderDTO> secondaryOrderById = new HashMap<>();

    /**
     * Tab numbers follow filterByTab: the to-deliver chip is 0, delivered is 1, open is 2 and
     * closed is 3. Setting the tab in the view model lets the observer in onFilterTabChanged do
     * the filtering.
     */
    private void onCreatedClick(View v) {
        viewModel.setFilterTab(0);
    }

    private void onDeliveredClick(View v) {
        viewModel.setFilterTab(1);
    }

    private void onClosedClick(View v) {
        viewModel.setFilterTab(3);
    }

    /**
     * The open chip maps to tab 2, which keeps orders that have no approval decision.
     */
    private void onOpenClick(View v) {
        viewModel.setFilterTab(2);
    }

    /**
     * Callback from the invoice dialog. Only a true result reloads the list, drops the selection
     * and recomputes whether the invoice button shows.
     */
    private void onInvoiceListDone(boolean res) {
        if (res) {
            loadData();
            clearSelection();
            updateCreateButtonVisibility();
        }
    }

    /**
     * Swaps the search field's icon, text and hint colors and close icon for black variants,
     * finding the inner views through the ids in the app's R class.
     */
    private void styleSearchView(SearchView searchView) {
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_black));
        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        editText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black));
    }

    /**
     * Reloads when the view model's saved flag turns true, then sets it back to false so the same
     * change does not trigger another reload.
     */
    private void onSavedFlagChanged(Boolean saved) {
        if (saved != null && ValidationUtils.isTrue(saved)) {
            loadData();
            viewModel.setSavedFlag(false);
        }
    }

    /**
     * Runs on every tab change from the view model. All chips go back to the white style before
     * highlightChip marks the chosen one. The adapter's selection is reset before the list is
     * refiltered and a new adapter is built, so no selection carries over between tabs.
     */
    private void onFilterTabChanged(Integer tab) {
        styleFilterChips();
        viewModel.setSelectedTab(this, tab);
        if (orderAdapter != null) {
            orderAdapter.reset();
        }
        updateSelectAllCheckBox();
        highlightChip(chipByStatus.get(tab));
        filterByTab(tab);
        updateAdapter();
        updateCreateButtonVisibility();
    }

    /**
     * isPressed is true only for a user tap. Programmatic changes, such as setChecked(false) in
     * clearSelection, therefore do not push a select-all or deselect-all into the adapter.
     */
    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed() && orderAdapter != null) {
            orderAdapter.setAllSelected(isChecked);
        }
    }

    /**
     * The row index is passed straight to openOrderDetails, which reads the order back from the
     * adapter.
     */
    private void onOrderItemClick(AdapterView<?> parent, View view, int position, long id) {
        openOrderDetails(position);
    }

    private void onViewSummaryClick(View v) {
        openOrderSummary();
    }

    private void onCreateInvoiceClick(View v) {
        onCreateMultipleInvoice();
    }

    /**
     * The adapter calls this whenever its selection changes. The argument is ignored because
     * button visibility is recomputed from the adapter's selected ids.
     */
    private void onAllSelectionChanged(boolean selected) {
        updateCreateButtonVisibility();
    }

    /**
     * The adapter passes the order id here, and approveOrder always sends an approval, never a
     * rejection.
     */
    private void onOrderApproveClicked(Long position) {
        approveOrder(position);
    }

    /**
     * Starts observing the view model's saved flag and tab selection. It needs viewModel to have
     * been created by createHelpers already.
     */
    @Override
    protected void onPostInit() {
        observeSavedFlag(viewModel.getSavedFlag());
        observeTabSelection(viewModel.getTabSelection());
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_order_list);
    }

    /**
     * Reads the two mode flags, then only the extra that fits the mode: a dealer for primary
     * dealer history, a distributor for primary non-dealer history, and a customer for secondary
     * customer history. fromInvoiceWaiting is set only for secondary lists. For example,
     * IS_PRIMARY_ORDER false with ORDER_TYPE ORDER_WAITING_FOR_INVOICE sets it, while the same
     * ORDER_TYPE on a primary list is ignored here.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isPrimary = bundle.getBoolean("IS_PRIMARY_ORDER", true);
            forDealerOrder = bundle.getBoolean("FOR_DEALER_ORDER", false);
            orderTypeExtra = bundle.getString("ORDER_TYPE", "");
            if (forDealerOrder) {
                if (isPrimary) {
                    if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_HISTORY_FROM_DEALER")) {
                        dealer = (DealerDTO) bundle.getSerializable("DEALER_DETAILS_KEY");
                    }
                } else {
                    if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_HISTORY_FROM_CUSTOMER")) {
                        customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                    }
                    if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_WAITING_FOR_INVOICE")) {
                        fromInvoiceWaiting = true;
                    }
                }
            } else {
                if (isPrimary) {
                    if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_HISTORY_FROM_DISTRIBUTOR")) {
                        distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                    }
                } else {
                    if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_HISTORY_FROM_CUSTOMER")) {
                        customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                    }
                    if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_WAITING_FOR_INVOICE")) {
                        fromInvoiceWaiting = true;
                    }
                }
            }
        }
    }

    /**
     * Each chip writes its tab number into the view model. The select-all box, row clicks, summary
     * link and invoice button are wired to their own handlers.
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        openChip.setOnClickListener(this::onOpenClick);
        deliveredChip.setOnClickListener(this::onDeliveredClick);
        closedChip.setOnClickListener(this::onClosedClick);
        toDeliverChip.setOnClickListener(this::onCreatedClick);
        selectAllCheckBox.setOnCheckedChangeListener(this::onSelectAllChanged);
        orderListView.setOnItemClickListener(this::onOrderItemClick);
        viewSummaryText.setOnClickListener(this::onViewSummaryClick);
        createMultipleInvoiceText.setOnClickListener(this::onCreateInvoiceClick);
    }

    /**
     * Picks one of four loaders from the two mode flags: dealer orders for primary dealer lists,
     * retailer-to-dealer orders for secondary dealer lists, and the Retrofit loaders otherwise.
     */
    @Override
    protected void loadData() {
        super.loadData();
        if (forDealerOrder) {
            if (isPrimary) {
                loadDealerOrders();
            } else {
                loadRetailerToDealerOrders();
            }
        } else {
            if (isPrimary) {
                loadPrimaryOrders();
            } else {
                loadSecondaryOrders();
            }
        }
    }

    /**
     * Dispatches task results by key. Each branch turns an ApiError into an exception so that it
     * lands in that branch's catch.
     */
    @Override
    public void onResult(ApiResult ret) {
        if (ret == null) {
            return;
        }
        // Dealer list. Stats are shown before the content check, so a response with stats but no
        // content updates the header and then stops. An empty list shows the no-data dialog but is
        // still stored and shown.
        if (ValidationUtils.isEqual(ret.getKey(), DealerOrderTask.TASK_ID)) {
            try {
                if (ret.getData() instanceof ApiError) throw new Exception();
                DealerOrderListResponseData data = (DealerOrderListResponseData) ret.getData();
                if (data == null) throw new MissingDataException("Data");
                statData = data;
                updateStats();
                List<DealerOrderDTO> orders = data.getContent();
                if (orders == null) throw new MissingDataException("No Data");
                if (orders.size() == 0) {
                    showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
                }
                this.orders = orders;
                updateAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(ret.getKey(), RetailerToDealerOrderTask.TASK_ID)) {
            try {
                if (ret.getData() instanceof ApiError) throw new Exception();
                RetailerToDealerOrderListResponseData data = (RetailerToDealerOrderListResponseData) ret.getData();
                if (data == null) throw new MissingDataException("Data");
                statData = data;
                updateStats();
                List<RetailerToDealerOrderDTO> orders = data.getContent();
                if (orders == null) throw new MissingDataException("No Data");
                if (orders.size() == 0) {
                    showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
                }
                this.orders = orders;
                updateAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(ret.getKey(), InvoiceTask.TASK_ID)) {
            // Invoices are created one at a time; each result starts the next selected order
            try {
                if (ret.getData() instanceof ApiError) throw new Exception();
                Long invoiceId = (Long) ret.getData();
                if (invoiceId == null) throw new MissingDataException("Data");
                // Worked example with three selected ids a, b, c and invoiceIndex at 1: a success
                // submits b with counts 2 of 3, moves invoiceIndex to 2 and counts one success.
                // Once invoiceIndex equals totalToInvoice, the last success adds one more, shows
                // the created-of-total dialog, reloads and clears the selection.
                if (invoiceIndex != totalToInvoice) {
                    createInvoice(selectedPositions.get(invoiceIndex));
                    invoiceIndex++;
                    createdInvoiceCount++;
                } else {
                    createdInvoiceCount++;
                    showErrorDialog(R.string.dialog_title_success, getResources().getString(R.string.successfully_created_invoice, createdInvoiceCount, totalToInvoice));
                    loadData();
                    clearSelection();
                }
            } catch (Exception e) {
                // On failure, the message names the id submitted last (at invoiceIndex - 1) and
                // the selection is cleared. The run then either ends with the success count or
                // submits the next id; createdInvoiceCount is not increased on this path.
                showErrorDialog(R.string.dialog_title_error, String.format(Locale.US, "%s %s: %d", e.getMessage(), getResources().getString(R.string.order_validation_for_saved_order), selectedPositions.get(invoiceIndex - 1)));
                clearSelection();
                if (invoiceIndex == totalToInvoice) {
                    String successMessage = getResources().getString(R.string.successfully_created_invoice, createdInvoiceCount, totalToInvoice);
                    showErrorDialog(R.string.dialog_title_success, successMessage);
                    loadData();
                    return;
                }
                createInvoice(selectedPositions.get(invoiceIndex));
                invoiceIndex++;
                loadData();
            }
        } else if (ValidationUtils.isEqual(ret.getKey(), InvoiceRequestKey.TASK_ID)) {
            try {
                if (ret.getData() instanceof ApiError) throw new Exception();
                Long invoiceId = (Long) ret.getData();
                if (invoiceId == null) throw new MissingDataException("Data");
                if (invoiceIndex != totalToInvoice) {
                    createInvoice(selectedPositions.get(invoiceIndex));
                    invoiceIndex++;
                    createdInvoiceCount++;
                } else {
                    createdInvoiceCount++;
                    showErrorDialog(R.string.dialog_title_success, getResources().getString(R.string.successfully_created_invoice, createdInvoiceCount, totalToInvoice));
                    loadData();
                    clearSelection();
                }
            } catch (Exception e) {
                showErrorDialog(R.string.dialog_title_error, String.format(Locale.US, "%s %s: %d", e.getMessage(), getResources().getString(R.string.order_validation_for_saved_order), selectedPositions.get(invoiceIndex - 1)));
                clearSelection();
                if (invoiceIndex == totalToInvoice) {
                    String successMessage = getResources().getString(R.string.successfully_created_invoice, createdInvoiceCount, totalToInvoice);
                    showErrorDialog(R.string.dialog_title_success, successMessage);
                    loadData();
                    return;
                }
                createInvoice(selectedPositions.get(invoiceIndex));
                invoiceIndex++;
                loadData();
            }
        } else if (ValidationUtils.isEqual(ret.getKey(), ApproveOrderTask.TASK_ID)) {
            try {
                // A successful approval reloads only the secondary orders, and the dialog text
                // picks Approved or Rejected from isApproved. A failure reported in the body shows
                // an error dialog, while exceptions are only logged.
                if (ret.getData() instanceof ApiError) throw new Exception();
                OrderApproveCustomResponse res = (OrderApproveCustomResponse) ret.getData();
                if (res.getData().getSuccess()) {
                    UiUtils.showDialog(this, R.string.dialog_title_success, String.format("Order %s Successfully", res.isApproved() ? "Approved" : "Rejected"));
                    loadSecondaryOrders();
                } else {
                    UiUtils.showDialog(this, R.string.dialog_title_error, String.format("Order %s Failed", res.isApproved() ? "Approve" : "Reject"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an OrderFilter from the current dealer, customer, date range and other filter fields.
     * The result comes back through onResult under RetailerToDealerOrderTask.TASK_ID.
     */
    private void loadRetailerToDealerOrders() {
        RetailerToDealerOrderTask task = new RetailerToDealerOrderTask(this, this);
        OrderFilter filter = new OrderFilter();
        filter.setDealer(dealer);
        filter.setCustomer(customer);
        filter.setFromDate(fromDate);
        filter.setToDate(toDate);
        filter.setApproveFilter(approveFilter);
        filter.setOrderType(orderType);
        filter.setIsComplete(isComplete);
        filter.setMarket(market);
        filter.setPaymentType(paymentType);
        task.setFilter(filter);
        task.execute();
    }

    /**
     * Works like loadRetailerToDealerOrders but sends the distributor instead of the customer.
     * Results come back under DealerOrderTask.TASK_ID.
     */
    private void loadDealerOrders() {
        DealerOrderTask task = new DealerOrderTask(this, this);
        OrderFilter filter = new OrderFilter();
        filter.setDistributor(distributor);
        filter.setDealer(dealer);
        filter.setFromDate(fromDate);
        filter.setToDate(toDate);
        filter.setApproveFilter(approveFilter);
        filter.setOrderType(orderType);
        filter.setIsComplete(isComplete);
        filter.setMarket(market);
        filter.setPaymentType(paymentType);
        task.setFilter(filter);
        task.execute();
    }

    /**
     * Each call creates a fresh task and passes its 1-based position and the total; for example,
     * invoiceIndex 0 of 3 reports 1 of 3. The caller advances invoiceIndex afterwards.
     */
    private void createInvoice(Long id) {
        invoiceTask = new InvoiceTask(this, this);
        invoiceTask.setCounts(invoiceIndex + 1, totalToInvoice).submit(id);
    }

    /**
     * Maps the ORDER_TYPE mode to an approval filter. Pending, approved and rejected history use
     * their own status. Waiting for invoice uses approved and also sets isComplete to false. Every
     * other value, including empty, uses ALL.
     */
    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        String approveFilterName;
        if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_HISTORY")) {
            approveFilterName = ApprovalStatusFilter.ALL.name();
        } else if (ValidationUtils.isEqual(orderTypeExtra, "PENDING_ORDER_HISTORY")) {
            approveFilterName = ApprovalStatusFilter.PENDING.name();
        } else if (ValidationUtils.isEqual(orderTypeExtra, "APPROVED_ORDER_HISTORY")) {
            approveFilterName = ApprovalStatusFilter.APPROVED.name();
        } else if (ValidationUtils.isEqual(orderTypeExtra, "REJECTED_ORDER_HISTORY")) {
            approveFilterName = ApprovalStatusFilter.REJECTED.name();
        } else if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_HISTORY_FROM_REPORT")) {
            approveFilterName = ApprovalStatusFilter.ALL.name();
        } else if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_WAITING_FOR_INVOICE")) {
            approveFilterName = ApprovalStatusFilter.APPROVED.name();
            isComplete = false;
        } else if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_HISTORY_FROM_DISTRIBUTOR")) {
            approveFilterName = ApprovalStatusFilter.ALL.name();
        } else if (ValidationUtils.isEqual(orderTypeExtra, "ORDER_HISTORY_FROM_CUSTOMER")) {
            approveFilterName = ApprovalStatusFilter.ALL.name();
        } else {
            approveFilterName = ApprovalStatusFilter.ALL.name();
        }
        approveFilter = approveFilterName;
        // Both ends of the range start at the current time. Pending and waiting-for-invoice lists
        // move fromDate back 7 days, so they cover the past week up to now.
        fromDate = Calendar.getInstance();
        toDate = Calendar.getInstance();
        boolean pending = ValidationUtils.isEqual(orderTypeExtra, "PENDING_ORDER_HISTORY");
        boolean waitingForInvoice = ValidationUtils.isEqual(orderTypeExtra, "ORDER_WAITING_FOR_INVOICE");
        if (pending || waitingForInvoice) {
            fromDate.add(Calendar.DAY_OF_MONTH, -7);
        }
    }

    /**
     * Gets the activity-scoped OrderViewModel; the observers, tab handling, selection rules and
     * button visibility all read it.
     */
    @Override
    protected void createHelpers() {
        super.createHelpers();
        viewModel = new ViewModelProvider(this).get(OrderViewModel.class);
    }

    /**
     * Binds every view that the other hooks use without null checks, so later steps depend on this
     * having run.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        countText = findViewById(R.id.tv_count);
        totalAmountText = findViewById(R.id.tv_total_amount);
        totalVolumeText = findViewById(R.id.tvTotalVolume);
        totalVolumeLayout = findViewById(R.id.llTotalVolume);
        syncedLayout = findViewById(R.id.ll_synced);
        syncedCountText = findViewById(R.id.tv_sync_count);
        notSyncedLayout = findViewById(R.id.ll_not_synced);
        notSyncedCountText = findViewById(R.id.tv_not_sync_count);
        viewSummaryText = findViewById(R.id.tv_view_summary);
        orderListView = findViewById(R.id.list);
        selectAllCheckBox = findViewById(R.id.cbSelectAllForInvoice);
        createMultipleInvoiceText = findViewById(R.id.btnCreateMultipleInvoice);
        chipGroup = findViewById(R.id.chipGroup);
        openChip = findViewById(R.id.chipOpen);
        toDeliverChip = findViewById(R.id.chipToDeliver);
        deliveredChip = findViewById(R.id.chipDelivered);
        closedChip = findViewById(R.id.chipClosed);
        orderTypeCountText = findViewById(R.id.tvOrderTypeWiseCount);
    }

    /**
     * Shows the header from whatever statData holds and builds the adapter from the current
     * orders. For secondary lists it also registers the chips and selects tab 0.
     */
    @Override
    protected void populateViews() {
        super.populateViews();
        updateStats();
        updateAdapter();
        registerChipMapping();
    }

    /**
     * Invoice creation needs both the waiting-for-invoice mode and one of two invoice permissions.
     * The two config flags are cached for updateAdapter, and the chip row and per-tab counts are
     * shown only for secondary lists.
     */
    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        canCreateInvoice =
                ValidationUtils.isTrue(
                        fromInvoiceWaiting &&
                                (PermissionChecker.hasPermission(this, PermissionKey.CREATE_CUSTOMER_RETAILER_INVOICE)
                                        || PermissionChecker.hasPermission(this, PermissionKey.CREATE_RETAILER_TO_DEALER_INVOICE)));
        showOrderVolume = ApproveDailyHelper.isEnabled(this, ConfigKey.FOR_SECONDARY_ORDER_SHOW_ORDER_VOLUME_WITH_ORDER_AMOUNT);
        assignDistributionPoint = ApproveDailyHelper.isEnabled(this, ConfigKey.ASSIGN_DISTRIBUTION_POINT_DURING_PRIMARY_ORDER);
        setVisible(chipGroup, !isPrimary);
        setVisible(orderTypeCountText, !isPrimary);
        setVisible(totalVolumeLayout, showOrderVolume);
    }


    private void observeSavedFlag(LiveData<Boolean> liveData) {
        liveData.observe(this, this::onSavedFlagChanged);
    }

    private void observeTabSelection(LiveData<Integer> liveData) {
        liveData.observe(this, this::onFilterTabChanged);
    }

    // Tabs: 0 to deliver, 1 delivered, 2 open, 3 closed
    private void filterByTab(Integer type) {
        // There is nothing to filter until a secondary response has arrived, or while no tab is
        // set.
        if (secondaryOrders == null || type == null) return;
        if (selectedOrderIds == null) {
            selectedOrderIds = new ArrayList<>();
        }
        // The summary ids are rebuilt from scratch for the chosen tab.
        selectedOrderIds.clear();
        List<OrderBaseDTO> filtered = new ArrayList<>();
        for (OrderBaseDTO orderBaseDTO : secondaryOrders) {
            if (!(orderBaseDTO instanceof SecondaryOrderDTO)) continue;
            SecondaryOrderDTO dto = (SecondaryOrderDTO) orderBaseDTO;
            // A missing completion flag counts as not complete.
            Boolean isCompleteDto = dto.getIsComplete();
            if (isCompleteDto == null) {
                isCompleteDto = Boolean.FALSE;
            }

            boolean invoiceCountZeroOrNull = isNullOrZero(dto.getInvoiceCount());

            // Closed means complete with no invoices; complete with at least one invoice counts as
            // delivered.
            boolean isClosed = isCompleteDto && invoiceCountZeroOrNull;

            // The open tab (2) keeps orders with no approval decision, whatever their completion.
            // The to-deliver tab (0) needs a true approval and no completion, so incomplete
            // rejected orders fall into no tab.
            if (type.equals(2)) {
                if (dto.getIsApproved() == null) {
                    filtered.add(orderBaseDTO);
                }
            } else if (type.equals(1)) {
                if (isCompleteDto && !invoiceCountZeroOrNull) {
                    filtered.add(orderBaseDTO);
                }
            } else if (type.equals(3)) {
                if (isClosed) {
                    filtered.add(orderBaseDTO);
                }
            } else if (type.equals(0)) {
                if (!isCompleteDto && ValidationUtils.isTrue(dto.getIsApproved())) {
                    filtered.add(orderBaseDTO);
                }
            }
        }
        // Amounts are added only when non-zero, and only those orders go into selectedOrderIds;
        // volume is added for any order that has one. For amounts 100, 0 and 50 with volumes 2, 3
        // and none, the header shows 3 orders, amount 150 and volume 5, and two ids are kept.
        double totalAmount = 0;
        double totalVolume = 0;
        for (OrderBaseDTO dto : filtered) {
            if (dto != null && dto.getTotalAmount() != null && dto.getTotalAmount() != 0) {
                totalAmount += dto.getTotalAmount();
                selectedOrderIds.add(dto.getId());
            }
            if (dto != null && dto.getVolume() != null) {
                totalVolume += dto.getVolume();
            }
        }
        // The filtered subset replaces orders, so the adapter, search and summary all work on the
        // current tab. The full list stays in secondaryOrders.
        orders = filtered;
        updateTotals(totalAmount, filtered.size(), totalVolume);
    }

    /**
     * Opens the detail screen inside HomeActivity as a middleware menu item that carries the order
     * id and both mode flags. Request code 102 lets onActivityResult reload when the detail screen
     * reports ACTION_OCCURRED.
     */
    private void openOrderDetails(int position) {
        if (orderAdapter == null) return;
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("IS_PRIMARY_ORDER", this.isPrimary);
        intent.putExtra("FOR_DEALER_ORDER", this.forDealerOrder);
        BaseEntityDTO baseEntityDTO = orderAdapter.getItem(position);
        if (baseEntityDTO != null) {
            intent.putExtra("ORDER_DATA_KEY", baseEntityDTO.getId());
            bundle.putLong(("ORDER_DATA_KEY"), baseEntityDTO.getId());
        }
        bundle.putBoolean("IS_PRIMARY_ORDER", isPrimary);
        bundle.putBoolean("FOR_DEALER_ORDER", forDealerOrder);
        int itemId = R.id.dest_order_details;
        // Holders of SECONDARY_ORDER_TP_NO_DISCOUNT_VIEW_ORDER go to dest_rtm_order_details
        // instead of dest_order_details.
        if (PermissionChecker.hasPermission(this, PermissionKey.SECONDARY_ORDER_TP_NO_DISCOUNT_VIEW_ORDER)) {
            itemId = R.id.dest_rtm_order_details;
        }
        MiddlewareMenuItem item = new MiddlewareMenuItem(R.string.dashboard_order_details, R.drawable.ic_order, itemId, bundle);
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("AS_MIDDLEWARE", true);
        bundle1.putSerializable("MIDDLEWARE_BUNDLE", item);
        intent.putExtras(bundle1);
        startActivityForResult(intent, 102);
    }

    /**
     * Hands the current list to the summary screen through preferences, as Gson JSON under
     * ORDER_LIST, while the filter and selectedOrderIds go as intent extras. For secondary lists,
     * that list is the current tab's subset.
     */
    private void openOrderSummary() {
        String json = new Gson().toJson(orders);
        PreferenceUtils.putString(this, "ORDER_LIST", json);
        OrderFilter filter = new OrderFilter();
        filter.setApproveFilter(approveFilter);
        filter.setOrderType(orderType);
        filter.setIsComplete(isComplete);
        filter.setFromDate(fromDate);
        filter.setToDate(toDate);
        filter.setMarket(market);
        filter.setDistributor(distributor);
        filter.setDealer(dealer);
        filter.setCustomer(customer);
        Intent intent = new Intent(this, OrderSummaryActivity.class);
        intent.putExtra("TYPE", 2);
        intent.putExtra("IS_PRIMARY", isPrimary);
        intent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
        intent.putExtra("FILTER", filter);
        intent.putExtra("ORDER_ID_LIST", selectedOrderIds);
        startActivity(intent);
    }

    /**
     * Records the adapter's selected ids and count and resets both invoice counters, then shows a
     * non-cancelable dialog with the matching secondary orders. If no selected id maps to a loaded
     * secondary order, no dialog appears, though the counters are still reset whenever the adapter
     * returned ids.
     */
    private void onCreateMultipleInvoice() {
        if (orderAdapter != null) {
            selectedPositions = orderAdapter.getSelectedIds();
            if (selectedPositions != null) {
                totalToInvoice = orderAdapter.getSelectedCount();
                invoiceIndex = 0;
                createdInvoiceCount = 0;
            }
        }

        List<SecondaryOrderDTO> ordersList = getSelectedOrders();
        if (ValidationUtils.isNotEmpty(ordersList)) {
            FragmentManager ft = getSupportFragmentManager();
            FragmentTransaction transaction = ft.beginTransaction();
            OrderInvoiceDialog dialog = OrderInvoiceDialog.newInstance(ordersList);
            dialog.setCancelable(false);
            dialog.show(transaction, "Order List For Invoice");
            dialog.setOnResultListener(this::onInvoiceListDone);
        }
    }

    /**
     * A new adapter is built on every call, so any selection on the old one is dropped. Selection
     * is allowed when invoices can be created or the view model allows it. Approval buttons appear
     * only on secondary non-dealer lists for users with the approve permission.
     */
    private void updateAdapter() {
        orderAdapter = new OrderAdapter(this, orders, (canCreateInvoice || viewModel.isPrimaryAllowed()));
        if (ValidationUtils.isEqual(orderTypeExtra, "SAVED_ORDER")) {
            orderAdapter.setShowSaved(true);
        }
        boolean canApprove = PermissionChecker.hasPermission(this, PermissionKey.APPROVE_SECONDARY_ORDER);
        orderAdapter.setCanApprove(canApprove && !isPrimary && !forDealerOrder);
        orderAdapter.setShowOrderVolume(showOrderVolume);
        orderAdapter.setAssignDistributionPoint(assignDistributionPoint);
        orderAdapter.onSelectionChanged(this::onAllSelectionChanged);
        orderAdapter.onApproveClick(this::onOrderApproveClicked);
        orderListView.setAdapter(orderAdapter);
    }

    /**
     * Shows the multi-invoice button only when the view model allows it and accepts the current
     * number of selected ids; a missing adapter or id list counts as zero.
     */
    private void updateCreateButtonVisibility() {
        int selectedCount = 0;
        if (orderAdapter != null) {
            List<Long> ids = orderAdapter.getSelectedIds();
            if (ids != null)
                selectedCount = ids.size();
        }
        int visibility = viewModel.isPrimaryAllowed() && viewModel.hasSelectableCount(selectedCount) ? View.VISIBLE : View.GONE;
        createMultipleInvoiceText.setVisibility(visibility);
    }

    /**
     * The select-all box follows the same view model rule as the invoice button, without the count
     * check.
     */
    private void updateSelectAllCheckBox() {
        boolean canSelectAll = viewModel.isPrimaryAllowed();
        setVisible(selectAllCheckBox, canSelectAll);
    }

    /**
     * Count and amount come from statData. When statData is null, both stay 0 and the synced rows
     * keep their current visibility. A null synced or not-synced count hides its row, and any
     * exception is only logged.
     */
    private void updateStats() {
        try {
            int count = 0;
            double totalAmount = 0d;
            if (statData != null) {
                totalAmount = statData.getTotalAmount();
                count = statData.getTotalElements();
                if (statData.getSyncedCount() == null) {
                    syncedLayout.setVisibility(View.GONE);
                } else {
                    syncedLayout.setVisibility(View.VISIBLE);
                    syncedCountText.setText(UiUtils.formatCount(this, statData.getSyncedCount()));
                }
                if (statData.getNotSyncedCount() == null) {
                    notSyncedLayout.setVisibility(View.GONE);
                } else {
                    notSyncedLayout.setVisibility(View.VISIBLE);
                    notSyncedCountText.setText(UiUtils.formatCount(this, statData.getNotSyncedCount()));
                }
            }
            double totalVolume = 0;
            // Count and amount come from the server stats, while volume is summed from the loaded
            // list (the one that came with the stats: the handlers show them before keeping it).
            for (OrderBaseDTO orderBaseDTO : statData != null && statData.getContent() != null ? (List<? extends OrderBaseDTO>) statData.getContent() : orders) {
                if (orderBaseDTO != null && orderBaseDTO.getVolume() != null) {
                    totalVolume += orderBaseDTO.getVolume();
                }
            }
            updateTotals(totalAmount, count, totalVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The count goes through UiUtils.formatCount, and volume is rounded half up to two places
     * before display; for example, 2.5 plus 1.236 shows as 3.74.
     */
    private void updateTotals(double totalAmount, int count, double totalVolume) {
        countText.setText(UiUtils.formatCount(this, count));
        totalAmountText.setText(String.format(AmountFormatter.format(totalAmount), R.string.common_double_tv));
        double value = totalVolume;
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        totalVolumeText.setText(String.valueOf(bigDecimal.doubleValue()));
    }

    /**
     * Counts secondary orders per tab using the same rules as filterByTab. An order with no
     * approval decision is counted as open first, then complete orders split into closed or
     * delivered by invoice count, and incomplete approved orders count as to deliver.
     */
    private void updateDeliveryCounts() {
        if (isPrimary) return;
        int toDelivered = 0;
        int delivered = 0;
        int closed = 0;
        int open = 0;
        if (this.secondaryOrders != null) {
            for (OrderBaseDTO baseDto : secondaryOrders) {
                if (!(baseDto instanceof SecondaryOrderDTO)) continue;
                SecondaryOrderDTO dto = (SecondaryOrderDTO) baseDto;

                Boolean isCompleteDto = dto.getIsComplete();
                if (isCompleteDto == null) {
                    isCompleteDto = Boolean.FALSE;
                }

                if (dto.getIsApproved() == null) {
                    open++;
                    continue;
                }

                if (isCompleteDto) {
                    if (isNullOrZero(dto.getInvoiceCount())) {
                        closed++;
                    } else {
                        delivered++;
                    }
                } else {
                    if (ValidationUtils.isTrue(dto.getIsApproved())) {
                        toDelivered++;
                    }

            }
        }
    }

    SpannableStringBuilder spannable = UiUtils.buildSpannable(this,
            new SpannableItem("To Delivery: ", R.color.colorTextGray, false),
            new SpannableItem(toDelivered, R.color.colorTextBlackNew, true),
            new SpannableItem(",  ", R.color.colorTextBlackNew, false),
            new SpannableItem("Delivered: ", R.color.colorTextGray, false),
            new SpannableItem(delivered, R.color.colorTextBlackNew, true),
            new SpannableItem(",  ", R.color.colorTextBlackNew, false),
            new SpannableItem("Open: ", R.color.colorTextGray, false),
            new SpannableItem(open, R.color.colorTextBlackNew, true),
            new SpannableItem(",  ", R.color.colorTextBlackNew, false),
            new SpannableItem("Closed: ", R.color.colorTextGray, false),
            new SpannableItem(closed, R.color.colorTextBlackNew, true)
    );

    orderTypeCountText.setText(spannable);
}

    /**
     * Resets all four chips to the unselected look: white fill, primary-colored text, and a
     * primary-colored border of the border width.
     */
    private void styleFilterChips() {
        openChip.setChipBackgroundColorResource(R.color.colorWhite);
        deliveredChip.setChipBackgroundColorResource(R.color.colorWhite);
        toDeliverChip.setChipBackgroundColorResource(R.color.colorWhite);
        closedChip.setChipBackgroundColorResource(R.color.colorWhite);

        openChip.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        deliveredChip.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        toDeliverChip.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        closedChip.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        openChip.setChipStrokeColorResource(R.color.colorPrimary);
        deliveredChip.setChipStrokeColorResource(R.color.colorPrimary);
        toDeliverChip.setChipStrokeColorResource(R.color.colorPrimary);
        closedChip.setChipStrokeColorResource(R.color.colorPrimary);

        openChip.setChipStrokeWidthResource(R.dimen.border);
        deliveredChip.setChipStrokeWidthResource(R.dimen.border);
        toDeliverChip.setChipStrokeWidthResource(R.dimen.border);
        closedChip.setChipStrokeWidthResource(R.dimen.border);
    }

    /**
     * Only secondary lists get the tab map. It styles the chips and selects tab 0 through the view
     * model, so the first filtered view is the to-deliver tab.
     */
    private void registerChipMapping() {
        if (isPrimary) return;
        chipByStatus.put(0, toDeliverChip);
        chipByStatus.put(1, deliveredChip);
        chipByStatus.put(3, closedChip);
        chipByStatus.put(2, openChip);
        styleFilterChips();
        viewModel.setFilterTab(0);
    }

    /**
     * Gives the chosen chip the selected look; a null chip, as on primary lists, is ignored.
     */
    private void highlightChip(Chip selected) {
        if (selected == null) return;
        selected.setChipBackgroundColorResource(R.color.colorPrimary);
        selected.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
    }

    /**
     * Turns selected ids into secondary orders. Ids that are null or missing from the map are
     * skipped, and an empty list is returned when nothing is selected.
     */
    private List<SecondaryOrderDTO> getSelectedOrders() {
        List<SecondaryOrderDTO> items = new ArrayList<>();
        if (selectedPositions == null || secondaryOrderById == null) {
            return items;
        }
        for (Long id : selectedPositions) {
            if (id == null) continue;
            SecondaryOrderDTO dto = secondaryOrderById.get(id);
            if (dto != null) {
                items.add(dto);
            }
        }
        return items;
    }

    /**
     * Unticks select-all and clears the adapter's selection. The checkbox change does not reach
     * the adapter because it is not a press.
     */
    private void clearSelection() {
        selectAllCheckBox.setChecked(false);
        if (orderAdapter != null) {
            orderAdapter.reset();
        }
    }

    private void approveOrder(Long id) {
        submitApproval(id);
    }

    private boolean isNullOrZero(Integer value) {
        return value == null || value == 0;
    }

    /**
     * Sends an approval for one order with a loader shown meanwhile; the result comes back through
     * onResult under ApproveOrderTask.TASK_ID.
     */
    private void submitApproval(Long orderId) {
        ApproveDisapproveDTO dto = new ApproveDisapproveDTO();
        dto.setId(orderId);
        dto.setIsApproved(true);
        ApproveOrderTask task = new ApproveOrderTask(this, this);
        task.setShowLoader(true);
        task.execute(dto);
    }

    /**
     * Opens the filter screen with every current filter value and both mode flags. Request code
     * 1001 brings the chosen values back to onActivityResult.
     */
    private void openFilter() {
        Intent intent = new Intent(this, com.dalveno.generic.akijPlastics.ui.order.OrderListFilterActivity.class);
        intent.putExtra("FILTER_APPROVE_STATUS", approveFilter);
        intent.putExtra("FILTER_ORDER_TYPE", orderType);
        intent.putExtra("FILTER_START_DATE", fromDate);
        intent.putExtra("FILTER_END_DATE", toDate);
        intent.putExtra("FILTER_MARKET", market);
        intent.putExtra("FILTER_PAYMENT_TYPE", paymentType);
        intent.putExtra("FILTER_DISTRIBUTOR", distributor);
        intent.putExtra("FILTER_DEALER", dealer);
        intent.putExtra("IS_PRIMARY", isPrimary);
        intent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
        intent.putExtra("FILTER_CUSTOMER", customer);
        startActivityForResult(intent, 1001);
    }

    /**
     * Builds the search criteria from the filter fields. Distributor and market are sent as ids
     * only when set, with the market as a one-item list. Dates are formatted by DateUtils and the
     * payment type is normalized. The call runs asynchronously, and the progress indicator is
     * hidden in every callback.
     */
    private void loadPrimaryOrders() {
        PrimaryOrderService api = ApiClientProvider.get(this).create(PrimaryOrderService.class);
        SearchCriteriaDTO filter = new SearchCriteriaDTO();
        filter.setApproveFilter(approveFilter);
        filter.setOrderType(orderType);
        filter.setIsComplete(isComplete);
        if (distributor != null) {
            filter.setDistributorId(distributor.getId());
        }
        filter.setFromDate(DateUtils.formatDate(fromDate));
        filter.setToDate(DateUtils.formatDate(toDate));
        if (market != null) {
            filter.setMarketIdList(Collections.singletonList(market.getId()));
        }
        filter.setPaymentType(ValidationUtils.normalize(paymentType));
        Call<PrimaryOrderListResponse> call = api.list(filter);
        showProgress();
        call.enqueue(new Callback<PrimaryOrderListResponse>() {
            @Override
            public void onResponse(Call<PrimaryOrderListResponse> call, Response<PrimaryOrderListResponse> response) {
                hideProgress();
                // A 401 refreshes the token and tells the user, without retrying the request.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    PrimaryOrderListResponse data = response.body();
                    handlePrimaryResponse(data);
                } else {
                    try {
                        // On an error status, the error body is parsed into the same response type
                        // so it goes through the same handler as a normal body. A missing or
                        // unparseable body is logged and shown as an error.
                        String errorString = response.errorBody().string();
                        // The error body is parsed with Jackson into the same response type, so it
                        // goes through the normal handler.
                        ObjectMapper objectMapper = new ObjectMapper();
                        PrimaryOrderListResponse data = objectMapper.readValue(errorString, PrimaryOrderListResponse.class);
                        handlePrimaryResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            // Network or conversion failures show the generic network error dialog.
            @Override
            public void onFailure(Call<PrimaryOrderListResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(OrderListActivity.this, R.string.dialog_title_error,
                        R.string.common_network_error_message);
            }
        });
    }

    /**
     * Same as loadPrimaryOrders, plus the customer id, and results go to handleSecondaryResponse.
     */
    private void loadSecondaryOrders() {
        SecondaryOrderService api = ApiClientProvider.get(this).create(SecondaryOrderService.class);
        SearchCriteriaDTO filter = new SearchCriteriaDTO();
        filter.setApproveFilter(approveFilter);
        filter.setOrderType(orderType);
        filter.setIsComplete(isComplete);
        if (distributor != null) {
            filter.setDistributorId(distributor.getId());
        }
        if (customer != null) {
            filter.setCustomerId(customer.getId());
        }
        filter.setFromDate(DateUtils.formatDate(fromDate));
        filter.setToDate(DateUtils.formatDate(toDate));
        if (market != null) {
            filter.setMarketIdList(Collections.singletonList(market.getId()));
        }
        filter.setPaymentType(ValidationUtils.normalize(paymentType));
        Call<SecondaryOrderListResponse> call = api.getSecondaryOrderList(filter);
        showProgress();
        call.enqueue(new Callback<SecondaryOrderListResponse>() {
            @Override
            public void onResponse(Call<SecondaryOrderListResponse> call, Response<SecondaryOrderListResponse> response) {
                hideProgress();
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    SecondaryOrderListResponse data = response.body();
                    handleSecondaryResponse(data);
                } else {
                    try {
                        // As in loadPrimaryOrders, the error body is parsed into the response type
                        // and handled, and any failure here shows an error dialog.
                        String errorString = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        SecondaryOrderListResponse data = objectMapper.readValue(errorString, SecondaryOrderListResponse.class);
                        handleSecondaryResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<SecondaryOrderListResponse> call, Throwable t) {
                hideProgress();
                UiUtils.showDialog(OrderListActivity.this, R.string.dialog_title_error,
                        R.string.common_network_error_message);
            }
        });
    }

    /**
     * checkResponse runs first, and anything it or the checks below throw is shown as an error
     * dialog. Stats are shown before the content check. An empty list shows the no-data dialog but
     * still replaces orders.
     */
    private void handlePrimaryResponse(PrimaryOrderListResponse res) {
        try {
            checkResponse(res);
            PrimaryOrderListResponseData data = res.getData();
            if (data == null) throw new MissingDataException("Data");
            statData = data;
            updateStats();
            List<PrimaryOrderDTO> orders = data.getContent();
            if (orders == null) throw new MissingDataException("No Data");
            if (ValidationUtils.isEmpty(orders)) {
                showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
            }
            this.orders = orders;
            updateAdapter();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Keeps the full list in both orders and secondaryOrders and indexes each order by id. For
     * secondary lists, the current tab then narrows orders and rebuilds selectedOrderIds. The
     * adapter is built afterwards so it shows the narrowed list, and the per-tab counts are
     * updated last.
     */
    private void handleSecondaryResponse(SecondaryOrderListResponse res) {
        try {
            checkResponse(res);
            SecondaryOrderListResponseData data = res.getData();
            if (data == null) throw new MissingDataException("Data");
            statData = data;
            updateStats();
            List<SecondaryOrderDTO> orders = data.getContent();
            if (orders == null) throw new MissingDataException("No Data");
            if (orders.size() == 0) {
                showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
            }
            this.orders = orders;
            this.secondaryOrders = orders;
            for (SecondaryOrderDTO dto : orders) {
                selectedOrderIds.add(dto.getId());
                secondaryOrderById.put(dto.getId(), dto);
            }
            if (!isPrimary) {
                Integer selectedTab = viewModel.getTabSelection().getValue();
                filterByTab(selectedTab);
            }
            updateAdapter();
            if (!isPrimary) {
                updateDeliveryCounts();
            }
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Request 102 reloads only when the detail screen reports ACTION_OCCURRED. Request 1001
     * replaces every filter field with the returned values, using null for any missing key, then
     * reloads. isComplete is not part of the filter result and keeps its value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.getBoolean("ACTION_OCCURRED", false)) {
                    loadData();
                    populateViews();
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    approveFilter = bundle.getString("FILTER_APPROVE_STATUS");
                    orderType = bundle.getString("FILTER_ORDER_TYPE");
                    fromDate = (Calendar) bundle.getSerializable("FILTER_START_DATE");
                    toDate = (Calendar) bundle.getSerializable("FILTER_END_DATE");
                    market = (MarketDTO) bundle.getSerializable("FILTER_MARKET");
                    paymentType = bundle.getString("FILTER_PAYMENT_TYPE");
                    distributor = (DistributorDTO) bundle.getSerializable("FILTER_DISTRIBUTOR");
                    dealer = (DealerDTO) bundle.getSerializable("FILTER_DEALER");
                    customer = (CustomerDTO) bundle.getSerializable("FILTER_CUSTOMER");
                    loadData();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each change in the search box filters the current adapter; returning false leaves default
     * handling to the SearchView.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_and_search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        styleSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (orderAdapter != null) {
                    orderAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Only the filter action is handled here; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filter) {
            openFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
