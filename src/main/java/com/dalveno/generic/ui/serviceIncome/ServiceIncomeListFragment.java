/*
 * Lists service income entries for a distributor and lets the user search, filter or add new ones.
 * Loading is driven through the activity-scoped ServiceIncomeSharedViewModel. loadList clears its
 * incomes and then asks it to both load and sync them using the distributor id and current filter,
 * and the incomes LiveData feeds the adapter. The shared refreshing and syncing flags re-run
 * loadList whenever they turn true, so other screens such as the filter dialog can trigger
 * reloads. The add button navigates to the add screen, passing the distributor id under the key
 * that screen reads.
 */
package com.dalveno.generic.ui.serviceIncome;

import android.app.Activity;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import serviceincome.ServiceIncomeAdapter;
import serviceincome.ServiceIncomeFilterDialog;
import serviceincome.ServiceIncomeSharedViewModel;
import serviceincome.ServiceIncomeListViewModel;

import com.dalveno.generic.dto.microservice.ServiceIncomeDto;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import invoicelist.DateRange;

import databinding.ServiceIncomeListFragmentBinding;

public class ServiceIncomeListFragment extends Fragment {

    private ServiceIncomeListViewModel viewModel;
    private ServiceIncomeListFragmentBinding binding;
    private Context context;
    private ServiceIncomeAdapter adapter;
    private ServiceIncomeSharedViewModel sharedViewModel;
    private Long distributorId;
    /**
     * Instance field that survives view recreation while the fragment itself is kept, for example
     * on the back stack, so the initial load in onActivityCreated runs only the first time.
     */
    private boolean loaded = false;

    // region setup views

    private void setListeners() {
        binding.fabAdd.setOnClickListener(v -> {
            onAddClick(v);
        });
    }

    private void loadList() {
        // Shows the loading state until showIncomes receives a list and sets it back to false.
        binding.setLoading(true);
        // Clearing first means old rows are not shown alongside the ones being fetched. Load and
        // sync both use the same distributor id and filter.
        sharedViewModel.clearIncomes();
        sharedViewModel.loadIncomes(distributorId, sharedViewModel.getFilter());
        sharedViewModel.syncIncomes(distributorId, sharedViewModel.getFilter());
    }

    private void onAddClick(View v) {
        navigateToAddIncome();
    }

    private void onLoadingChanged(Boolean isLoading) {
        // Only a true value reloads; false is ignored, so flipping the flag back off does not
        // fetch again.
        if (isLoading)
            loadList();
    }

    private void onSyncChanged(Boolean isSyncing) {
        if (isSyncing)
            loadList();

    }

    private void navigateToAddIncome() {
        // Navigation needs the activity's nav host view, so nothing happens if the attached
        // context is not an Activity.
        if (context instanceof Activity) {
            Bundle args = new Bundle();
            // Written under the key ServiceIncomeAddFragment reads in readDistributorId.
            if (distributorId != null) {
                args.putLong("DISTRIBUTOR_DETAILS_KEY", distributorId);
            }
            NavController navController =
                    Navigation.findNavController(((Activity) context)
                            .findViewById(R.id.nav_host_fragment));
            navController.navigate(R.id.dest_service_income_add, args);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(this.context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(llm);
        adapter = new ServiceIncomeAdapter(context);
        binding.recyclerView.setAdapter(adapter);
    }

    // endregion

    // region show filter dialog

    private void showFilterDialog() {
        // Uses the child fragment manager so the dialog belongs to this fragment; "filter" is its
        // tag.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        ServiceIncomeFilterDialog dialog = ServiceIncomeFilterDialog.newInstance();
        dialog.show(transaction, "filter");
    }

    // endregion

    // region observers

    private void observeViewModel() {
        // All three observers are bound to the view lifecycle, so they are removed with the view
        // and added fresh each time onActivityCreated runs.
        observeIncomes(sharedViewModel.getIncomes());
        observeSyncing(sharedViewModel.getSyncing());
        observeRefreshing(sharedViewModel.getRefreshing());
    }

    private void observeRefreshing(LiveData<Boolean> refreshing) {
        refreshing.observe(getViewLifecycleOwner(), aBoolean -> {
            onLoadingChanged(aBoolean);
        });
    }

    private void observeSyncing(LiveData<Boolean> syncing) {
        syncing.observe(getViewLifecycleOwner(), aBoolean -> {
            onSyncChanged(aBoolean);
        });
    }

    private void observeIncomes(LiveData<List<ServiceIncomeDto>> incomes) {
        incomes.observe(getViewLifecycleOwner(), s -> {
            showIncomes(s);
        });
    }

    // endregion

    private void showIncomes(List<ServiceIncomeDto> list) {
        binding.setLoading(false);
        // The adapter may be null if a list arrives before setupRecyclerView runs; the loading
        // state is still cleared in that case.
        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    // region interface methods

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.service_income_list_fragment,
                container,
                false);
        // Lets LiveData expressions in the layout, including the shared view model, refresh while
        // this fragment's view is active.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // add menu options
        setHasOptionsMenu(true);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(actionbar);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        // The list view model is scoped to this fragment, and the shared one to the activity, so
        // the add screen and filter dialog work on the same incomes and flags.
        viewModel = new ViewModelProvider(this).get(ServiceIncomeListViewModel.class);
        binding.setViewModel(viewModel);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(ServiceIncomeSharedViewModel.class);
        binding.setSharedViewModel(sharedViewModel);
        // The arguments and date range must be set before loadList, which reads distributorId and
        // the shared filter. Because loadList only updates the shared view model, observers
        // registered afterwards still receive its latest list.
        readArguments();
        setDefaultDateRange();
        // load service collection list
        if (!loaded) {
            loadList();
        }
        setupRecyclerView();
        observeViewModel();
        setListeners();
        loaded = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    // endregion

    // region create menu

    @Override
    public void onCreateOptionsMenu(
            Menu menu,
            MenuInflater inflater) {
        inflater.inflate(R.menu.service_income_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Search filters the adapter's current rows when a query is submitted or cleared; typing
        // alone changes nothing.
        SearchView searchView = (SearchView) (menu.findItem(R.id.action_search).getActionView());
        styleSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                // Returning false leaves the SearchView's own submit handling in place.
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

    // endregion

    // region menu Item selected

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        // The filter item is consumed here; any other item returns false so it is left to other
        // handlers.
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterDialog();
                return true;
            default:
                break;
        }
        return false;
    }

    // endregion

    // region style search view

    private void styleSearchView(SearchView searchView) {
        // These lookups use the AppCompat SearchView's internal view ids to swap its icons and set
        // the hint and text colour to black.
        ImageView searchViewIcon = searchView.findViewById(R.id.search_button);
        searchViewIcon.setImageDrawable(ContextCompat.getDrawable(
                this.context,
                R.drawable.ic_search_black
        ));
        EditText searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(ContextCompat.getColor(
                this.context,
                R.color.colorBlack
        ));
        searchTextView.setTextColor(ContextCompat.getColor(
                this.context,
                R.color.colorBlack
        ));
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageDrawable(ContextCompat.getDrawable(
                this.context,
                R.drawable.ic_close_black
        ));
    }

    // endregion

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to -1 when the key is missing; with no bundle at all distributorId stays
            // null.
            Long distributorId = args.getLong("DISTRIBUTOR_DETAILS_KEY", -1L);
            this.distributorId = distributorId;
            // Defaults to false when the caller did not set it.
            boolean fromDistributor = args.getBoolean(
                    "FROM_DISTRIBUTOR_DETAILS",
                    false
            );
            viewModel.setFromDistributorDetails(fromDistributor);
        }
    }

    private void setDefaultDateRange() {
        // Both ends are the current instant, so the range covers today. It is reset to today every
        // time onActivityCreated runs.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        DateRange dateRange = new DateRange();
        dateRange.setFromDate(startDate);
        dateRange.setToDate(endDate);
        sharedViewModel.setDateRange(dateRange);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a HomeActivity; any other activity makes this cast throw.
        HomeActivity homeActivity = (HomeActivity) requireActivity();
        homeActivity.refreshMenu();
    }
}
