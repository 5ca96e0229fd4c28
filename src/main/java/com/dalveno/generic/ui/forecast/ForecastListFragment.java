/*
 * Lists market forecasts in a RecyclerView that is fed by a fragment-scoped view model. It also
 * listens to an activity-scoped shared view model whose self-target changes trigger a new forecast
 * request. On the first creation it sets the selected date to the first day of the current month,
 * resets the selection and requests the forecasts. The replies arrive in onResult, which stores
 * the market list in the view model. The markets observer then hands that list to the adapter.
 * When the view is rebuilt, only the observers and the RecyclerView are wired again.
 */
package com.dalveno.generic.ui.forecast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.DailySelfMarketTargetRequestDTO;
import com.dalveno.rtm.R;

import i4.ForecastApi;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import api.ApiResult;
import api.ClaimResponseListener;
import api.ApiError;

import p1.MarketForecastItem;

import u9.ValidationUtils;

import w7.ForecastAdapter;
import w7.ForecastSharedViewModel;
import w7.ForecastViewModel;

import z1.FragmentForecastListBinding;

public class ForecastListFragment extends Fragment implements ClaimResponseListener {

    private FragmentForecastListBinding binding;

    private ForecastViewModel viewModel;
    /**
     * This view model is scoped to the activity, so other fragments in the same activity see and
     * change the same self targets.
     */
    private ForecastSharedViewModel sharedViewModel;

    private Context context;
    private ForecastAdapter adapter;

    /**
     * The flag is a field, so it outlives view rebuilds as long as the fragment instance is kept.
     * It guards both the default month and the first load.
     */
    private boolean initialized = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ForecastViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity())
                .get(ForecastSharedViewModel.class);

        readArguments();
        setDefaultMonth();
        observeAll();
        // The RecyclerView is set up after the observers. updateAdapter ignores any list while the
        // adapter is still null, and setupRecycler then pushes the current markets value itself.
        setupRecycler();

        if (!initialized) {
            // Only the first creation resets the selection and requests data. Later view rebuilds
            // reuse what the view model already holds.
            loadInitialData();
        }

        initialized = true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.forecast_list_fragment, container, false);

        if (getActivity() != null) {
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar())
                    .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }

        return binding.getRoot();
    }

    /**
     * Date changes need no UI update here.
     */
    private static void onDateChanged(Calendar date) {

    }

    /**
     * Reloads the forecasts when the shared self targets change.
     */
    private void onTargetsChanged(List<DailySelfMarketTargetRequestDTO> targets) {
        // The list argument is not used: any change refetches every forecast. If the shared list
        // already holds a value when the observer attaches, LiveData delivers it and a request
        // also goes out then. That request can come on top of the one from loadInitialData.
        loadForecasts();
    }

    /**
     * Setup RecyclerView
     */
    private void setupRecycler() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                context, layoutManager.getOrientation());

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(dividerItemDecoration);

        adapter = new ForecastAdapter(context, this);
        binding.recyclerView.setAdapter(adapter);

        // initial render from the current ViewModel value
        updateAdapter(viewModel.getMarkets().getValue());
    }

    /**
     * Load initial data (only once)
     */
    private void loadInitialData() {
        // The selection is reset before the first request, so its reply is applied to a fresh
        // selection.
        viewModel.resetSelection();
        loadForecasts();
    }

    /**
     * Requests the forecasts.
     */
    private void loadForecasts() {
        // The request takes no arguments. Its reply is routed to onResult because this fragment
        // is passed as the listener.
        new ForecastApi(context, this).execute();
    }

    // ================= OBSERVERS =================

    private void observeAll() {
        observeDate(viewModel.getDate());
        observeTargets(viewModel.getTargets());
        observeMarkets(viewModel.getMarkets());

        observeSelfTargets(sharedViewModel.getSelfTargets());
    }

    private void observeDate(LiveData<Calendar> liveData) {
        liveData.observe(getViewLifecycleOwner(), ForecastListFragment::onDateChanged);
    }

    private void observeMarkets(LiveData<List<MarketForecastItem>> liveData) {
        liveData.observe(getViewLifecycleOwner(), this::updateAdapter);
    }

    private void observeTargets(LiveData<List<DailySelfMarketTargetRequestDTO>> liveData) {
        liveData.observe(getViewLifecycleOwner(), this::submitTargets);
    }

    private void observeSelfTargets(LiveData<List<DailySelfMarketTargetRequestDTO>> liveData) {
        liveData.observe(getViewLifecycleOwner(), this::onTargetsChanged);
    }

    /**
     * Stores the targets and refreshes them.
     */
    private void submitTargets(List<DailySelfMarketTargetRequestDTO> targets) {
        // The targets are stored before refreshTargets runs, so the refresh works on the list that
        // was just delivered.
        viewModel.setTargets(targets);
        viewModel.refreshTargets();
    }

    /**
     * Passes the markets to the adapter.
     */
    private void updateAdapter(List<MarketForecastItem> markets) {
        // The adapter check covers deliveries that arrive before setupRecycler has created the
        // adapter.
        if (adapter != null) {
            adapter.setItems(markets);
        }
    }

    // ================= ARGUMENTS =================

    private void readArguments() {
        getArguments();
    }

    private void setDefaultMonth() {
        if (!initialized) {
            // Only the day field is changed. A calendar on the 17th becomes the 1st of the same
            // month and year, and the current time of day is kept.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, 1);
            viewModel.setDate(c);
        }
    }

    // ================= API RESPONSE =================

    @Override
    public void onResult(ApiResult result) {

        if (result == null) {
            return;
        }

        // Replies whose code is not the forecast success code are dropped, and the current markets
        // stay as they are.
        if (!ValidationUtils.isEqual(result.getKey(), ForecastApi.SUCCESS_CODE)) {
            return;
        }

        try {

            if (result.getData() instanceof ApiError) {
                throw new Exception();
            }

            // This cast is unchecked: at runtime it only checks that the payload is a List, and
            // element types are not verified here. A non-list payload throws and is logged below.
            List<MarketForecastItem> markets = (List<MarketForecastItem>) result.getData();

            // Storing the list triggers the markets observer, which calls updateAdapter.
            viewModel.setMarkets(markets);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
