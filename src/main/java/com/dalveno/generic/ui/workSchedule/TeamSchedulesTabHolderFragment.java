/*
 * Hosts a two-page tab view (members and team schedule) under a month selector, and keeps the
 * chosen month in a ScheduleDateViewModel scoped to the activity, so any fragment of the same
 * activity that requests it gets the same instance. onAttach keeps the context, onCreateView
 * inflates the data-bound layout and sets the toolbar back icon, and onActivityCreated fetches the
 * view model, seeds it with the current month if empty, then wires the selector and tabs. Tapping
 * the selector opens a month picker whose pick is stored as the first day of that month.
 */
package com.dalveno.generic.ui.workSchedule;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.rtm.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import common.DatePickerHelper;

import java.util.Calendar;
import java.util.Objects;

import adapter.ScheduleTabsAdapter;

import schedule.MembersTabFragment;
import schedule.ScheduleDateViewModel;

import databinding.TeamSchedulesTabHolderBinding;

public class TeamSchedulesTabHolderFragment extends Fragment {

    /**
     * Set in onCreateView and read by every later step, so onActivityCreated relies on the view
     * already existing.
     */
    private TeamSchedulesTabHolderBinding binding;
    private Context context;
    private ScheduleDateViewModel viewModel;

    // -------- DATE LOGIC --------

    private void initListeners() {
        binding.monthSelector.setOnClickListener(this::showDatePicker);
    }

    /**
     * Month is zero-based as in Calendar, so month 0 is January; the day is forced to 1 while the
     * time of day stays at the current moment.
     */
    private void updateSelectedDate(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        viewModel.setSelectedMonth(calendar);
    }

    private void showDatePicker(View view) {
        // Falls back to the current month when the LiveData holds nothing, so the picker always
        // opens on some month.
        Calendar selected = viewModel.getSelectedMonth().getValue();
        if (selected == null) selected = Calendar.getInstance();
        // The picker hands back a year and a month, which match updateSelectedDate's parameters.
        DatePickerHelper.showMonthPicker(context, selected, this::updateSelectedDate);
    }

    // -------- TAB LOGIC --------

    private static void setTabTitle(ScheduleTabsAdapter adapter, TabLayout.Tab tab, int position) {
        // TabLayoutMediator calls this once per page; the title at a position is the one passed
        // with the fragment added at that position.
        tab.setText(adapter.getPageTitle(position));
    }

    private void setupTabs() {
        // Insertion order fixes the pages: position 0 is members, position 1 is team schedule.
        ScheduleTabsAdapter adapter = new ScheduleTabsAdapter(this);
        adapter.addFragment(MembersTabFragment.newInstance(), getString(R.string.work_schedule_tab_members));
        adapter.addFragment(TeamScheduleTabFragment.newInstance(), getString(R.string.work_schedule_tab_team_schedule));

        binding.viewPager.setAdapter(adapter);
        // attach must come after setAdapter, because TabLayoutMediator needs the ViewPager2
        // adapter already set to build the tabs.
        new TabLayoutMediator(
                binding.tabLayout, binding.viewPager,
                (tab, position) -> setTabTitle(adapter, tab, position)
        ).attach();
    }

    // -------- LIFECYCLE --------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bind ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(ScheduleDateViewModel.class);
        binding.setViewModel(viewModel);

        // Set current date if not set
        if (viewModel.getSelectedMonth().getValue() == null) viewModel.setSelectedMonth(Calendar.getInstance());

        // Set up listeners and UI
        initListeners();
        setupTabs();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.team_schedules_tab_holder_fragment, container, false);
        // Uses the view's lifecycle, so LiveData-driven bindings stop when the view is destroyed
        // even if the fragment lives on.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // Set back icon for toolbar
        if (null != getActivity()) {
            // Assumes the host is an AppCompatActivity; requireNonNull throws if it has no support
            // action bar.
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }

        return binding.getRoot();
    }

}
