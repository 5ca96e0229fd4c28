/*
 * Shows a list of movement requests filtered by approval status and a date range, and lets the
 * user approve, reject or cancel them. On the first view creation it reads the TYPE argument and
 * builds one MovementListRequest. It keeps that request in MovementViewModel and the date range in
 * the activity-scoped SharedMovementViewModel, then starts a list fetch. The API classes report
 * back through onResult, which routes each result by its key. List data goes to the view
 * model, whose LiveData observer hands it to MovementListAdapter. Approve and cancel results show
 * a dialog and refetch, as do status chip taps and the shared approved/rejected flags.
 */
package com.dalveno.generic.ui.movement;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.MovementApproveRequest;
import com.dalveno.generic.dto.MovementCancelRequest;
import com.dalveno.generic.dto.MovementListDto;
import com.dalveno.generic.dto.MovementListRequest;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;
import com.google.android.material.chip.Chip;

import filter.DateRangeFilter;
import filter.FilterDialogFragment;
import filter.MovementViewModel;
import filter.SharedMovementViewModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import api.ApproveMovementApi;
import api.CancelMovementApi;
import api.MovementListApi;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import enums.ApprovalStatusFilter;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import databinding.FragmentMovementListBinding;

/**
 * Acts as the ClaimResponseListener for all three API calls, so every network result comes back
 * through onResult.
 */
public class MovementListFragment extends Fragment implements ClaimResponseListener {
    private Context context;
    private FragmentMovementListBinding binding;
    private MovementViewModel viewModel;
    private SharedMovementViewModel sharedViewModel;
    private MovementListAdapter adapter;
    /**
     * Holds the value read from the "TYPE" argument. Only 1 (own movements) and 3 (team movements)
     * change the request; any other value leaves its self/team flags and status filter unset.
     */
    private int type;
    /**
     * Stays true for the life of this fragment instance, and is set when the fragment is restored
     * from saved state while its view model still holds the request. If the view is created again,
     * onViewCreated then skips the initial filter and the first fetch, but still rebinds
     * listeners, observers and the list.
     */
    private boolean initialized;
    /**
     * Set when a reject is sent and cleared when an approve is sent; onResult uses it to choose
     * the rejected message over the approved one.
     */
    private boolean rejectMode;
    // A map to hold chips for different filters
    private Map<String, Chip> chipMap = new HashMap<>();
    /**
     * One request object, changed by applyInitialFilter and by chip taps and handed to the view
     * model; fetchMovements also stamps the current dates onto it.
     */
    private MovementListRequest listRequest = new MovementListRequest();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMovementListBinding.inflate(inflater, container, false);
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            // requireNonNull throws if the host activity has no support action bar.
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The list view model is scoped to this fragment, while the shared one is scoped to the
        // activity. Other fragments of the same activity therefore see the same date range and
        // approved/rejected flags.
        viewModel = new ViewModelProvider(this).get(MovementViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedMovementViewModel.class);
        binding.setViewModel(viewModel);
        // Must run before applyInitialFilter, because type decides which flags and status filter
        // the first request gets.
        readArguments();
        if (savedInstanceState != null && viewModel.getListRequest() != null) {
            listRequest = viewModel.getListRequest();
            initialized = true;
        }
        // Control initialization to make it one time
        if (!initialized) {
            applyInitialFilter();
            // This first fetch reads the date range that applyInitialFilter just stored in the
            // shared view model.
            fetchMovements(viewModel.getListRequest());
        }
        initialized = true;
        setupAddListener();
        // Registering observers before the adapter exists is fine, because LiveData only delivers
        // once the view lifecycle is started, which is after setupList has run.
        observeViewModels();
        setupList();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.filter_and_search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchView = menu.findItem(R.id.action_search);
        // The shared menu also carries a search item; it is hidden here, so only the filter action
        // reaches onOptionsItemSelected.
        searchView.setVisible(false);
    }

    /**
     * Navigates to the new movement request UI
     */
    private void navigateToAdd() {
        // context is the activity stored in onAttach; the nav controller is found through its nav
        // host view.
        Navigation
                .findNavController(((Activity) context).findViewById(R.id.nav_host_fragment))
                .navigate(R.id.dest_movement_add);
    }

    /**
     * Call API for approve or reject
     *
     * @param actionType actionType
     * @param data data
     */
    private void approveMovement(Integer actionType, MovementListDto data) {
        // Build the api request
        MovementApproveRequest request = new MovementApproveRequest();
        request.setId(data.getId());
        // The request date is always today's date, while the from/to times and destination are
        // copied from the selected item.
        request.setDate(DateUtils.formatDate(Calendar.getInstance()));
        request.setFromTime(DateUtils.formatTime(data.getFromTime()));
        request.setToTime(DateUtils.formatTime(data.getToTime()));
        request.setDestination(data.getDestination());
        // The adapter sends 1 for approve and 2 for reject. Any other code leaves approve unset
        // but still sends the request.
        if (actionType == 1) {
            request.setApprove(true);
            rejectMode = false;
        } else if (actionType == 2) {
            request.setApprove(false);
            // Remembered so the later API result shows the rejected message.
            rejectMode = true;
        }
        // Fire the API
        callApproveApi(request);
    }

    /**
     * Cancel the movement for given id
     *
     * @param id id
     */
    private void cancelMovement(Long id) {
        MovementCancelRequest request = new MovementCancelRequest();
        request.setId(id);
        // Fire the API
        callCancelApi(request);
    }

    // Events

    /**
     * Read arguments
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 if "TYPE" is missing, and 0 matches neither branch in
            // applyInitialFilter.
            this.type = bundle.getInt("TYPE");
        }
    }

    /**
     * Setup add listener
     */
    private void setupAddListener() {
        binding.addButton.setOnClickListener(this::onAddClick);
    }

    /**
     * Apply initial filter
     */
    private void applyInitialFilter() {
        if (!initialized) {
            DateRangeFilter dateRangeFilter = new DateRangeFilter();
            // The default range is built from the current Calendar. fetchMovements later formats
            // its from and to dates into every request.
            dateRangeFilter.setDate(Calendar.getInstance());

            // Type 1 asks for the user's own approved movements; type 3 asks for team movements
            // that are still pending and puts the view model in team mode.
            if (type == 1) {
                listRequest.setSelfMovement(true);
                listRequest.setApproveFilter(ApprovalStatusFilter.APPROVED.getName());
                viewModel.setTeam(false);
            } else if (type == 3) {
                listRequest.setTeamMovement(true);
                viewModel.setTeam(true);
                listRequest.setApproveFilter(ApprovalStatusFilter.PENDING.getName());
            }
            // Stored in the activity-scoped model so fetchMovements, which always reads the range
            // from there, uses it.
            sharedViewModel.setDateRangeFilter(dateRangeFilter);
            viewModel.setListRequest(listRequest);
        }
    }

    /**
     * Handles the chip filter on click
     *
     * @param text text
     * @param view view
     */
    private void onFilterChipClick(String text, View view) {
        if (chipMap != null) {
            ApprovalStatusFilter filter = ApprovalStatusFilter.APPROVED;
            // The chip text is compared with the status names. Anything that matches neither
            // APPROVED nor PENDING falls through to REJECTED, so a chip labelled with REJECTED's
            // name and any unknown label both select REJECTED.
            if (ValidationUtils.isEqual(text, ApprovalStatusFilter.APPROVED.getName())) {
                filter = ApprovalStatusFilter.APPROVED;
                listRequest.setApproveFilter(filter.getName());
            } else if (ValidationUtils.isEqual(text, ApprovalStatusFilter.PENDING.getName())) {
                filter = ApprovalStatusFilter.PENDING;
                listRequest.setApproveFilter(filter.getName());
            } else {
                filter = ApprovalStatusFilter.REJECTED;
                listRequest.setApproveFilter(filter.getName());
            }

            // Get the movement request and call the api again
            updateChipStyles();
            fetchMovements(viewModel.getListRequest());
        }
        viewModel.setListRequest(listRequest);
    }

    /**
     * Navigate to the add layout
     *
     * @param view view
     */
    private void onAddClick(View view) {
        navigateToAdd();
    }

    /**
     * Approve callback
     *
     * @param actionType actionType
     * @param data data
     */
    private void onApproveAction(Integer actionType, MovementListDto data) {
        approveMovement(actionType, data);
    }

    /**
     * Handle the movement cancel
     *
     * @param id id to cancel
     */
    private void onCancelAction(Long id) {
        cancelMovement(id);
    }

    /**
     * Handle movement list change event
     *
     * @param objects objects
     */
    private void onMovementsChanged(List<MovementListDto> objects) {
        updateAdapter(objects);
    }

    /**
     * Handle movement approved event
     *
     * @param isApproved isApproved
     */
    private void onApprovedChanged(Boolean isApproved) {
        // The shared flag is cleared right after handling, so it works as a one-shot signal. The
        // false value that clearing posts is ignored by this same observer.
        if (isApproved) {
            // Apply the chip filter again
            fetchMovements(viewModel.getListRequest());
            sharedViewModel.setApproved(false);
        }
    }

    /**
     * Handle rejected flag
     *
     * @param isRejected isRejected
     */
    private void onRejectedChanged(Boolean isRejected) {
        // Same one-shot pattern as the approved flag: refetch once, then clear the shared flag.
        if (ValidationUtils.isTrue(isRejected)) {
            // Apply the chip filter again
            fetchMovements(viewModel.getListRequest());
            sharedViewModel.setRejected(false);
        }
    }

    // UI

    /**
     * Add filter chips at start
     */
    private void addFilterChips() {
        // Chips appear in the container in this order. Each addFilterChip call restyles every chip
        // added so far.
        addFilterChip(ApprovalStatusFilter.APPROVED.getName());
        addFilterChip(ApprovalStatusFilter.PENDING.getName());
        addFilterChip(ApprovalStatusFilter.REJECTED.getName());
    }

    /**
     * Setup adapter and RecyclerView
     */
    private void setupRecyclerView() {
        // Create a layout manager for the RecyclerView
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        // Create the item decoration and use as a divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                ((LinearLayoutManager) layoutManager).getOrientation());
        // Set the layout manager and item decoration to the RecyclerView
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(dividerItemDecoration);
        // Disable scrollbars
        binding.recyclerView.setVerticalScrollBarEnabled(false);
        binding.recyclerView.setHorizontalScrollBarEnabled(false);
        // Besides hiding both scrollbars, this turns off the over-scroll edge effect.
        binding.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Create the adapter
        adapter = new MovementListAdapter(context);
        // Team movement list shows the user of each item
        adapter.setTeamMode(type == 3);
        // Set if approval action is allowed
        adapter.setApprovalAllowed(viewModel.getApprovalAllowed());
        // Set if the list is read only
        adapter.setReadOnly(viewModel.getReadOnly());
        // Approve listener
        adapter.setActionListener((actionType, data) -> onApproveAction(actionType, data));
        // Cancel events
        adapter.setCancelListener(id -> onCancelAction(id));
        // Attach the adapter to the RecyclerView
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Prepare the list for the RecyclerView
     */
    private void setupList() {
        // Setup and initiate the UI
        setupRecyclerView();
        // Runs on every view creation, so chips are built again against the new binding, while
        // chipMap entries are replaced by text.
        addFilterChips();
    }

    // API CALLS

    /**
     * Calls the movement approve api
     *
     * @param request movement approve request
     */
    private void callApproveApi(MovementApproveRequest request) {
        ApproveMovementApi api = new ApproveMovementApi(getContext(), this);
        // The result arrives later in onResult under ApproveMovementApi.KEY.
        api.send(request);
    }

    /**
     * Calls the movement cancel api
     *
     * @param request request
     */
    private void callCancelApi(MovementCancelRequest request) {
        CancelMovementApi api = new CancelMovementApi(getContext(), this);
        api.setRequest(request);
        // The result arrives in onResult under CancelMovementApi.KEY with the cancelled id as
        // data.
        api.execute();
    }

    /**
     * Call API to load the movement list data
     *
     * @param request request
     */
    private void fetchMovements(MovementListRequest request) {
        // Dates are read from the shared range at call time and overwrite those on the request.
        // Every refetch, whether from a chip, an approve or a cancel, therefore uses the latest
        // range the user picked.
        request.setFromDate(DateUtils.formatDate(sharedViewModel.getDateRangeFilter().getFromDate()));
        request.setToDate(DateUtils.formatDate(sharedViewModel.getDateRangeFilter().getToDate()));

        MovementListApi api = new MovementListApi(getContext(), this);
        api.setRequest(request);
        api.execute();
    }

    // Filter Chip

    /**
     * Update the chip 's color/style accordingly
     */
    private void updateChipStyles() {
        if (!chipMap.keySet().isEmpty()) {
            // The chip whose key equals the current approve filter string is treated as selected.
            // If no key matches, checkChip is null and every chip gets the unselected style.
            Chip checkChip = chipMap.get(listRequest.getApproveFilter());
            for (String key : chipMap.keySet()) {
                Chip chip = chipMap.get(key);
                if (chip != null) {
                    boolean isChecked = checkChip != null && chip == checkChip;
                    // A selected chip is filled with the primary color and has white text; the
                    // others are white with primary text and a primary border.
                    if (isChecked) {
                        chip.setTextColor(getResources().getColor(R.color.colorWhite));
                        chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    } else {
                        chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorWhite)));
                        chip.setTextColor(getResources().getColor(R.color.colorPrimary));
                        chip.setChipStrokeColorResource(R.color.colorPrimary);
                        chip.setChipStrokeWidthResource(R.dimen.border);
                    }
                    // TextView.setTextSize(float) takes scaled pixels, so this is 12sp.
                    chip.setTextSize(12.0F);
                    chip.setLayoutParams(
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                    );
                    chip.setTypeface(chip.getTypeface(), Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Shows the filter dialog
     */
    private void showFilterDialog() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Shown through the child fragment manager under the tag "filter".
        FilterDialogFragment.newInstance().show(fragmentTransaction, "filter");
    }

    // Observers

    /**
     * Observe for MovementList
     *
     * @param data data
     */
    private void observeMovements(LiveData<List<MovementListDto>> data) {
        // Uses the view lifecycle owner, so the observer is removed when the view is destroyed and
        // is not doubled when onViewCreated runs again.
        data.observe(getViewLifecycleOwner(), this::onMovementsChanged);
    }

    /**
     * Observe all view models
     */
    private void observeViewModels() {
        observeMovements(viewModel.getMovements());
        observeApproved(sharedViewModel.getApproved());
        observeRejected(sharedViewModel.getRejected());
    }

    /**
     * Observes Approved
     *
     * @param data data
     */
    private void observeApproved(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onApprovedChanged);
    }

    /**
     * Observes Rejected flag
     *
     * @param data data
     */
    private void observeRejected(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onRejectedChanged);
    }

    // Adapter

    /**
     * Updates the movement to the adapter
     *
     * @param objects objects
     */
    private void updateAdapter(List<MovementListDto> objects) {
        adapter.setMovements(objects);
    }

    /**
     * Creates a filter chip and adds it to the chip container
     *
     * @param text filter text
     */
    private void addFilterChip(String text) {
        // A status whose name is null gets no chip.
        if (text != null) {
            // Create a new Chip
            Chip newChip = new Chip(context);

            // Set the chip's label text
            newChip.setText(text);
            newChip.setEnsureMinTouchTargetSize(true);
            newChip.setOnClickListener(v -> onFilterChipClick(text, v));
            // Add chip to the tag map
            chipMap.put(text, newChip);
            binding.chipContainer.addView(newChip);
            updateChipStyles();
        }
    }

    @Override
    public void onResult(ApiResult result) {
        // A null result is ignored.
        if (result == null) return;
        try {
            // Results are told apart only by their key; a result with an unknown key is dropped
            // without any effect.
            if (ValidationUtils.isEqual(result.getKey(), MovementListApi.KEY)) {
                if (result.getData() instanceof ApiError) {
                    // An error result is turned into an exception so the shared catch below logs
                    // it and skips the rest. No dialog or refetch follows a failed call.
                    throw new Exception();
                }
                // Unchecked cast: the list call's data is taken to be a list of MovementListDto
                // once it is not an ApiError.
                List<MovementListDto> data = (List<MovementListDto>) result.getData();
                viewModel.setMovements(data);
                // Refreshes the current adapter's flags from the view model after each list result.
                adapter.setApprovalAllowed(viewModel.getApprovalAllowed());
                adapter.setReadOnly(viewModel.getReadOnly());
            } else if (ValidationUtils.isEqual(result.getKey(), ApproveMovementApi.KEY)) {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                Boolean data = (Boolean) result.getData();
                // data is unboxed here. If it is true, rejectMode picks the message; if it is
                // false, no dialog is shown, but the list is still refetched below.
                if (data && !rejectMode) {
                    UiUtils.showDialog(context, R.string.dialog_title_success, R.string.movement_request_approved);
                } else if (data) {
                    UiUtils.showDialog(context, R.string.dialog_title_success, R.string.movement_request_rejected);
                }
                // Apply the chip filter again
                fetchMovements(viewModel.getListRequest());
            } else if (ValidationUtils.isEqual(result.getKey(), CancelMovementApi.KEY)) {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // A non-null returned id is taken as a successful cancel and shows the success
                // dialog.
                Long data = (Long) result.getData();
                if (data != null) {
                    UiUtils.showDialog(context, R.string.dialog_title_success, R.string.movement_request_canceled);
                }
                // Apply the chip filter again
                fetchMovements(viewModel.getListRequest());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) requireActivity()).onFragmentResumed();
    }
}
