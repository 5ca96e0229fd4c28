/*
 * Hosts a tabbed target-and-achievement report. On start it gives an activity-scoped
 * AchievementViewModel a default filter of the current month's first day and the user's market
 * level. It then passes the requested report type to an activity-scoped TargetViewModel and builds
 * tabs from that model into a ViewPager. Both models come from the activity's ViewModelProvider,
 * so any fragment of the same activity asking for these classes gets the same instances. The
 * filter action in the options menu opens a ReportFilterDialog as a child fragment.
 */
package com.dalveno.generic.ui.targetAndAchievement;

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
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.MarketLevelDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.rtm.R;

import helper.UserUtils;

import g8.InvoicePagerAdapter;

import target.AchievementViewModel;
import target.ReportFilterDialog;
import target.TargetViewModel;

import java.util.Calendar;
import java.util.Objects;

import model.ReportFilter;

import databinding.TargetAndAchievementTabHolderFragmentBinding;

public class TargetAndAchievementTabHolderFragment extends Fragment {

    private TargetAndAchievementTabHolderFragmentBinding binding;

    private InvoicePagerAdapter pagerAdapter;
    private TargetViewModel targetViewModel;
    private AchievementViewModel achievementViewModel;
    private Context context;

    /**
     * Returns null when no user is stored or the user has no role; that null goes into the filter
     * as is.
     */
    private MarketLevelDTO getMarketLevel() {
        MarketLevelDTO marketLevel = null;
        UserDTO loggedInUser = UserUtils.getUser(context);
        if (loggedInUser != null) {
            if (loggedInUser.getUserRole() != null) {
                marketLevel = loggedInUser.getUserRole().getMarketLevel();
            }
        }
        return marketLevel;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if(args == null) return;
        // A missing key gives type 0; a missing Bundle leaves the model's type as it was.
        int type = args.getInt("TARGET_AND_ACHIEVEMENT_TYPE", 0);
        targetViewModel.setType(type);
    }

    private void applyDefaultFilter() {
        Calendar calendar = Calendar.getInstance();
        // Only the day moves to 1 and the time of day stays. Example: run on the 17th at 15:30,
        // the filter holds the 1st of that month at 15:30.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        ReportFilter reportFilter = new ReportFilter();
        reportFilter.setDate(calendar);
        reportFilter.setMarketLevel(getMarketLevel());

        achievementViewModel.setFilter(reportFilter);
    }

    private void setupViewPager() {
        targetViewModel.loadTabs(context);
        // The child FragmentManager makes the tab pages belong to this fragment.
        pagerAdapter = new InvoicePagerAdapter(getChildFragmentManager(), targetViewModel.getTabs());
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    private void showFilterDialog() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        ReportFilterDialog dialog = ReportFilterDialog.newInstance();
        dialog.show(transaction, "filter");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        targetViewModel = new ViewModelProvider(requireActivity()).get(TargetViewModel.class);
        achievementViewModel = new ViewModelProvider(requireActivity()).get(AchievementViewModel.class);
        // Filter and type are both set before setupViewPager calls loadTabs.
        applyDefaultFilter();
        readArguments();
        setupViewPager();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.target_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.target_and_achievement_tab_holder_fragment, container, false);
        binding.setLifecycleOwner(this);
        // Without this call onCreateOptionsMenu is not invoked and the filter action does not
        // appear.
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        // Other items are left for the activity or other fragments to handle.
        return false;
    }
}
