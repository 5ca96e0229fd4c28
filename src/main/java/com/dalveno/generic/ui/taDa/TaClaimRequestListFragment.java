/*
 * Lists TA claim requests for a date range and opens a details screen when one is tapped. The
 * range lives in the view model and defaults to the current month. The filter menu item opens a
 * date range picker, and a confirmed choice replaces the range and triggers a new fetch. Each
 * fetch runs a task whose result comes back through onRequestResult, which stores the list in the
 * view model; an observer then pushes it into the recycler's adapter. The first load happens only
 * once per fragment instance.
 */
package com.dalveno.generic.ui.taDa;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalveno.generic.dto.microservice.TaClaimRequestListDto;
import com.dalveno.rtm.R;
import com.google.android.material.datepicker.MaterialDatePicker;

import viewmodel.TaClaimRequestListViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import loadDistributorDelivery.TaClaimRequestListBinding;

import task.TaClaimRequestListTask;

import utils.DateUtils;
import u9.ValidationUtils;

public class TaClaimRequestListFragment extends Fragment implements ClaimResponseListener {

    // UI
    private TaClaimRequestListBinding binding;
    /**
     * Created in setupRecycler; showClaims skips updates while it is still null.
     */
    private TaClaimRequestAdapter adapter;

    // OTHER
    private Context context;
    private TaClaimRequestListViewModel viewModel;

    /**
     * Becomes true once the user confirms a range in the picker, and from then on the picker
     * preselects the stored start date unchanged.
     */
    private boolean customRange;
    /**
     * Guards the initial fetch, because onActivityCreated runs again when the view is recreated on
     * the same instance, such as after returning from the details screen.
     */
    private boolean loaded;

    public TaClaimRequestListFragment() {
    }


    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);

        // Taps hand the claim to openDetails, which ignores claims without an id.
        adapter = new TaClaimRequestAdapter(context, claim -> {
            openDetails(claim);
        });

        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(adapter);
    }

    private void showDateRangePicker() {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder =
                MaterialDatePicker.Builder.dateRangePicker();

        builder.setTitleText("Select Date Range");

        // Preselect the current range; until a custom range is chosen, the start is moved to day 2 of its month
        if (viewModel.getStartDate() != null && viewModel.getEndDate() != null) {
            Calendar defaultStart;
            if(!customRange) {
                // Cloned so that setting the day does not alter the calendar stored in the view
                // model. For example, a stored start on the 1st is preselected as the 2nd.
                defaultStart = (Calendar) viewModel.getStartDate().clone();
                defaultStart.set(Calendar.DAY_OF_MONTH, 2);
            } else {
                defaultStart = viewModel.getStartDate();
            }
            long startMillis = defaultStart.getTimeInMillis();
            long endMillis = viewModel.getEndDate().getTimeInMillis();
            builder.setSelection(new Pair<>(startMillis, endMillis));
        }

        MaterialDatePicker<Pair<Long, Long>> picker = builder.build();

        picker.show(
                getParentFragmentManager(),
                picker.toString()
        );

        // Only a confirmed selection reaches onDateRangeSelected; dismissing the picker leaves the
        // range and the list as they were.
        picker.addOnPositiveButtonClickListener(selection -> {
            onDateRangeSelected(selection);
        });
    }

    private void observeClaims() {
        final LiveData<List<TaClaimRequestListDto>> data = viewModel.getClaims();
        observeClaimList(data);
    }

    private void observeClaimList(LiveData<List<TaClaimRequestListDto>> data) {
        // Delivery happens once the view is started, which is after setupRecycler has created the
        // adapter, even though observing is set up first. On each view recreation the stored list
        // is redelivered to the new adapter.
        data.observe(getViewLifecycleOwner(), this::showClaims);
    }

    private void showClaims(List<TaClaimRequestListDto> claims) {
        // A null list leaves the adapter's current items in place.
        if(adapter != null && claims != null) {
            adapter.setItems(claims);
        }
    }

    private void readArguments() {
        getArguments();
    }

    private void loadClaims() {
        fetchClaims();
    }

    private void setDefaultDateRange() {
        viewModel.setStartDate(DateUtils.startOfMonth(Calendar.getInstance()));
        viewModel.setEndDate(DateUtils.endOfMonth(Calendar.getInstance()));
    }

    /**
     * Marks the range as custom, turns both millisecond bounds into calendars and refetches with
     * them.
     */
    private void onDateRangeSelected(Pair<Long, Long> range) {
        customRange = true;
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(range.first);

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(range.second);

        viewModel.setStartDate(startDate);
        viewModel.setEndDate(endDate);

        // Load/filter data here
        fetchClaims();
    }

    private void openDetails(TaClaimRequestListDto claim) {
        if(claim == null || claim.getId() == null) return;

        Bundle bundle = new Bundle();
        bundle.putSerializable("DETAILS_KEY", claim);

        // Assumes the attached context is the activity that hosts the navigation host view. The
        // claim travels in the bundle under the key the details fragment reads.
        Activity activity = (Activity) context;
        View view = activity.findViewById(R.id.nav_host_fragment);
        NavController navController = Navigation.findNavController(view);
        navController.navigate(R.id.dest_ta_claim_request_details, bundle);
    }

    public void fetchClaims() {
        // Clears the previous result before a new request. The range is passed to fetch before
        // execute is called, and the answer arrives later in onRequestResult.
        viewModel.setClaimList(null);
        TaClaimRequestListTask task = new TaClaimRequestListTask(context, TaClaimRequestListFragment.this);
        task.fetch(viewModel.getStartDate(), viewModel.getEndDate());
        task.execute();
    }

    @Override
    public void onResult(ApiResult result) {
        if(result == null) return;
        // Only results tagged by the list task are handled. An ApiError is turned into an
        // exception so it is logged and the stored list is replaced with an empty one.
        if(ValidationUtils.isEqual(result.getKey(), TaClaimRequestListTask.TAG)){
            try {
                if(result.getData() instanceof ApiError) throw new Exception();
                List<TaClaimRequestListDto> claims = (List<TaClaimRequestListDto>) result.getData();
                viewModel.setClaimList(claims);
            } catch (Exception e) {
                e.printStackTrace();
                viewModel.setClaimList(new ArrayList<>());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(TaClaimRequestListViewModel.class);
        readArguments();
        // The range is reset to the current month only on the first pass, together with the fetch.
        observeClaims();
        setupRecycler();
        if(!loaded) {
            setDefaultDateRange();
            loadClaims();
        }
        loaded = true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_and_search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Required so that this fragment receives onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
        binding = TaClaimRequestListBinding.inflate(inflater);
        // Appbar setup
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.action_filter) {
            showDateRangePicker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The shared menu also contains a search item; this screen hides it and keeps only the
        // filter.
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            item.setVisible(false);
        }
    }
}
