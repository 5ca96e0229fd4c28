/*
 * Shows tour allowance claims in a list, fetched through TourAllowanceSummaryHelper using a date
 * and status filter kept in an activity-scoped SharedClaimViewModel. onActivityCreated gets both
 * view models, sets a default two-week filter and starts the first fetch only once, then observes
 * the claim list and the shared refresh and reload flags. Each fetch clears the list in this
 * fragment's view model before the helper calls back into onResult, which stores the
 * returned claims and sets the empty flag on the binding. The filter menu item opens a dialog, and
 * the add button navigates to the add screen.
 */
package com.dalveno.generic.ui.tourAllowance.claim;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.TourAllowanceClaimDTO;
import com.dalveno.rtm.R;

import allowance.TourAllowanceSummaryHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import claimlist.TourAllowanceClaimAdapter;
import claims.SharedClaimViewModel;
import claimlist.TourAllowanceClaimFilterDialog;

import enums.ApprovalStatusFilter;

import request.TourAllowanceClaimFilterRequest;

import u9.ValidationUtils;

import databinding.FragmentTourAllowanceClaimListBinding;

public class TourAllowanceClaimListFragment
  extends Fragment
  implements ClaimResponseListener
{

    private TourAllowanceClaimViewModel viewModel;
    private FragmentTourAllowanceClaimListBinding binding;
    private SharedClaimViewModel sharedViewModel;
    private Context context;
    private TourAllowanceClaimAdapter adapter;
    /**
     * Belongs to the fragment instance, not its view, so when the view is rebuilt the default
     * filter and the first fetch are skipped and the data already held by the view models is
     * reused.
     */
    private boolean initialized = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tour_allowance_claim_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        // Returning false leaves any other menu item to other handlers.
        return false;
    }

    private void onAddClicked(View v) {
        navigateToAddClaim();
    }

    /**
     * Method to handle refresh ui request
     *
     * @param refresh A boolean
     */
    private void handleRefreshRequest(Boolean refresh)
    {
        // The flag is put back to false once handled, so that a later observer receiving the last
        // value does not fetch again.
        if (refresh)
        {
            refreshClaims();
            sharedViewModel.setRefresh(false);
        }
    }

    private void handleReloadRequest(Boolean reload)
    {
        if (reload)
        {
            refreshClaims();
            sharedViewModel.setReload(false);
        }
    }
    /**
     * Method to setup recycler view
     */
    private void setupRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, mLayoutManager.getOrientation());
        binding.rvClaims.setLayoutManager(mLayoutManager);
        binding.rvClaims.addItemDecoration(dividerItemDecoration);
        adapter = new TourAllowanceClaimAdapter(context);
        binding.rvClaims.setAdapter(adapter);
    }

    private void loadSummary() {
        // The fragment is passed as listener, so the result comes back through onResult;
        // with no filter set, no dates or status are given to the helper.
        TourAllowanceSummaryHelper helper = new TourAllowanceSummaryHelper(context, this);

        if(sharedViewModel.getFilter() != null){
            helper.setFromDate(sharedViewModel.getFilter().getFromDate());
            helper.setToDate(sharedViewModel.getFilter().getToDate());
            helper.setStatus(sharedViewModel.getFilter().getStatus());
        }
        helper.execute();
    }

    private void showFilterDialog() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        TourAllowanceClaimFilterDialog.newInstance().show(fragmentTransaction, "filter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.tour_allowance_claim_list_fragment, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        setHasOptionsMenu(true);
        if(getActivity() != null){
            // The cast assumes an AppCompatActivity, and requireNonNull throws if that activity
            // has no support action bar.
            Objects.requireNonNull(((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }

        return binding.getRoot();
    }

    private void observeData() {
        // Both shared flags lead to refreshClaims: the reload flag is handled through
        // observeRefreshing and the refresh flag through observeLoading.
        observeClaims(viewModel.getClaimList());
        observeRefreshing(sharedViewModel.getReload());
        observeLoading(sharedViewModel.getRefresh());
    }

    private void observeLoading(LiveData<Boolean> loading) {
        loading.observe(getViewLifecycleOwner(), this::handleRefreshRequest);
    }

    private void observeRefreshing(LiveData<Boolean> refreshing) {
        refreshing.observe(getViewLifecycleOwner(), this::handleReloadRequest);
    }

    private void observeClaims(LiveData<List<TourAllowanceClaimDTO>> claims) {
        // The view lifecycle owner drops these observers when the view is destroyed, so a rebuilt
        // view does not stack duplicate observers.
        claims.observe(getViewLifecycleOwner(), this::updateAdapter);
    }

    private void updateAdapter(List<TourAllowanceClaimDTO> tourAllowanceClaims) {
        // Guards against list updates arriving before setupRecyclerView has created the adapter.
        if(adapter != null){
            adapter.setList(tourAllowanceClaims);
        }
    }

    /**
     * Method to navigate to add tour claim
     */
    private void navigateToAddClaim() {
        // The context saved in onAttach is the host activity, and the cast relies on that to find
        // the navigation host view.
        NavController navController = Navigation.findNavController(((Activity) context).findViewById(R.id.nav_host_fragment));
        navController.navigate(R.id.dest_tour_allowance_add);
    }

    private void setDefaultDateFilter() {
        if (initialized) {
            return;
        }
        // For example, opening the screen at 10:00 on the 20th gives a range from 10:00 on the 6th
        // to 10:00 on the 20th; Calendar.add carries the change across month and year boundaries.
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal.add(Calendar.DATE, -14);
        TourAllowanceClaimFilterRequest tourAllowanceClaimFilterRequest = new TourAllowanceClaimFilterRequest();
        tourAllowanceClaimFilterRequest.setFromDate(cal);
        tourAllowanceClaimFilterRequest.setToDate(cal2);
        tourAllowanceClaimFilterRequest.setStatus(ApprovalStatusFilter.ALL.getName());
        // The filter lives in the activity-scoped view model, so a filter the user has picked is
        // kept when this method returns early on later calls.
        sharedViewModel.setFilter(tourAllowanceClaimFilterRequest);
    }

    /**
     * Method to set add click listener
     */
    private void setAddClickListener() {
        binding.btnAdd.setOnClickListener(this::onAddClicked);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TourAllowanceClaimViewModel.Factory tourAllowanceClaimViewModelFactory = new TourAllowanceClaimViewModel.Factory(requireActivity().getApplication());
        viewModel = new ViewModelProvider(this, tourAllowanceClaimViewModelFactory).get(TourAllowanceClaimViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedClaimViewModel.class);
        binding.setViewModel(viewModel);
        // Both view models must be obtained first, because the default filter and the first fetch
        // use them; initialized is set last, so these steps run only once.
        setDefaultDateFilter();
        if(!initialized){
            refreshClaims();
        }
        setupRecyclerView();
        setAddClickListener();
        observeData();
        initialized = true;
    }

    private void refreshClaims(){
        // The old rows are cleared before the request, so the list stays empty until the new
        // result arrives.
        viewModel.resetList();
        loadSummary();
    }

    @Override
    public void onResult(ApiResult result) {
        if (result == null) {
            return;
        }
        // Only results tagged with the summary helper's key are handled; any other result is
        // ignored.
        if(ValidationUtils.isEqual(result.getKey(), TourAllowanceSummaryHelper.REQUEST_KEY)){
            try {
                if(result.getData() instanceof ApiError){
                    // An error result jumps to the catch block, which leaves both the claim list
                    // and the empty flag unchanged.
                    throw new Exception();
                }
                // The cast is unchecked: the data is only assumed to be a list of claims once it
                // is known not to be an ApiError.
                List<TourAllowanceClaimDTO> tourAllowanceClaims = (List<TourAllowanceClaimDTO>) result.getData();
                binding.setIsEmpty(ValidationUtils.isEmpty(tourAllowanceClaims));
                viewModel.setClaimList(tourAllowanceClaims);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
