/*
 * Shows a list of project demands loaded from a server, limited by a date-range filter kept in an
 * activity-scoped filter view model. On first creation it sets that range, clears the list view
 * model and starts a fetch task. The task's result arrives in onResult and is stored in the
 * list view model, which this fragment observes to refill the adapter. The filter dialog opened
 * from the options menu works through refresh and reset flags on the shared filter view model;
 * each flag triggers a reload and is then cleared. Search text only filters the rows the adapter
 * already holds.
 */
package com.dalveno.generic.ui.projectDemand;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.ProjectDemandDTO;
import com.dalveno.rtm.R;

import c5.ProjectDemandFetchTask;

import helper.PermissionChecker;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import enums.PermissionKey;

import filter.DateRangeFilter;

import u8.ProjectDemandFilterDialog;
import u8.ProjectDemandFilterViewModel;
import u8.ProjectDemandListAdapter;
import u8.ProjectDemandListViewModel;

import u9.ValidationUtils;

import z1.ProjectDemandListFragmentBinding;

public class ProjectDemandListFragment extends Fragment implements ClaimResponseListener {
    private ProjectDemandListFragmentBinding binding;
    private ProjectDemandListViewModel viewModel;
    private ProjectDemandFilterViewModel filterViewModel;
    /**
     * Stays true when only the view is recreated on the same fragment instance, and is set when the
     * fragment is restored from saved state while the activity still holds the filter, so those
     * passes through onActivityCreated keep the current filter and skip the first reload.
     */
    private boolean initialized = false;
    private ProjectDemandListAdapter adapter;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Create binding
        binding = DataBindingUtil.inflate(inflater, R.layout.project_demand_list_fragment, container,
                false);
        // Bind binding with fragment
        binding.setLifecycleOwner(this);
        // Initialize view model
        filterViewModel = new ViewModelProvider(requireActivity()).get(ProjectDemandFilterViewModel.class);

        setHasOptionsMenu(true);

        if (getActivity() != null) {
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(ab).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialize view model
        viewModel = new ViewModelProvider(this).get(ProjectDemandListViewModel.class);
        // Bind view model
        binding.setViewModel(viewModel);

        if (savedInstanceState != null && filterViewModel.getFilter() != null) {
            initialized = true;
        }

        // Must run before reloadData, because fetchProjectDemands reads the filter set here.
        setDefaultDateRange();

        setupRecyclerView();

        // Reload if first time
        if (!initialized) {
            reloadData();
        }

        // Observers are tied to the view lifecycle owner, so they are dropped when the view is
        // destroyed and registered again on the next pass.
        observeViewModel();

        initialized = true;
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Divider
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(context,
                        layoutManager.getOrientation());
        // Attach layout manager
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(dividerItemDecoration);
        // Attach adapter

        adapter = new ProjectDemandListAdapter(context);
        binding.recyclerView.setAdapter(adapter);
    }

    private void fetchProjectDemands() {
        // Without the permission no request is made, and the list stays as viewModel.reset() left
        // it.
        if (!PermissionChecker.hasPermission(context, PermissionKey.VIEW_PROJECT_DEMAND)) {
            return;
        }
        // Passing this fragment as the listener routes the result back to onResult.
        ProjectDemandFetchTask fetchTask = new ProjectDemandFetchTask(context, this);
        // The filter is read once here, so changes made after execute() only apply to the next
        // fetch.
        fetchTask.setFilter(filterViewModel.getFilter());
        fetchTask.execute();
    }

    private void showFilterDialog() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ProjectDemandFilterDialog filterDialog = ProjectDemandFilterDialog.newInstance();
        filterDialog.show(ft, "filter");
    }

    private void observeViewModel() {
        observeProjectDemands(viewModel.getProjectDemands());
        observeResetFlag(filterViewModel.getReset());
        observeRefreshFlag(filterViewModel.getRefresh());
    }

    private void observeRefreshFlag(LiveData<Boolean> refresh) {
        refresh.observe(getViewLifecycleOwner(), this::handleRefresh);
    }

    private void observeResetFlag(LiveData<Boolean> reset) {
        reset.observe(getViewLifecycleOwner(), this::handleReset);
    }

    private void observeProjectDemands(LiveData<List<ProjectDemandDTO>> observableDemands) {
        observableDemands.observe(getViewLifecycleOwner(), this::updateAdapter);
    }

    private void updateAdapter(List<ProjectDemandDTO> demands) {
        if (adapter != null) {
            adapter.setList(demands);
        }
    }

    /**
     * Both ends get the current moment, giving a range of a single day. This only happens on first
     * creation, so a range the user picked is not overwritten later.
     */
    private void setDefaultDateRange() {
        if (!initialized) {
            // Update date range
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            DateRangeFilter range = new DateRangeFilter();
            range.setFromDate(startDate);
            range.setToDate(endDate);
            filterViewModel.setFilter(range);
        }
    }

    /**
     * The list is cleared first, so old rows do not stay on screen while the new fetch runs.
     */
    private void reloadData() {
        viewModel.reset();
        fetchProjectDemands();
    }

    private void handleRefresh(Boolean refresh) {
        // Clearing the flag after reloading keeps the observer from reloading again when it
        // redelivers the stored true, for example after the view is recreated.
        if (refresh) {
            reloadData();
            filterViewModel.setRefresh(false);
        }
    }

    private void handleReset(Boolean reset) {
        // Handled the same way as refresh: reload once, then clear the flag so a redelivered value
        // does not fetch again.
        if (reset) {
            reloadData();
            filterViewModel.setReset(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.project_demand_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Perform filtering if adapter is initialized
                if (adapter != null) {
                    // Filtering runs on the rows already loaded and starts no new fetch. The other
                    // callback ignores text as it is typed, except a cleared query.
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        // Any other item is not handled here.
        return false;
    }

    @Override
    public void onResult(ApiResult event) {
        if (event == null) return;
        // The key check keeps results from other tasks that reach this listener from replacing the
        // list.
        if (ValidationUtils.isEqual(event.getKey(), ProjectDemandFetchTask.KEY)) {
            try {
                // An ApiError payload is turned into an exception so it takes the same path as any
                // other failure in this block: it is logged and the current list stays unchanged.
                if (event.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List<ProjectDemandDTO> list = (List<ProjectDemandDTO>) event.getData();
                // Storing the list makes the observer set up in observeProjectDemands pass it to
                // the adapter.
                viewModel.setProjectDemands(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
