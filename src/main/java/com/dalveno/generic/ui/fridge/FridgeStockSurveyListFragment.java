/*
 * Lists fridge stock surveys for one customer over a date range and lets the user filter them by
 * text or pick another range. onActivityCreated reads the customer, sets the range from the
 * current time, attaches the list observer and creates the adapter; only the first run for a
 * fragment instance starts a load. loadSurveys runs FridgeStockSurveyListTask with the customer id
 * and range, onResult passes the returned list to the view model, and the observer hands non-null
 * lists to the adapter. The search field filters the adapter, and the filter menu item opens a
 * date range picker whose confirmed selection reloads the list.
 */
package com.dalveno.generic.ui.fridge;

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
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.microservice.FridgeStockSurveyListDto;
import com.dalveno.rtm.R;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import utils.DateUtils;
import u9.ValidationUtils;

import y3.FridgeStockSurveyListTask;

import y7.FridgeStockSurveyListAdapter;
import y7.FridgeStockSurveyListViewModel;

import z1.FridgeStockSurveyListFragmentBinding;

public class FridgeStockSurveyListFragment extends Fragment implements ClaimResponseListener {

    private Context context;
    private FridgeStockSurveyListViewModel viewModel;
    private FridgeStockSurveyListAdapter adapter;
    private FridgeStockSurveyListFragmentBinding binding;
    /**
     * Set at the end of the first onActivityCreated, so later runs on the same instance, such as
     * when its view is recreated, skip the automatic load.
     */
    private boolean initialized;
    /**
     * Becomes true once the user confirms a range in the picker; until then the picker's
     * preselected start is shifted as done in showDateRangePicker.
     */
    private boolean dateRangeSelected;

    private void observeSurveys() {
        observeSurveyList(viewModel.getSurveyList());
    }

    private void observeSurveyList(LiveData<List<FridgeStockSurveyListDto>> surveyListLiveData) {
        surveyListLiveData.observe(getViewLifecycleOwner(), this::updateAdapter);
    }

    /**
     * A null list is skipped, so the adapter keeps its current rows; an emission that arrives
     * before setupRecyclerView creates the adapter is dropped.
     */
    private void updateAdapter(final List<FridgeStockSurveyListDto> surveyListDtoList) {
        if (adapter != null) {
            if (surveyListDtoList != null) {
                adapter.setItems(surveyListDtoList);
            }
        }
    }

    /**
     * A missing bundle or a missing CUSTOMER_DETAILS_KEY entry falls back to an empty CustomerDTO,
     * so loadSurveys never gets a null customer from the view model.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        CustomerDTO customerDTO = null;
        if (arguments != null) {
            customerDTO = (CustomerDTO) arguments.getSerializable("CUSTOMER_DETAILS_KEY");
        }
        if (customerDTO == null) {
            customerDTO = new CustomerDTO();
        }
        viewModel.setCustomer(customerDTO);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new FridgeStockSurveyListAdapter(context);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(adapter);
    }

    private void initDateRange() {
        // Start and end are built from two separate Calendar instances, so changing one cannot
        // move the other; the values come from DateUtils' start-of-day and end-of-day helpers
        // applied to the current time.
        viewModel.setStartDate(DateUtils.getStartOfDay(Calendar.getInstance()));
        viewModel.setEndDate(DateUtils.getEndOfDay(Calendar.getInstance()));
    }

    private void loadInitialSurveys() {
        loadSurveys();
    }

    private void showDateRangePicker() {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setTitleText("Select Date Range");
        // A preselection is set only when both dates exist.
        if (viewModel.getStartDate() != null && viewModel.getEndDate() != null) {
            Calendar startDate = viewModel.getStartDate();
            // Before any confirmed selection, a clone is moved to day 2 of the start date's month
            // so the view model's Calendar stays untouched; for example, a start of 15 March
            // preselects 2 March through the end date. After a confirmed selection, the stored
            // start is used as it is.
            if (!dateRangeSelected) {
                startDate = (Calendar) viewModel.getStartDate().clone();
                startDate.set(Calendar.DATE, 2);
            }
            builder.setSelection(new Pair<>(startDate.getTimeInMillis(),
                    viewModel.getEndDate().getTimeInMillis()));
        }
        final MaterialDatePicker<Pair<Long, Long>> materialDatePicker = builder.build();
        materialDatePicker.show(this.getParentFragmentManager(), materialDatePicker.toString());
        // Only a confirmed selection reaches this listener and triggers a reload; dismissing the
        // picker changes nothing.
        materialDatePicker.addOnPositiveButtonClickListener(selection -> onDateRangeSelected(selection));
    }

    /**
     * The picker's millisecond values are stored as they are, without the start-of-day and
     * end-of-day helpers that initDateRange uses.
     */
    private void onDateRangeSelected(Pair<Long, Long> selection) {
        dateRangeSelected = true;
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(selection.first);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(selection.second);
        viewModel.setStartDate(startDate);
        viewModel.setEndDate(endDate);
        loadSurveys();
    }

    /**
     * Each call starts a new task; the list is reset to null first, and the customer and dates are
     * read from the view model at call time, so readArguments and a date range must already be in
     * place.
     */
    public void loadSurveys() {
        viewModel.setSurveyList(null);
        FridgeStockSurveyListTask task = new FridgeStockSurveyListTask(context, this);
        task.setCustomerId(viewModel.getCustomer().getId());
        task.setDateRange(viewModel.getStartDate(), viewModel.getEndDate());
        task.execute();
    }

    @Override
    public void onResult(final ApiResult response) {
        if (response == null) return;
        // Only ACTION_LIST results are handled; an ApiError, or data that is not a List, ends in
        // the catch and is only printed, leaving the view model's list unchanged.
        if (ValidationUtils.isEqual(response.getKey(),
                FridgeStockSurveyListTask.ACTION_LIST)) {
            try {
                if (!(response.getData() instanceof ApiError)) {
                    List<FridgeStockSurveyListDto> stockSurveyList =
                            (List<FridgeStockSurveyListDto>) response.getData();
                    viewModel.updateSurveys(stockSurveyList);
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void styleSearchView(SearchView searchView) {
        // Looks up the SearchView's internal children by their ids and recolors the search icon,
        // text, hint and close icon black.
        ImageView icon = searchView.findViewById(R.id.search_button);
        icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search_black));
        EditText searchBar = searchView.findViewById(R.id.search_src_text);
        searchBar.setHintTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        searchBar.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        ImageView iconClose = searchView.findViewById(R.id.search_close_btn);
        iconClose.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_black));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // readArguments and initDateRange must run before loadInitialSurveys, because loadSurveys
        // reads the customer and dates from this view model.
        viewModel = new ViewModelProvider(this).get(FridgeStockSurveyListViewModel.class);
        readArguments();
        initDateRange();
        observeSurveys();
        setupRecyclerView();
        if (!initialized) {
            loadInitialSurveys();
        }
        initialized = true;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.filter_and_search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        styleSearchView(searchView);
        // Submitting filters the adapter with the query, while text changes only reset the filter
        // once the field is cleared, so typing alone never narrows the list; both return false so
        // SearchView keeps its default handling.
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

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The filter item opens the date range picker; other items go to the default handling.
        if (item.getItemId() == R.id.action_filter) {
            showDateRangePicker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        binding = FridgeStockSurveyListFragmentBinding.inflate(inflater);
        if (getActivity() != null) {
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }
}
