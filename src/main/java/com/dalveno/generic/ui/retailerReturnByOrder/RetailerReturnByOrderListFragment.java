/*
 * Lists retailer returns by order, with the approval-status filter applied on the server rather
 * than on the client. Each chip tap stores a status name in the list view model, and fetchList
 * then sends a new request built from the date, market, distributor and customer filter plus that
 * status. RetailerReturnByOrderListTask answers through onResult, which stores the list,
 * and the list observer hands it to the adapter. A true refresh flag on the filter view model
 * triggers the same fetch. The first activity creation of each fragment instance fetches with
 * today's date range and the All chip.
 */
package com.dalveno.generic.ui.retailerReturnByOrder;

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

import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderListDTO;
import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderListRequestDTO;
import com.dalveno.rtm.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import j5.RetailerReturnByOrderListTask;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import enums.ApprovalStatusFilter;

import utils.DateUtils;
import u9.ValidationUtils;

import z1.FragmentRetailerReturnByOrderListBinding;

import z8.RetailerReturnByOrderListAdapter;
import z8.RetailerReturnByOrderListViewModel;
import filter.DateRangeFilter;
import z8.ReturnByOrderFilterDialog;
import y8.FilterViewModel;

/**
 * Fragment for displaying a list of Retailer Return By Order items.
 * This fragment allows users to view returns filtered by approval status (All, Pending, Approved, Rejected)
 * and date range. It implements ClaimResponseListener to handle API responses.
 */
public class RetailerReturnByOrderListFragment extends Fragment implements ClaimResponseListener {

    /**
     * Context used for accessing resources and services.
     */
    private Context context;
    
    /**
     * Adapter for the RecyclerView to display the list of returns.
     */
    private RetailerReturnByOrderListAdapter adapter;
    
    /**
     * ViewModel for managing the UI-related data for the return list.
     */
    private RetailerReturnByOrderListViewModel viewModel;
    
    /**
     * ViewModel for managing filter state.
     */
    private FilterViewModel filterViewModel;
    
    /**
     * Flag to track if the fragment has been initialized.
     */
    private boolean initialized;
    
    /**
     * Data binding object for the fragment layout.
     */
    private FragmentRetailerReturnByOrderListBinding binding;

    /**
     * Called when the fragment is first attached to its associated Activity.
     *
     * @param context The context of the associated Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, the request task and colour lookups made after attachment.
        this.context = context;
    }

    /**
     * Called to create the options menu.
     *
     * @param menu The options menu in which you place your items.
     * @param inflater The menu inflater.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item must be inflated before it can be found and hidden; only the filter
        // action is offered.
        inflater.inflate(R.menu.filter_and_search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Called when the fragment's activity has been created and this fragment's view hierarchy instantiated.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both view models are fragment-scoped, so the chosen status, the filter and the last list
        // survive view recreation.
        viewModel = new ViewModelProvider(this).get(RetailerReturnByOrderListViewModel.class);
        filterViewModel = new ViewModelProvider(this).get(FilterViewModel.class);
        // Order matters here: the adapter must exist before the list observer delivers, and the
        // default date range must be set before the first fetchList so that request carries dates.
        setupRecyclerView();
        observeAll();
        // selectDefaultChip only stores and styles, and it runs before the listener is attached,
        // so it never triggers a fetch.
        selectDefaultChip();
        setChipListener();
        setDefaultDateRange();
        // initialized is a field of the fragment instance, so a view rebuilt from the back stack
        // shows the stored list without a new request.
        if (!this.initialized) {
            fetchList();
        }
        this.initialized = true;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return The root view of the binding.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentRetailerReturnByOrderListBinding.inflate(inflater);
        // Required for the framework to call this fragment's options menu callbacks.
        setHasOptionsMenu(true);
        // Lets data-bound expressions in the layout follow LiveData values.
        binding.setLifecycleOwner(this);
        if (getActivity() != null) {
            Objects.requireNonNull(
                            ((AppCompatActivity) getActivity()).getSupportActionBar())
                    .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return this.binding.getRoot();
    }

    /**
     * This method is called whenever an item in the options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter action is consumed; false passes every other item on to the activity or
        // other fragments.
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        return false;
    }

    /**
     * Handles group check changes from the status chips (All, Pending, Approved, Rejected).
     *
     * @param chipGroup The ChipGroup that changed.
     * @param list      The list of checked IDs.
     */
    private void onChipGroupChecked(ChipGroup chipGroup, List<Integer> list) {
        onChipSelected(list);
    }

    /**
     * Responds to changes in the refresh flag from the filter view model.
     *
     * @param shouldRefresh True if the list should be refreshed, false otherwise.
     */
    private void onRefreshFlagChanged(Boolean shouldRefresh) {
        if (ValidationUtils.isTrue(shouldRefresh)) {
            // Fetches, then resets the flag; without the reset, an observer registered for a
            // rebuilt view would receive the stored true and fetch again.
            fetchList();
            filterViewModel.setRefreshFlag(false);
        }
    }

    /**
     * Sets up the RecyclerView layout manager and adapter.
     */
    private void setupRecyclerView() {
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        binding.rvReturns.setLayoutManager(lm);
        adapter = new RetailerReturnByOrderListAdapter(context);
        // Declares that content changes do not change the RecyclerView's own size, so it can skip
        // relaying itself out when items change.
        binding.rvReturns.setHasFixedSize(true);
        binding.rvReturns.setAdapter(adapter);
    }

    /**
     * Updates the visual style of a chip based on its selection state.
     *
     * @param selected true if the chip is selected, false otherwise.
     * @param chip     The chip to style.
     */
    private void styleChip(boolean selected, Chip chip) {
        // Selected chips get a primary background with white text; unselected ones get a white
        // background, primary text and a primary stroke.
        if (selected) {
            chip.setChipBackgroundColorResource(R.color.colorPrimary);
            chip.setTextColor(ContextCompat.getColor(chip.getContext(), R.color.colorWhite));
        } else {
            chip.setChipBackgroundColorResource(R.color.colorWhite);
            chip.setTextColor(ContextCompat.getColor(chip.getContext(), R.color.colorPrimary));
            chip.setChipStrokeColorResource(R.color.colorPrimary);
        }
    }

    /**
     * Shows the filter dialog fragment.
     */
    private void showFilterDialog() {
        // Shown through the child fragment manager under the tag "filter", so the dialog belongs
        // to this fragment.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ReturnByOrderFilterDialog fragment = ReturnByOrderFilterDialog.newInstance();
        fragment.show(ft, "filter");
    }

    /**
     * Registers observers for all the necessary LiveData properties.
     */
    private void observeAll() {
        // Status chips drive requests directly from onChipSelected, so only the list and the
        // refresh flag need observers.
        observeList(viewModel.getReturnList());
        observeRefreshFlag(filterViewModel.getRefreshFlag());
    }

    /**
     * Observes changes to the refresh flag in the filter view model.
     *
     * @param data LiveData containing the refresh flag.
     */
    private void observeRefreshFlag(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onRefreshFlagChanged);
    }

    /**
     * Observes changes to the list of returns.
     *
     * @param data LiveData containing the list of returns.
     */
    private void observeList(LiveData<List<RetailerReturnByOrderListDTO>> data) {
        // Bound to the view lifecycle, so the observer is dropped with the view and added again on
        // the next onActivityCreated.
        data.observe(getViewLifecycleOwner(), this::updateAdapter);
    }

    /**
     * Updates the RecyclerView adapter with a new list of returns.
     *
     * @param list The new list of returns.
     */
    private void updateAdapter(List<RetailerReturnByOrderListDTO> list) {
        // A null list is ignored, so a null payload leaves the previous rows on screen.
        if (adapter != null && list != null) {
            adapter.setList(list);
        }
    }

    /**
     * Updates the styles of all chips in the ChipGroup based on the selected chip.
     *
     * @param checkedChip The chip that is currently checked.
     */
    private void updateChipStyles(Chip checkedChip) {
        ChipGroup chipGroup = binding.chipGroupStatus;
        // Every Chip child is restyled on each selection, and non-Chip children are skipped; a
        // null checkedChip styles all of them as unselected.
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            View child = chipGroup.getChildAt(i);
            if (child instanceof Chip) {
                Chip chip = (Chip) child;
                boolean selected = checkedChip != null && chip.getId() == checkedChip.getId();
                styleChip(selected, chip);
            }
        }
    }

    /**
     * Handles the selection of a chip.
     * Updates the view model and triggers a data fetch.
     *
     * @param list The list of selected chip IDs.
     */
    private void onChipSelected(List<Integer> list) {
        // An empty list means nothing is checked, so nothing is stored or fetched.
        if (!list.isEmpty()) {
            // Only the first checked id counts; e.g. tapping Pending stores PENDING.getName() as
            // the approve filter, and fetchList then sends it with the current dates.
            int id = list.get(0);
            viewModel.setSelectedChipId(id);
            if (id == binding.chipApproved.getId()) {
                updateChipStyles(binding.chipApproved);
                viewModel.setApproveFilter(ApprovalStatusFilter.APPROVED.getName());
            }
            else if (id == binding.chipPending.getId()) {
                viewModel.setApproveFilter(ApprovalStatusFilter.PENDING.getName());
                updateChipStyles(binding.chipPending);
            }
            else if (id == binding.chipRejected.getId()) {
                viewModel.setApproveFilter(ApprovalStatusFilter.REJECTED.getName());
                updateChipStyles(binding.chipRejected);
            }
            else if (id == binding.chipAll.getId()) {
                viewModel.setApproveFilter(ApprovalStatusFilter.ALL.getName());
                updateChipStyles(binding.chipAll);
            }
            // Runs for any non-empty selection; an id matching none of the four chips resends
            // whatever approve filter was stored before.
            fetchList();
        }
    }

    /**
     * Sets the default date range (today) for the filter if not already set.
     */
    private void setDefaultDateRange() {
        // Only applied when no filter exists, so a filter kept by the fragment-scoped view model
        // is not overwritten; both ends are the current moment, so the range covers today.
        if (filterViewModel.getFilter() == null) {
            DateRangeFilter df = new DateRangeFilter();
            Calendar fromCal = Calendar.getInstance();
            Calendar toCal = Calendar.getInstance();
            df.setFromDate(fromCal);
            df.setToDate(toCal);
            filterViewModel.setFilter(df);
        }
    }

    /**
     * Sets the listener for chip state changes.
     */
    private void setChipListener() {
        binding.chipGroupStatus.setOnCheckedStateChangeListener((chipGroup, list) -> onChipGroupChecked(chipGroup, list));
    }

    /**
     * Stores the "All" chip as selected if nothing is selected yet, and checks and styles the selected chip.
     */
    private void selectDefaultChip() {

        // A selection kept from an earlier view is left in place, and that chip is checked and
        // styled as selected.
        if (viewModel.getSelectedChipId().getValue() == null) {
            viewModel.setSelectedChipId(binding.chipAll.getId());
        }
        Integer selectedId = viewModel.getSelectedChipId().getValue();
        int chipId = selectedId != null ? selectedId : binding.chipAll.getId();
        binding.chipGroupStatus.check(chipId);
        updateChipStyles(binding.chipGroupStatus.findViewById(chipId));
    }

    /**
     * Fetches the list of returns from the server based on the current filters.
     */
    public void fetchList() {
        RetailerReturnByOrderListRequestDTO request = new RetailerReturnByOrderListRequestDTO();
        // With no filter the request goes out with only its defaults and without an approve
        // filter.
        if (filterViewModel.getFilter() != null) {
            if (filterViewModel.getFilter().getFromDate() != null) {
                request.setFromDate(DateUtils.formatDate(filterViewModel.getFilter().getFromDate()));
            }
            if (filterViewModel.getFilter().getToDate() != null) {
                request.setToDate(DateUtils.formatDate(filterViewModel.getFilter().getToDate()));
            }
            // Market, distributor and customer are each sent only when that object is set; the
            // market goes as a one-element list of ids.
            if (filterViewModel.getFilter().getMarket() != null) {
                request.setMarketIds(Collections.singletonList(filterViewModel.getFilter().getMarket().getId()));
            }
            if (filterViewModel.getFilter().getDistributor() != null) {
                request.setDistributorId(filterViewModel.getFilter().getDistributor().getId());
            }
            if (filterViewModel.getFilter().getCustomer() != null) {
                request.setCustomerId(filterViewModel.getFilter().getCustomer().getId());
            }
            // The approve filter is the status name stored by the last chip tap, or whatever the
            // view model holds before any tap.
            request.setApproveFilter(viewModel.getApproveFilter());
        }

        // A new task is made per request, and it reports back through onResult tagged
        // RetailerReturnByOrderListTask.TAG.
        RetailerReturnByOrderListTask task = new RetailerReturnByOrderListTask(context, this);
        task.fetch(request);
    }

    /**
     * Handles the result of the API request.
     *
     * @param apiResult The result of the API call.
     */
    @Override
    public void onResult(ApiResult apiResult) {
        if (apiResult == null) return;
        String tag = apiResult.getKey();
        // Results with other tags are ignored; an ApiError is routed to the catch, which prints
        // the trace and leaves the stored list unchanged.
        if (ValidationUtils.isEqual(tag, RetailerReturnByOrderListTask.TAG)) {
            try {
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // The cast is unchecked; a payload that is not a List throws ClassCastException
                // inside the same try, and the catch absorbs it.
                List<RetailerReturnByOrderListDTO> list = (List<RetailerReturnByOrderListDTO>) apiResult.getData();

                // Storing the list fires the list observer, which passes it to the adapter through
                // updateAdapter.
                viewModel.setReturnList(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
