/*
 * Shows target tabs in a ViewPager fed by an activity-scoped TargetFragmentViewModel, after giving
 * that model a default filter dated the first day of the current month. Unlike the tab holder, it
 * sets no market level and does not load tabs itself; it uses whatever getTabs returns. Its filter
 * action opens a TargetFilterDialog as a child fragment. The tab strip shows gray text for
 * unselected tabs and primary-colour text and indicator for the selected one.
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
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.rtm.R;

import g8.InvoicePagerAdapter;

import target.TargetFilterDialog;
import target.TargetFragmentViewModel;

import java.util.Calendar;
import java.util.Objects;

import model.ReportFilter;

import databinding.TargetFragmentBinding;

public class TargetFragment extends Fragment {

    private TargetFragmentBinding binding;
    private InvoicePagerAdapter pagerAdapter;
    private TargetFragmentViewModel viewModel;
    private Context context;

    private void applyDefaultFilter() {
        ReportFilter reportFilter = new ReportFilter();
        Calendar calendar = Calendar.getInstance();
        // Day set to 1 with the current time kept, so the default period is the current month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        reportFilter.setDate(calendar);
        viewModel.setFilter(reportFilter);
    }

    private void setupViewPager() {
        // getTabs is read once, when the pager is built.
        pagerAdapter = new InvoicePagerAdapter(getChildFragmentManager(), viewModel.getTabs());
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.colorPrimary));
        final int yellowsPageTint = ContextCompat.getColor(context, R.color.colorGray);
        final int whitePageTint = ContextCompat.getColor(context, R.color.colorPrimary);
        // The first argument is the normal text colour, the second the selected one.
        binding.tabLayout.setTabTextColors(yellowsPageTint, whitePageTint);
    }

    private void showFilterDialog() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        TargetFilterDialog dialog = TargetFilterDialog.newInstance();
        dialog.show(transaction, "filter");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(TargetFragmentViewModel.class);
        // The filter is set before the pager is built, so it is already in the shared model when
        // the pages are created.
        applyDefaultFilter();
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
        binding = DataBindingUtil.inflate(inflater, R.layout.target_fragment, container, false);
        binding.setLifecycleOwner(this);
        if (getActivity() != null) {
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(actionbar);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        // Registers for options-menu callbacks so target_menu and its filter action appear.
        setHasOptionsMenu(true);
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        return false;
    }
}
