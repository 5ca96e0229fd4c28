/*
 * Shows a searchable list of orders for one history view, with totals for order count, amount and,
 * optionally, volume. Fragment arguments and the history type set the starting filter, and may
 * also pick a distributor, dealer or customer to narrow the list. Only non-primary lists are
 * fetched, through requestOrders. The response arrives in onRequestResult, which replaces the
 * orders list and rebuilds the adapter and totals. The filter screen sends new criteria back
 * through onActivityResult, and a view-model refresh flag triggers a fresh fetch. The context
 * stored in onAttach is shared by all UI and request code.
 */
package com.dalveno.generic.akijFlour.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.akijFlour.SecondaryOrderListRequestDto;
import com.dalveno.generic.dto.microservice.SecondaryOrderListDto;
import com.dalveno.generic.response.akijFlour.SecondaryOrderListResponseData;
import com.dalveno.rtm.R;

import helper.ApproveDailyHelper;

import viewmodel.OrderListViewModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ClaimResponseListener;
import api.ApiResult;

import request.SecondaryOrderListRequest;

import enums.ApprovalStatusFilter;
import enums.ConfigKey;

import utils.UiUtils;
import u9.ValidationUtils;
import utils.AmountFormatter;
import utils.DateUtils;

import loadDistributorDelivery.FragmentOrderListBinding;

/**
 * Passes itself to SecondaryOrderListRequest as the ClaimResponseListener, so server results come
 * back to onRequestResult.
 */
public class OrderListFragment extends Fragment implements ClaimResponseListener {

    private FragmentOrderListBinding binding;

    private OrderListViewModel viewModel;

    /**
     * Stays null until the first successful response, which replaces it outright. Nothing in this
     * fragment edits the list in place.
     */
    private List<SecondaryOrderListDto> orders;

    /**
     * Defaults to true, and the constructor and readArguments may overwrite it. When it is true,
     * no method here ever requests orders from the server.
     */
    private boolean isPrimary = true;
    private SecondaryOrderAdapter adapter;

    private Context context;
    /**
     * Set at the end of the first onViewCreated. When the view is recreated later, the filter
     * fields are kept and the initial fetch is not repeated.
     */
    private boolean isInitialized;
    private boolean showVolume;
    private boolean forDealerOrder = false;
    private boolean invoiceWaiting = false;

    /**
     * Field initializers such as historyType = "" run before this body, so the values passed here
     * win. readArguments overwrites both again whenever arguments are present.
     */
    public OrderListFragment(boolean isPrimary, String historyType) {
        this.isPrimary = isPrimary;
        this.historyType = historyType;
    }

    public OrderListFragment() {
    }

    private MarketDTO market;
    private String paymentType;
    private DistributorDTO distributor;
    private DealerDTO dealer;
    private CustomerDTO customer;

    private String approveStatus;

    private String orderType;

    private Calendar startDate;

    private Calendar endDate;

    /**
     * Chooses the approval filter, the starting date range, saved-order mode in the adapter, and
     * which entity readArguments takes from the bundle.
     */
    private String historyType = "";
    private Boolean invoiceFilter;

    private void onOrderClicked(Long id) {
        openOrderDetails(id);
    }

    /**
     * Maps the history type to an approval filter, and any unknown or empty type falls back to
     * ALL. For example, "PENDING_ORDER_HISTORY" gives PENDING with a range from seven days ago to
     * now.
     */
    private void initFilterState() {
        if (ValidationUtils.isEqual(historyType, "ORDER_HISTORY")) {
            approveStatus = ApprovalStatusFilter.ALL.name();
        } else if (ValidationUtils.isEqual(historyType, "PENDING_ORDER_HISTORY")) {
            approveStatus = ApprovalStatusFilter.PENDING.name();
        } else if (ValidationUtils.isEqual(historyType, "APPROVED_ORDER_HISTORY")) {
            approveStatus = ApprovalStatusFilter.APPROVED.name();
        } else if (ValidationUtils.isEqual(historyType, "REJECTED_ORDER_HISTORY")) {
            approveStatus = ApprovalStatusFilter.REJECTED.name();
        } else if (ValidationUtils.isEqual(historyType, "ORDER_HISTORY_FROM_REPORT")) {
            approveStatus = ApprovalStatusFilter.ALL.name();
        } else if (ValidationUtils.isEqual(historyType, "ORDER_WAITING_FOR_INVOICE")) {
            approveStatus = ApprovalStatusFilter.APPROVED.name();
            invoiceFilter = false;
        } else if (ValidationUtils.isEqual(historyType, "ORDER_HISTORY_FROM_DISTRIBUTOR")) {
            approveStatus = ApprovalStatusFilter.ALL.name();
        } else if (ValidationUtils.isEqual(historyType, "ORDER_HISTORY_FROM_CUSTOMER")) {
            approveStatus = ApprovalStatusFilter.ALL.name();
        } else {
            approveStatus = ApprovalStatusFilter.ALL.name();
        }
        // Both calendars start at the current moment, including the time of day.
        // DateUtils.formatDate decides how much of that is sent in the request.
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        // pending and invoice-waiting lists start one week back
        if (ValidationUtils.isEqual(historyType, "PENDING_ORDER_HISTORY") ||
                ValidationUtils.isEqual(historyType, "ORDER_WAITING_FOR_INVOICE")) {
            // Calendar.add rolls across month and year boundaries, so on the 3rd of a month the
            // start date lands near the end of the previous month.
            startDate.add(Calendar.DAY_OF_MONTH, -7);
        }

    }

    private void initViewModel() {
        // Scoped to this fragment rather than its view, so the same view model and its refresh
        // flag outlive a recreated view.
        viewModel = new ViewModelProvider(this).get(OrderListViewModel.class);
    }

    /**
     * Checks for null before unboxing. The flag is reset to false because LiveData redelivers its
     * last value to a new observer, which would otherwise trigger a repeat fetch after the view is
     * recreated.
     */
    private void onRefreshChanged(Boolean flag) {
        if (flag != null && flag) {
            if (!isPrimary) {
                requestOrders();
            }
            viewModel.setRefreshFlag(false);
        }
    }


    /**
     * The context must be an Activity that contains my_nav_host_fragment, or the cast or the
     * lookup fails. The details screen receives the order id and whether the order is primary.
     */
    private void openOrderDetails(Long orderId) {
        Bundle bundle = new Bundle();
        bundle.putLong("ORDER_DATA_KEY", orderId);
        bundle.putBoolean("IS_PRIMARY_ORDER", isPrimary);
        NavController controller = Navigation.findNavController(((Activity) context).findViewById(R.id.nav_host_fragment));
        controller.navigate(R.id.dest_akij_flour_order_details, bundle);
    }

    /**
     * A new adapter is built on every call, so any active search filter is dropped. Saved-order
     * mode is switched on only for the "SAVED_ORDER" history type.
     */
    private void setupAdapter() {
        adapter = new SecondaryOrderAdapter(context, orders, false);
        if (ValidationUtils.isEqual(historyType, "SAVED_ORDER")) {
            adapter.setSavedOrder(true);
        }
        // showVolume must already be set by updateVolumeVisibility, and onViewCreated calls that
        // method first.
        adapter.setShowVolume(showVolume);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.setOnOrderClickListener(this::onOrderClicked);
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Sums amount and volume over the current list and counts zero when it is empty. Any
     * exception, such as binding being null after onDestroyView, is only printed and the earlier
     * text stays on screen.
     */
    private void updateTotals() {
        try {
            double totalQty = 0;
            double totalAmount = 0d;
            int count = 0;
            if (ValidationUtils.isNotEmpty(orders)) {
                count = orders.size();
                for (SecondaryOrderListDto dto : orders) {
                    totalAmount += dto.getTotalAmount();
                    totalQty += dto.getVolume();
                }
            }
            binding.countText.setText(UiUtils.formatCount(context, count));
            binding.totalAmountText.setText(String.format(AmountFormatter.format(totalAmount), R.string.common_double_tv));
            // Rounds the volume to two places HALF_UP before display, so a total of 12.3456 shows
            // as 12.35.
            binding.totalVolumeText.setText(String.valueOf(new BigDecimal(totalQty).setScale(2, RoundingMode.HALF_UP).doubleValue()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the totals and the adapter from the list already held, without a new fetch.
     */
    private void refreshList() {
        updateTotals();
        setupAdapter();
    }

    /**
     * Builds the request from the current filter fields. A null distributor, customer or market
     * leaves that criterion unset. The result arrives asynchronously in onRequestResult.
     */
    private void requestOrders() {
        SecondaryOrderListRequestDto requestData = new SecondaryOrderListRequestDto();
        requestData.setApproveFilter(approveStatus);
        requestData.setIsComplete(invoiceFilter);
        if (distributor != null) {
            requestData.setDistributorId(distributor.getId());
        }
        if (customer != null) {
            requestData.setCustomerId(customer.getId());
        }
        requestData.setFromDate(DateUtils.formatDate(startDate));
        requestData.setToDate(DateUtils.formatDate(endDate));
        if (market != null) {
            requestData.setMarketIds(Collections.singletonList(market.getId()));
        }
        requestData.setRecordsPerPage(0);
        requestData.setPageNumber(0);

        SecondaryOrderListRequest request = new SecondaryOrderListRequest(context, this);
        request.execute(requestData);
    }

    /**
     * Recolors the search view's built-in icons and text views, which are found by their appcompat
     * ids, to black.
     */
    private void styleSearchView(SearchView searchView) {
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search_black));
        EditText searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        searchTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        ImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
        closeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_black));
    }

    /**
     * Sends the whole filter state as extras, with calendars and DTOs as Serializable extras.
     * Request code 1001 is matched in onActivityResult. orderType, paymentType and dealer are
     * passed back and forth with the filter screen but are not used in requestOrders.
     */
    private void openFilter() {
        Intent intent = new Intent(context, OrderListFilterActivity.class);
        intent.putExtra("FILTER_APPROVE_STATUS", approveStatus);
        intent.putExtra("FILTER_ORDER_TYPE", orderType);
        intent.putExtra("FILTER_START_DATE", startDate);
        intent.putExtra("FILTER_END_DATE", endDate);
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
     * Runs on every onViewCreated and resets isPrimary and historyType from the arguments. At most
     * one entity is read, chosen by the dealer-order flag, isPrimary and the history type. For
     * example, a primary, non-dealer "ORDER_HISTORY_FROM_DISTRIBUTOR" view reads only the
     * distributor. Without a bundle, the constructor values are kept.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isPrimary = bundle.getBoolean("IS_PRIMARY_ORDER", true);
            forDealerOrder = bundle.getBoolean("FOR_DEALER_ORDER", false);
            historyType = bundle.getString("ORDER_TYPE", "");
            if (forDealerOrder) {
                if (isPrimary) {
                    if (ValidationUtils.isEqual(historyType, "ORDER_HISTORY_FROM_DEALER")) {
                        dealer = (DealerDTO) bundle.getSerializable("DEALER_DETAILS_KEY");
                    }
                } else {
                    if (ValidationUtils.isEqual(historyType, "ORDER_HISTORY_FROM_CUSTOMER")) {
                        customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                    }
                    if (ValidationUtils.isEqual(historyType, "ORDER_WAITING_FOR_INVOICE")) {
                        invoiceWaiting = true;
                    }
                }
            } else {
                if (isPrimary) {
                    if (ValidationUtils.isEqual(historyType, "ORDER_HISTORY_FROM_DISTRIBUTOR")) {
                        distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                    }
                } else {
                    if (ValidationUtils.isEqual(historyType, "ORDER_HISTORY_FROM_CUSTOMER")) {
                        customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                    }
                    if (ValidationUtils.isEqual(historyType, "ORDER_WAITING_FOR_INVOICE")) {
                        invoiceWaiting = true;
                    }
                }
            }
        }
    }

    /**
     * Volume is shown only when the secondary-order volume config is enabled, and the adapter
     * reads the same flag.
     */
    private void updateVolumeVisibility() {
        showVolume = ApproveDailyHelper.isEnabled(context, ConfigKey.FOR_SECONDARY_ORDER_SHOW_ORDER_VOLUME_WITH_ORDER_AMOUNT);
        binding.volumeLayout.setVisibility(showVolume ? View.VISIBLE : View.GONE);
    }

    private void observeRefreshState() {
        observeRefreshFlag(viewModel.getRefreshState());
    }

    /**
     * Observing with the view lifecycle owner ends the observation in onDestroyView, so each
     * recreated view adds one observer rather than stacking several.
     */
    private void observeRefreshFlag(LiveData<Boolean> liveData) {
        liveData.observe(getViewLifecycleOwner(), this::onRefreshChanged);
    }

    /**
     * Ignores null events and any non-success code without notice. An ApiError payload is sent to
     * the catch block and only printed. An empty list shows a dialog but still replaces orders, so
     * the screen clears. A null list throws, and that is caught as well.
     */
    @Override
    public void onResult(ApiResult event) {
        if (event == null) return;
        if (ValidationUtils.isEqual(event.getKey(), SecondaryOrderListRequest.SUCCESS)) {
            try {
                if (event.getData() instanceof ApiError) throw new Exception();
                SecondaryOrderListResponseData data = (SecondaryOrderListResponseData) event.getData();
                List<SecondaryOrderListDto> list = data.getList();
                if (list.size() == 0) {
                    UiUtils.showDialog(context, R.string.dialog_title_success, R.string.common_no_data);
                }
                this.orders = list;
                setupAdapter();
                updateTotals();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Code 102 rebuilds the list from current data only when ACTION_OCCURRED is true. Code 1001
     * applies new filter criteria and fetches again for non-primary lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    boolean flag = b.getBoolean("ACTION_OCCURRED", false);
                    if (flag) {
                        refreshList();
                    }
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    // Every filter field is overwritten, so any extra the filter screen leaves out
                    // becomes null and that criterion is cleared.
                    approveStatus = b.getString("FILTER_APPROVE_STATUS");
                    orderType = b.getString("FILTER_ORDER_TYPE");
                    startDate = (Calendar) b.getSerializable("FILTER_START_DATE");
                    endDate = (Calendar) b.getSerializable("FILTER_END_DATE");
                    market = (MarketDTO) b.getSerializable("FILTER_MARKET");
                    paymentType = b.getString("FILTER_PAYMENT_TYPE");
                    distributor = (DistributorDTO) b.getSerializable("FILTER_DISTRIBUTOR");
                    dealer = (DealerDTO) b.getSerializable("FILTER_DEALER");
                    customer = (CustomerDTO) b.getSerializable("FILTER_CUSTOMER");
                    if (!isPrimary) {
                      requestOrders();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The stored context is used throughout for views, resources, navigation and requests, so
        // it is only valid while the fragment is attached.
        this.context = context;
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.filter_and_search_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        styleSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The adapter can still be null if the menu is created before onViewCreated has
                // built it.
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null && (newText == null || newText.isEmpty())) {
                    adapter.getFilter().filter("");
                }
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
        binding = FragmentOrderListBinding.inflate(inflater, container, false);
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // The cast fails if the host is not an AppCompatActivity, and requireNonNull throws if
            // the host has no support action bar.
            Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the destroyed view hierarchy. Any later binding access
        // fails, and updateTotals catches that.
        binding = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The filter item opens the filter screen. Every other item goes to the default handling.
        if (item.getItemId() == R.id.action_filter) {
            openFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Arguments and the volume flag come first because setupAdapter relies on them. The view model
     * and its observer are set up before refreshList builds the initial list from whatever is
     * already held.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        updateVolumeVisibility();
        initViewModel();
        observeRefreshState();
        refreshList();
        // Only on the first creation does the fragment fetch orders and set the default filter
        // state. Later recreations keep any filters the user has applied.
        if (!isInitialized) {
            initFilterState();
            if (!isPrimary) {
                requestOrders();
            }
        }
        isInitialized = true;
    }
}
