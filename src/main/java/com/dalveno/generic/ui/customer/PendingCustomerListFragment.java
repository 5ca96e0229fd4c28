/*
 * Shows customers whose approval status is pending in a searchable list. On first creation it asks
 * the server for them page by page, and each response's content is converted and appended to the
 * view model. The view model's live list is observed and pushed into the recycler adapter. The
 * fragment is also the request's response listener, so onResponse drives the paging loop by
 * sending the next page until the last one arrives. A RESULT_OK with data for request code 4001
 * restarts the load from scratch.
 */
package com.dalveno.generic.ui.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.microservice.MyRetailerListDto;
import com.dalveno.generic.response.CustomerListResponseData;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;

import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import viewmodel.CustomerViewModel;

import utils.StringUtils;

import converter.CustomerConverter;

import binding.PendingCustomerListBinding;

import request.CustomerListRequest;

import enums.ApprovalStatusFilter;

public class PendingCustomerListFragment
        extends Fragment implements ClaimResponseListener {

    private PendingCustomerListBinding binding;
    private CustomerViewModel viewModel;
    private Context context;
    private CustomerListAdapter adapter;
    private CustomerListRequest customerRequest;
    /**
     * Set after the first onActivityCreated, so a recreated view on the same fragment instance
     * reuses the view model's list instead of fetching again.
     */
    private boolean dataLoaded = false;

    /**
     * Clears the view model list first, so a reload replaces earlier results rather than appending
     * to them. A fresh request object is built on every load, and the page set here is passed
     * through nextPage in startRequest before the first execute.
     */
    private void requestCustomers() {
        viewModel.resetCustomers();
        customerRequest = new CustomerListRequest(context, this);
        customerRequest.setApprovalStatus(ApprovalStatusFilter.PENDING.getName());
        customerRequest.setPage(-1);
        customerRequest.setPageSize(100);
        startRequest();
    }

    /**
     * Updates that arrive while no adapter exists are dropped.
     */
    private void submitCustomers(List<CustomerDTO> customers) {
        if (adapter != null) adapter.setCustomerList(customers);
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                linearLayoutManager.getOrientation());
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        binding.recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new CustomerListAdapter(context, this);
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Used for the first page and for every later page. The same request object is advanced and
     * sent again, so the status filter and page size set in requestCustomers stay in force.
     */
    private void startRequest() {
        customerRequest.nextPage();
        customerRequest.execute();
    }

    private void observeCustomers() {
        observeLiveData(viewModel.getCustomerList());
    }

    /**
     * Bound to the view lifecycle owner, so the observer is removed when the view is destroyed and
     * is added again on the next onActivityCreated without stacking.
     */
    private void observeLiveData(LiveData<List<CustomerDTO>> liveData) {
        liveData.observe(getViewLifecycleOwner(),
                lst -> submitCustomers(lst));
    }

    @Override
    public void onResult(ApiResult result) {
        // Responses for other keys are ignored. An ApiError payload is turned into an exception so
        // it lands in the catch, which only logs: paging stops, and pages already added stay in
        // the list.
        if (StringUtils.isEqual(result.getKey(), CustomerListRequest.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError) throw new Exception();
                CustomerListResponseData data = (CustomerListResponseData) result.getData();
                if (data != null) {
                    List<MyRetailerListDto> customers = data.getContent();
                    // Pages are appended in the order they arrive, after their retailer DTOs are
                    // converted to CustomerDTO.
                    viewModel.addCustomers(CustomerConverter.convert(customers));
                    // Keep loading while more pages remain
                    if (data.getPage() != null && data.getPage().getNumber() < data.getPage().getTotalPages()) {
                        // For example, with page number 1 and totalPages 3 another page is
                        // requested, and the loop ends once the number reaches totalPages.
                        startRequest();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The adapter must exist before observeCustomers runs, so the first emission of the list
        // reaches it.
        super.onActivityCreated(savedInstanceState);
        // Create view model
        viewModel = new ViewModelProvider(this).get(CustomerViewModel.class);
        // Set view model
        binding.setViewModel(viewModel);
        // Set up the recycler view
        setupRecyclerView();
        // Server request
        if (!dataLoaded) requestCustomers();
        // Observe data
        observeCustomers();
        // Flag loaded
        dataLoaded = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-null intent triggers a full reload. Cancellations and other
        // request codes leave the list unchanged.
        if (requestCode == 4001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                requestCustomers();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.pending_customer_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // One query handler passes the text to the adapter's filter and returns false so the
        // SearchView keeps its default handling; the other handler only shows all rows again when
        // the text is cleared.
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (adapter != null) adapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null && (s == null || s.isEmpty())) {
                    adapter.getFilter().filter("");
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the data binding layout
        binding = (PendingCustomerListBinding) DataBindingUtil.inflate(inflater, R.layout.pending_customer_list_fragment,
                container, false);
        // Tell the framework to start sending option related callbacks to this fragment
        setHasOptionsMenu(true);
        // The cast assumes an AppCompatActivity host, and requireNonNull throws if that activity
        // has no support action bar.
        if (getActivity() != null) {
            // Customize action bar
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The filter item is consumed with no action taken. Every other item returns false so the
        // activity can handle it.
        if (item.getItemId() == R.id.action_filter) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // The host must be a HomeActivity, or this cast throws.
        super.onResume();
        ((HomeActivity) requireActivity()).onFragmentResumed();
    }
}
