/*
 * Shows each team member's presence for one date as a searchable, filterable list, with counts for
 * team size, leave, presence and absence. The date and the reload and refresh flags live in a
 * SharedTeamViewModel scoped to the activity, so other screens can change the date or ask for a
 * reload. The fetched list lives in this fragment's TeamPresenceViewModel. A reload resets the
 * local view model, shows the date and starts a TeamPresenceDetailsTask. Its result arrives in
 * onResult, which computes the counts and stores the list. The view model then pushes the
 * list to the adapter through an observer.
 */
package com.dalveno.generic.ui.team;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.TeamPresenceDetailsDto;
import com.dalveno.rtm.R;

import shared.SharedTeamViewModel;

import teams.TeamPresenceDetailsAdapter;
import teams.TeamPresenceFilterDialog;
import teams.TeamPresenceViewModel;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import dates.DateSelection;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import databinding.TeamPresenceSummaryDetailsFragmentBinding;

import presence.TeamPresenceDetailsTask;

public class TeamPresenceSummaryDetailsFragment extends Fragment implements ClaimResponseListener {

    private TeamPresenceSummaryDetailsFragmentBinding binding;
    private TeamPresenceViewModel viewModel;
    private SharedTeamViewModel sharedViewModel;
    private Context context;
    /**
     * This is an instance field, so it survives when the view is rebuilt but the fragment is not.
     * A second onActivityCreated then keeps the shared date and skips the initial reload, while
     * still attaching fresh observers to the new view.
     */
    private boolean initialized;
    private TeamPresenceDetailsAdapter adapter;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
        this.binding =
            DataBindingUtil.inflate(inflater, R.layout.team_presence_summary_details_fragment,
                container, false);
        this.binding.setLifecycleOwner(this);
        this.setHasOptionsMenu(true);
        return this.binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.viewModel = (new ViewModelProvider(this)).get(TeamPresenceViewModel.class);
        this.sharedViewModel =
            (new ViewModelProvider(requireActivity())).get(SharedTeamViewModel.class);
        if (getActivity() != null) {
            Objects.requireNonNull(
                (
                    (AppCompatActivity) getActivity()).getSupportActionBar())
                .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        // initDate must run before reloadData, because the reload reads the shared selected date
        // for both the header text and the task argument. setupList must run before observeData so
        // the adapter exists when the first list arrives.
        if (savedInstanceState == null || this.sharedViewModel.getSelectedDate() == null) {
            this.initDate();
        }
        this.setupList();
        //noinspection ConstantConditions
        if (!this.initialized) {
            this.reloadData();
        }
        this.observeData();
        this.initialized = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Clearing the flag right after reloading makes each request trigger exactly one reload. The
     * resulting false value reaches this observer again and does nothing.
     */
    private void onRefreshFlagChanged(Boolean refreshRequest) {
        //noinspection ConstantConditions
        if (refreshRequest) {
            this.reloadData();
            this.sharedViewModel.setRefreshRequested(false);
        }
    }

    /**
     * Absent members are whatever remains after presence and leave are taken from the team size.
     * For example, a team of 10 with 6 present and 2 on leave shows 2 absent.
     */
    private void showCounts(int presenceCount, int leaveCount, int teamSize) {
        binding.layoutTeamSummary.setVisibility(View.VISIBLE);
        binding.layoutCounts.setVisibility(View.VISIBLE);
        binding.tvTeamSize.setText(UiUtils.formatString(context, R.string.team_size, teamSize));
        binding.tvLeaveCount.setText(UiUtils.formatString(context, R.string.team_leave_count, leaveCount));
        binding.tvPresenceCount
            .setText(UiUtils.formatString(context, R.string.team_presence_count, presenceCount));
        int absentCount = teamSize - (presenceCount + leaveCount);
        binding.tvAbsentCount.setText(UiUtils.formatString(context, R.string.team_absent_count, absentCount));
    }

    private void showSelectedDate() {
        // With no shared date, the date label keeps its previous text.
        if (this.sharedViewModel.getSelectedDate() != null) {
            binding.tvDate
                .setText(DateUtils.formatDate(this.sharedViewModel.getSelectedDate().getCalendar()));
        }
    }

    /**
     * The adapter is created here and kept in a field, because both the list observer and the
     * search box use it.
     */
    private void setupList() {
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this.context);
        recyclerViewLayoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration =
            new DividerItemDecoration(this.context, recyclerViewLayoutManager.getOrientation());
        this.binding.rvPresenceList.setLayoutManager(recyclerViewLayoutManager);
        this.binding.rvPresenceList.addItemDecoration(dividerItemDecoration);
        this.adapter = new TeamPresenceDetailsAdapter(this.context);
        this.binding.rvPresenceList.setAdapter(this.adapter);
    }

    private void fetchDetails() {
        // The view model decides whether a fetch is allowed. If it refuses, the reload only resets
        // the view model and shows the date, with no request.
        if (this.viewModel.canFetch()) {
            TeamPresenceDetailsTask task =
                new TeamPresenceDetailsTask(this.context, this);
            task.execute(this.sharedViewModel.getSelectedDate());
        }
    }

    private void showFilterDialog() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        DialogFragment dialogFragment = TeamPresenceFilterDialog.newInstance();
        dialogFragment.show(transaction, "filter");
    }

    /**
     * All three observers use the view lifecycle, so they are re-registered every time
     * onActivityCreated runs for a new view.
     */
    private void observeData() {
        observeDetails(this.viewModel.getDetails());
        this.observeRefreshRequest(this.sharedViewModel.getRefreshRequest());
        observeLoading(this.sharedViewModel.getReloadRequest());
    }

    private void observeLoading(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onReloadRequested);
    }

    private void observeRefreshRequest(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onRefreshFlagChanged);
    }

    private void observeDetails(LiveData<List<TeamPresenceDetailsDto>> data) {
        data.observe(this.getViewLifecycleOwner(), this::updateAdapter);
    }

    /**
     * The null check covers a list delivered before setupList has created the adapter.
     */
    private void updateAdapter(List<TeamPresenceDetailsDto> list) {
        if (this.adapter != null) {
            this.adapter.setItems(list);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.team_presence_summary_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        this.styleSearchView(searchView);
        // Filtering runs when the query is submitted or cleared, not while typing, and the filter is
        // applied to the adapter's own items. Returning false from both callbacks leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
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
    }

    /**
     * The SearchView's internal icon and text views are looked up by id and recoloured black. A
     * missing id would give null and fail here.
     */
    private void styleSearchView(SearchView searchView) {
        ImageView icSearch = searchView.findViewById(R.id.search_button);
        icSearch.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search_black));

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        searchEditText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));


        ImageView icCancel = searchView.findViewById(R.id.search_close_btn);
        icCancel.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_black));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is consumed here; every other item returns false, so other handlers
        // can still process it.
        if (item.getItemId() == R.id.action_filter) {
            this.showFilterDialog();
            return true;
        }
        return false;
    }

    private void initDate() {
        // The date defaults to today only on the first setup, so a date chosen earlier or by
        // another screen survives when the view is rebuilt or the screen is recreated.
        if (!this.initialized) {
            Calendar calendar = Calendar.getInstance();
            DateSelection selection = new DateSelection();
            selection.setCalendar(calendar);
            this.sharedViewModel.setSelectedDate(selection);
        }
    }

    /**
     * The local view model is reset before the new fetch, so the list and counts from the previous
     * date are not mixed with the new ones.
     */
    private void reloadData() {
        this.viewModel.reload();
        this.showSelectedDate();
        this.fetchDetails();
    }

    /**
     * This works like the refresh flag: the reload runs once, and the flag is then cleared so the
     * observer does not repeat it.
     */
    private void onReloadRequested(Boolean reloadRequested) {
        //noinspection ConstantConditions
        if (reloadRequested) {
            reloadData();
            this.sharedViewModel.setReloadRequested(false);
        }
    }

    @Override
    public void onResult(ApiResult result) {
        // Null results and results for other actions are ignored, so only the details fetch
        // updates the counts.
        if (result == null) {
            return;
        }
        if (ValidationUtils.isEqual(result.getKey(),
            TeamPresenceDetailsTask.ACTION_FETCH_DETAILS)) {
            try {
                // An ApiError, or a result that is not a list, falls into the catch block. The
                // counts and the list then stay as they were, and the error is only printed.
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List<TeamPresenceDetailsDto> detailsList =
                    (List<TeamPresenceDetailsDto>) result.getData();
                // Team size counts every entry, null entries included, while nulls add to neither
                // presence nor leave. A member on leave counts only as leave, even with an
                // in-time. For example, 5 entries of which 1 is null, 1 is on leave with an
                // in-time, 2 have an in-time and 1 has neither give size 5, leave 1, presence 2
                // and absent 2.
                int size = detailsList.size();
                int leaveCount = 0;
                int presenceCount = 0;
                for (TeamPresenceDetailsDto details : detailsList) {
                    if (details != null) {
                        if (ValidationUtils.isTrue(details.isOnLeave())) {
                            leaveCount++;
                        } else if (ValidationUtils.isNotEmpty(details.getInTime())) {
                            presenceCount++;
                        }
                    }
                }
                this.showCounts(presenceCount, leaveCount, size);
                this.viewModel.setDetails(detailsList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
