/*
 * Fetches retailer returns from the server for a date range and an optional market, distributor
 * and customer, then splits them on the client into approved, pending and rejected lists behind
 * three status chips. fetchReturns builds a request from the filter view model and passes it to
 * RetailerReturnListTask, which answers through onResult. That callback stores the items in
 * the list view model, and the items observer counts and partitions them, then publishes the list
 * for the selected chip. A chip tap only swaps the displayed list from the stored partitions and
 * sends no request. A request goes out on the first view creation and whenever the filter view
 * model's or the activity-scoped shared view model's refresh flag becomes true.
 */
package com.dalveno.generic.ui.retailerReturn;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalveno.generic.dto.RetailerReturnListDTO;
import com.dalveno.generic.dto.RetailerReturnListRequest;
import com.dalveno.rtm.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import i5.RetailerReturnListTask;
import i5.ReturnSharedViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import filter.DateRangeFilter;
import y8.FilterViewModel;
import z8.ReturnByOrderFilterDialog;
import y8.RetailerReturnListAdapter;
import y8.RetailerReturnListViewModel;

import z1.FragmentRetailerReturnListBinding;

/**
 * Fragment to display a list of retailer returns.
 * This fragment allows users to filter returns by status (Approved, Pending, Rejected)
 * and by date.
 */
public class RetailerReturnListFragment extends Fragment implements ClaimResponseListener {

    /**
     * The context this fragment is attached to.
     */
    private Context context;
    
    /**
     * ViewModel for managing retailer return data.
     */
    private RetailerReturnListViewModel viewModel;
    
    /**
     * Activity-scoped ViewModel carrying a refresh flag.
     */
    private ReturnSharedViewModel sharedViewModel;
    
    /**
     * ViewModel for managing filter state.
     */
    private FilterViewModel filterViewModel;
    
    /**
     * View binding object for the fragment layout.
     */
    private FragmentRetailerReturnListBinding binding;
    
    /**
     * Adapter for displaying the list of retailer returns.
     */
    private RetailerReturnListAdapter adapter;
    
    /**
     * Flag indicating if the fragment has been initialized.
     */
    private boolean initialized;

    /**
     * Called when the fragment is attached to an activity.
     * 
     * @param context The context of the fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, the chip labels and the request task, all of which are used only
        // after attachment.
        this.context = context;
    }

    /**
     * Called to do initial creation of a fragment.
     * 
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to create the options menu.
     * 
     * @param menu The options menu in which you place your items.
     * @param inflater The menu inflater.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared filter-and-search menu is inflated first so findItem can find the search
        // item; only the filter action is used here, so search is hidden.
        inflater.inflate(R.menu.filter_and_search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * 
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     * @return The root view of the binding.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, 
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the framework does not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment, and the filter action would not appear.
        setHasOptionsMenu(true);
        binding = FragmentRetailerReturnListBinding.inflate(inflater);
        if (getActivity() != null) {
            Objects.requireNonNull(
                    ((AppCompatActivity) getActivity()).getSupportActionBar())
                    .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    /**
     * Handles click events on menu items.
     * 
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the filter action is consumed; returning false for anything else lets the activity
        // or other fragments handle that item.
        if (id == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        return false;
    }

    /**
     * Called immediately after onCreateView has returned, but before any
     * saved state has been restored in to the view.
     * 
     * @param view The View returned by onCreateView.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and filter view models are scoped to this fragment, so they outlive view
        // recreation while the fragment instance lives; the shared one is scoped to the activity
        // and is the same instance for every fragment of that activity that asks for it.
        viewModel = new ViewModelProvider(this).get(RetailerReturnListViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(ReturnSharedViewModel.class);
        filterViewModel = new ViewModelProvider(this).get(FilterViewModel.class);
        // Arguments go into the view model before reload so the first request already carries the
        // customer id.
        readArguments();
        if (savedInstanceState != null && filterViewModel.getFilter() != null) {
            initialized = true;
        }
        // Must run before reload, because fetchReturns reads the filter's from and to dates
        // without a null check.
        setDefaultDateRange();
        // initialized is a field of the fragment instance, not of the view, so a view rebuilt from
        // the back stack gets new observers but no new request, and reuses the results held in the
        // view model.
        if (!initialized) {
            reload();
        }
        initialized = true;
        // The adapter is created before the observers are registered, because the displayed-list
        // observer calls adapter.setList as soon as a value is delivered.
        setupRecyclerView();
        observeAll();
        // Each new view starts with the Approved chip stored and styled as selected; the stored id
        // reaches onStatusFilterChanged through the observer registered just above.
        selectCheckedChip();
        setChipListener();
    }

    /**
     * Reads arguments passed to the fragment.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getBoolean yields false when the key is absent, so a fragment opened without it is
            // treated as not coming from customer details.
            boolean isFromCustomerDetails = arguments.getBoolean("IS_FROM_CUSTOMER_DETAILS");
            viewModel.setFromCustomerDetails(isFromCustomerDetails);
            // getLong would return 0 for a missing key, hence the containsKey check before a
            // customer id is stored.
            if (arguments.containsKey("CUSTOMER_ID_KEY")) {
                long customerId = arguments.getLong("CUSTOMER_ID_KEY");
                viewModel.setCustomerId(customerId);
            }
        }
    }

    /**
     * Sets the default date range for filtering (last 14 days).
     * Does nothing once the fragment is initialized.
     */
    private void setDefaultDateRange() {
        // Guarded by initialized so a filter chosen in the dialog is not reset to the default when
        // the view is rebuilt.
        if (!initialized) {
            Calendar fromCal = Calendar.getInstance();
            Calendar toCal = Calendar.getInstance();
            // Both calendars start at the current moment and only the from date moves back 14
            // days, keeping the time of day; e.g. from day 20 at 10:00 it becomes day 6 at 10:00,
            // while the to date stays day 20 at 10:00.
            fromCal.add(Calendar.DATE, -14);
            DateRangeFilter filter = new DateRangeFilter();
            filter.setFromDate(fromCal);
            filter.setToDate(toCal);
            filterViewModel.setFilter(filter);
        }
    }

    /**
     * Sets a listener for chip selection changes.
     */
    private void setChipListener() {
        // The Material ChipGroup calls this with the ids of all checked chips after every change
        // in its checked state.
        binding.chipGroupStatus
                .setOnCheckedStateChangeListener((chipGroup, list) -> onChipGroupChecked(chipGroup, list));
    }

    /**
     * Reloads the data.
     */
    private void reload() {
        fetchReturns();
    }

    /**
     * Selects the approved chip and stores it in the ViewModel.
     */
    private void selectCheckedChip() {
        // The stored id is the Approved chip's view id, the same key under which
        // updateStatusCounts stores the approved partition.
        viewModel.setSelectedChipId(binding.chipApproved.getId());
        updateChipStyles(binding.chipApproved);
    }

    /**
     * Handles chip group checked state changes.
     * 
     * @param chipGroup The chip group.
     * @param list The list of checked IDs.
     */
    private void onChipGroupChecked(ChipGroup chipGroup, List<Integer> list) {
        onChipSelected(list);
    }

    /**
     * Handles returns loaded event.
     * 
     * @param returns The list of returns.
     */
    private void onReturnsLoaded(List<RetailerReturnListDTO> returns) {
        // Cleared first because updateStatusCounts stores no per-chip lists when the result is
        // empty or null.
        viewModel.clearStatusLists();
        updateStatusCounts(returns);
    }

    /**
     * Handles status filter changes.
     * 
     * @param id The status ID.
     */
    private void onStatusFilterChanged(Integer id) {
        // A selected chip id picks its stored partition; with no id the whole loaded list from
        // getItems() is shown.
        List<RetailerReturnListDTO> returns = id != null ? viewModel.getListByChipId(id) : viewModel.getItems().getValue();
        viewModel.setDisplayedList(returns);
    }

    /**
     * Handles refresh flag changes of the filter ViewModel.
     * 
     * @param isApplied Whether the filter was applied.
     */
    private void onRefreshFlagChanged(Boolean isApplied) {
        // Fetches, then resets the flag to false; without the reset, the observer registered for a
        // rebuilt view would receive the stored true again and fetch a second time.
        if (ValidationUtils.isTrue(isApplied)) {
            fetchReturns();
            filterViewModel.setRefreshFlag(false);
        }
    }

    /**
     * Handles refresh flag changes of the shared ViewModel.
     * 
     * @param show Whether the list should be refreshed.
     */
    private void onFilterFlagChanged(Boolean show) {
        if (ValidationUtils.isTrue(show)) {
            // The same reset as in onRefreshFlagChanged, done here before the fetch, keeps a
            // re-registered observer from acting on a stale true.
            sharedViewModel.setRefreshFlag(false);
            fetchReturns();
        }
    }

    /**
     * Handles return list changes.
     * 
     * @param returns The list of returns.
     */
    private void onReturnListChanged(List<RetailerReturnListDTO> returns) {
        submitAdapterList(returns);
    }

    /**
     * Sets up the RecyclerView for displaying the return list.
     */
    private void setupRecyclerView() {
        // A vertical linear list; the adapter only receives data through submitAdapterList.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.rvReturns.setLayoutManager(layoutManager);
        adapter = new RetailerReturnListAdapter(context);
        binding.rvReturns.setAdapter(adapter);
    }

    /**
     * Updates the status counts for approved, pending, and rejected returns.
     * 
     * @param returns The list of returns.
     */
    private void updateStatusCounts(List<RetailerReturnListDTO> returns) {
        // The counts stay 0 for an empty or null list, so all three chips then show a count of
        // zero.
        int approvedCount = 0, pendingCount = 0, rejectedCount = 0;
        if (ValidationUtils.isNotEmpty(returns)) {
            List<RetailerReturnListDTO> approved = new ArrayList<>();
            List<RetailerReturnListDTO> pending = new ArrayList<>();
            List<RetailerReturnListDTO> rejected = new ArrayList<>();
            for (RetailerReturnListDTO dto : returns) {
                // Every return lands in exactly one bucket: null means pending, true approved,
                // false rejected; e.g. flags true, null, false, null give approved 1, pending 2,
                // rejected 1.
                Boolean isApproved = dto.getApproved();
                if (isApproved == null) {
                    pendingCount++;
                    pending.add(dto);
                } else if (ValidationUtils.isTrue(isApproved)) {
                    approvedCount++;
                    approved.add(dto);
                } else {
                    rejectedCount++;
                    rejected.add(dto);
                }
            }
            // Partitions are keyed by each chip's view id, the same ids the chip group reports to
            // onChipSelected.
            viewModel.setListForChip(binding.chipApproved.getId(), approved);
            viewModel.setListForChip(binding.chipPending.getId(), pending);
            viewModel.setListForChip(binding.chipRejected.getId(), rejected);
        }
        // Each label is rebuilt with its count as a format argument; e.g. a pending count of 2 is
        // passed into common_status_pending_bracket.
        binding.chipApproved.setText(UiUtils.getString(context, R.string.common_status_approved_bracket, approvedCount));
        binding.chipPending.setText(UiUtils.getString(context, R.string.common_status_pending_bracket, pendingCount));
        binding.chipRejected.setText(UiUtils.getString(context, R.string.common_status_rejected_bracket, rejectedCount));
        // The displayed list follows the currently selected chip, so a reload keeps the user's
        // status tab; with no selection the full result is shown.
        Integer selectedId = viewModel.getSelectedChipId().getValue();
        List<RetailerReturnListDTO> listToDisplay = selectedId != null ? viewModel.getListByChipId(selectedId) : returns;
        viewModel.setDisplayedList(listToDisplay);
    }

    /**
     * Fetches the list of returns based on the current filter criteria.
     */
    private void fetchReturns() {
        RetailerReturnListRequest request = new RetailerReturnListRequest();
        // Both dates are always sent, formatted by DateUtils.formatDate, so the filter and its
        // dates must already be set.
        request.setFromDate(DateUtils.formatDate(filterViewModel.getFilter().getFromDate()));
        request.setToDate(DateUtils.formatDate(filterViewModel.getFilter().getToDate()));
        // A market is sent only when it carries an id, and then as a one-element list of market
        // ids.
        if (filterViewModel.getFilter().getMarket() != null && filterViewModel.getFilter().getMarket().getId() != null) {
            request.setMarketIds(Collections.singletonList(filterViewModel.getFilter().getMarket().getId()));
        }
        // The customer from the screen arguments is applied only when the screen was opened from
        // customer details.
        if (viewModel.isFromCustomerDetails()) {
            request.setCustomerId(viewModel.getCustomerId());
        }
        if (filterViewModel.getFilter().getDistributor() != null && filterViewModel.getFilter().getDistributor().getId() != null) {
            request.setDistributorId(filterViewModel.getFilter().getDistributor().getId());
        }
        // Set after the argument customer, so a customer chosen in the filter wins; e.g. argument
        // id 5 and filter customer 9 produce a request for 9.
        if (filterViewModel.getFilter().getCustomer() != null && filterViewModel.getFilter().getCustomer().getId() != null) {
            request.setCustomerId(filterViewModel.getFilter().getCustomer().getId());
        }
        // A new task is made per request, and its result comes back through onRequestResult tagged
        // RetailerReturnListTask.TAG.
        new RetailerReturnListTask(context, this).fetch(request);
    }

    /**
     * Styles a chip based on selection state.
     * 
     * @param isSelected Whether the chip is selected.
     * @param chip The chip to style.
     */
    private void styleChip(boolean isSelected, Chip chip) {
        // Selected chips get a primary background with white text; unselected ones get a white
        // background, primary text and a primary stroke.
        if (isSelected) {
            chip.setChipBackgroundColorResource(R.color.colorPrimary);
            chip.setTextColor(
                    ContextCompat.getColor(chip.getContext(), R.color.colorWhite));
        } else {
            chip.setChipBackgroundColorResource(R.color.colorWhite);
            chip.setTextColor(
                    ContextCompat.getColor(chip.getContext(), R.color.colorPrimary));
            chip.setChipStrokeColorResource(
                    R.color.colorPrimary);
        }
    }

    /**
     * Shows the filter dialog.
     */
    private void showFilterDialog() {
        // The transaction comes from the child fragment manager, so the dialog is a child of this
        // fragment under the tag "filter".
        FragmentTransaction fragmentTransaction =
                getChildFragmentManager()
                        .beginTransaction();

        ReturnByOrderFilterDialog dialog =
                ReturnByOrderFilterDialog.newInstance();
        dialog.show(fragmentTransaction, "filter");
    }

    /**
     * Observes all LiveData properties.
     */
    private void observeAll() {
        // All observers are bound to the view lifecycle owner, so they are removed with the view
        // and registered afresh on each onViewCreated without piling up.
        observeReturnList(viewModel.getDisplayedList());
        observeFilterFlag(sharedViewModel.getRefreshFlag());
        observeItems(viewModel.getItems());
        observeStatusFilter(viewModel.getSelectedChipId());
        observeRefreshFlag(filterViewModel.getRefreshFlag());
    }

    /**
     * Observes return items.
     * 
     * @param data The LiveData containing return items.
     */
    private void observeItems(LiveData<List<RetailerReturnListDTO>> data) {
        data.observe(getViewLifecycleOwner(), this::onReturnsLoaded);
    }

    /**
     * Observes status filter.
     * 
     * @param data The LiveData containing status filter.
     */
    private void observeStatusFilter(LiveData<Integer> data) {
        data.observe(
                getViewLifecycleOwner(), this::onStatusFilterChanged);
    }

    /**
     * Observes refresh flag.
     * 
     * @param data The LiveData containing refresh flag.
     */
    private void observeRefreshFlag(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onRefreshFlagChanged);
    }

    /**
     * Observes the shared refresh flag.
     * 
     * @param data The LiveData containing the shared refresh flag.
     */
    private void observeFilterFlag(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onFilterFlagChanged);
    }

    /**
     * Observes return list.
     * 
     * @param data The LiveData containing return list.
     */
    private void observeReturnList(LiveData<List<RetailerReturnListDTO>> data) {
        data.observe(getViewLifecycleOwner(), this::onReturnListChanged);
    }

    /**
     * Submits the list to the adapter.
     * 
     * @param list The list to submit.
     */
    private void submitAdapterList(List<RetailerReturnListDTO> list) {
        adapter.setList(list);
    }

    /**
     * Updates styles for all chips.
     * 
     * @param checkedChip The currently checked chip.
     */
    private void updateChipStyles(Chip checkedChip) {
        ChipGroup chipGroup = binding.chipGroupStatus;
        // Every Chip child is restyled on each selection, and non-Chip children are skipped; a
        // null checkedChip styles every chip as unselected.
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            View child = chipGroup.getChildAt(i);
            if (child instanceof Chip) {
                Chip chip = (Chip) child;
                boolean isSelected = checkedChip != null && chip.getId() == checkedChip.getId();
                styleChip(isSelected, chip);
            }
        }
    }

    /**
     * Handles chip selection.
     * 
     * @param list The list of selected IDs.
     */
    private void onChipSelected(List<Integer> list) {
        // An empty list means no chip is checked; then the stored selection and the styles stay as
        // they were.
        if (!list.isEmpty()) {
            // Only the first checked id is used, and storing it re-filters the displayed list
            // through onStatusFilterChanged without a new request.
            int id = list.get(0);
            viewModel.setSelectedChipId(id);
            Chip chip = null;
            if (id == binding.chipApproved.getId()) {
                chip = binding.chipApproved;
            }
            else if (id == binding.chipPending.getId()) {
                chip = binding.chipPending;
            }
            else if (id == binding.chipRejected.getId()) {
                chip = binding.chipRejected;
            }
            // An id outside the three status chips is still stored, but the chip styles are left
            // untouched.
            if (chip != null) {
                updateChipStyles(chip);
            }
        }
    }
    
    /**
     * Handles the result of API requests.
     * 
     * @param apiResult The result of the API request.
     */
    @Override
    public void onResult(ApiResult apiResult) {
        // Results with other tags are ignored.
        if (apiResult == null) {
            return;
        }
        String requestTag = apiResult.getKey();
        if (ValidationUtils.isEqual(requestTag, RetailerReturnListTask.TAG)) {
            try {
                // An ApiError payload is turned into an exception so it reaches the catch, which
                // only prints the trace; the items are not replaced, so the previous list stays on
                // screen.
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // The cast is unchecked and element types are not verified here; a payload that is
                // not a List throws ClassCastException, which the same catch absorbs.
                List<RetailerReturnListDTO> returns = (List<RetailerReturnListDTO>) apiResult.getData();
                // Storing the items fires onReturnsLoaded, which repartitions them and publishes
                // the displayed list.
                viewModel.setItems(returns);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
