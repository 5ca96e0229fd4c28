/*
 * Loads markets with their field-force members from the network and shows them in a searchable,
 * drill-down list. onActivityCreated wires the MarketListViewModel, the observers and the
 * FieldForceAdapter, and fetches once per fragment instance. onResult puts the response into the
 * view model. Changes to the markets LiveData refill the adapter and reset the selection, and each
 * change of the count LiveData triggers another fetch. Tapping a row selects and loads that
 * market, and the search box filters the adapter as the text changes.
 */
package com.dalveno.generic.ui.fieldForce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.MarketWithFieldForceDto;
import com.dalveno.generic.ui.tracking.FieldForceCurrentLocationMapActivity;
import com.dalveno.rtm.R;

import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import list.MarketListViewModel;

import u9.ValidationUtils;

import request.ApiRequest;

import databinding.FragmentFieldForceListBinding;

public class FieldForceListFragment extends Fragment implements ClaimResponseListener {
    private FieldForceAdapter adapter;
    private FragmentFieldForceListBinding binding;
    private MarketListViewModel viewModel;
    /**
     * Survives view re-creation while the fragment instance lives, so the first-load fetch runs
     * only once.
     */
    private boolean initialized;
    /**
     * Set in onAttach. setupList, fetchData and the menu code need it, so they must run while the
     * fragment is attached.
     */
    private Context context;

    // UI Methods
    private void onFirstLoad() {
        fetchData();
    }

    private void onRefreshClick(View view) {
        refreshMarkets();
    }

    private void onMarketClick(MarketWithFieldForceDto m) {
        if(m != null && m.getMarket() != null){
            // Only reached for rows the adapter lets through, that is, rows whose getLastLevel()
            // is false. Selects the market and then loads it by the same id.
            viewModel.selectMarket(m.getMarket().getId());
            viewModel.loadMarket(m.getMarket().getId());
        }
    }

    private void onMarketsChanged(List<MarketWithFieldForceDto> marketList) {
        // The adapter is refilled before the selection is cleared and the markets are handed back
        // to the view model.
        updateAdapter(marketList);
        viewModel.clearSelection();
        viewModel.updateMarkets(marketList);
    }

    private void onCountChanged(Long count) {
        fetchData();
    }

    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        binding.rvList.setLayoutManager(linearLayoutManager);
        adapter = new FieldForceAdapter(context, m -> onMarketClick(m));
        binding.rvList.setHasFixedSize(true);
        binding.rvList.setAdapter(adapter);
    }

    private void openCurrentLocationMap(){
        Intent intent = new Intent(context, FieldForceCurrentLocationMapActivity.class);
        startActivity(intent);
    }

    // observers
    private void observeData() {
        observeMarkets(viewModel.getMarkets());
        observeCount(viewModel.getCount());
    }

    private void observeMarkets(LiveData<List<MarketWithFieldForceDto>> liveData) {
        liveData.observe(getViewLifecycleOwner(), list -> onMarketsChanged(list));
    }

    private void observeCount(LiveData<Long> liveData) {
        liveData.observe(getViewLifecycleOwner(), count -> onCountChanged(count));
    }

    // UI Operations
    private void updateAdapter(List<MarketWithFieldForceDto> list) {
        // Does nothing before setupList has built the adapter, and a null list leaves the current
        // rows in place.
        if(adapter == null){return;}
        if (list != null) {
            adapter.setAllItems(list);
        }
    }

    private void styleSearchView(SearchView searchView) {
        if (searchView != null) {
            // Looks up the appcompat SearchView's own child ids for the search icon, text field
            // and close icon, and recolours them black.
            ImageView searchIcon = searchView.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search_black));
            EditText searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setHintTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            searchText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            ImageView cancelIcon = searchView.findViewById(R.id.search_close_btn);
            cancelIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_black));
        }
    }

    private void refreshMarkets() {
        // Re-selects the market that is already selected, which re-runs whatever selectMarket does
        // for it.
        viewModel.selectMarket(viewModel.getSelectedMarketId());
    }

    // binding
    private void bindListeners() {
        binding.btnRefresh.setOnClickListener(view -> onRefreshClick(view));
    }

    // network
    public void fetchData() {
        ApiRequest request = new ApiRequest(context, this);
        // The current count value from the view model is sent as the request id.
        request.setId(viewModel.getCount().getValue());
        request.execute();
    }

    @Override
    public void onResult(ApiResult apiResponse) {
        // Only responses with ApiRequest.REQUEST_KEY are handled. An ApiError, or data that is not
        // a List, is caught and printed, and the markets stay unchanged.
        if (apiResponse == null) {return;}
        // region MARKET LOAD
        if(ValidationUtils.isEqual(apiResponse.getKey(), ApiRequest.REQUEST_KEY)) {
            try {
                if (apiResponse.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List<MarketWithFieldForceDto> list = (List<MarketWithFieldForceDto>) apiResponse.getData();
                viewModel.setMarkets(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // endregion
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment rather than the activity, so it outlives view re-creation.
        viewModel = new ViewModelProvider(this).get(MarketListViewModel.class);
        binding.setViewModel(viewModel);
        bindListeners();
        // The observers use getViewLifecycleOwner, so they are tied to the current view and
        // registered again each time this runs.
        observeData();
        setupList();
        if(!initialized) {
            onFirstLoad();
        }
        // Set after the first call, so later calls after the view is re-created skip the initial
        // fetch.
        initialized = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.field_force_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            styleSearchView(searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    // Filters on every keystroke. Returning false leaves the SearchView's default
                    // handling in place.
                    if (adapter != null) {
                        adapter.getFilter().filter(s);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, this fragment's menu callbacks are not invoked.
        setHasOptionsMenu(true);
        binding = FragmentFieldForceListBinding.inflate(inflater);
        binding.setLifecycleOwner(this);
        if(getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Throws if the host activity has no support action bar.
            Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The track item comes from field_force_list_menu and opens the same current-location map
        // as the list activity.
        if (itemId == R.id.action_track) {
            openCurrentLocationMap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
