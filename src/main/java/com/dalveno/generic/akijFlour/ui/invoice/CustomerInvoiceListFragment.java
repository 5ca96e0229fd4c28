/*
 * Shows a customer invoice list in a RecyclerView, with a total count and a total amount. Invoices
 * are fetched by an InvoiceFetchTask, which uses the filter held in an activity-scoped shared view
 * model. Results come back through onRequestResult, which stores them in a fragment-scoped list
 * view model; that model's LiveData pushes them into the adapter. A reload signal in the shared
 * view model starts a new fetch. The filter dialog and the search box change which invoices are
 * requested or shown. onAttach must run first to store the context, then onCreateView creates the
 * binding, which onViewCreated then uses.
 */
package com.dalveno.generic.akijFlour.ui.invoice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tasks.InvoiceFetchTask;

import com.dalveno.generic.dto.CustomerInvoiceListDTO;
import com.dalveno.rtm.R;

import invoicelist.CustomerInvoiceListAdapter;
import invoicelist.DateRange;
import invoicelist.FilterDialog;
import invoicelist.InvoiceListViewModel;
import invoicelist.InvoiceSharedViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import utils.AmountFormatter;
import utils.UiUtils;
import u9.ValidationUtils;

import databinding.FragmentCustomerInvoiceListBinding;

/**
 * Implements ClaimResponseListener so that the asynchronous fetch task can deliver its result back
 * to this fragment.
 */
public class CustomerInvoiceListFragment extends Fragment implements ClaimResponseListener {

    /**
     * Set in onAttach and read by styleSearchView, so the menu must not be styled before the
     * fragment is attached.
     */
    private Context context;
    private FragmentCustomerInvoiceListBinding binding;
    private InvoiceListViewModel listViewModel;
    private InvoiceSharedViewModel sharedViewModel;
    /**
     * Starts false and becomes true at the end of the first onViewCreated. Fields live as long as
     * the fragment instance, so a view rebuilt on the same instance keeps its date range instead
     * of resetting it.
     */
    private boolean initialized = false;
    private Calendar startDate;
    private Calendar endDate;
    private CustomerInvoiceListAdapter adapter;

    /**
     * Holds the last successful fetch result and is replaced as a whole, never appended to;
     * updateSummary reads it.
     */
    private List<CustomerInvoiceListDTO> invoices = new ArrayList<>();
    private List<CustomerInvoiceListDTO.ItemDto> items = new ArrayList<>();

    public CustomerInvoiceListFragment() {
        adapter = new CustomerInvoiceListAdapter(getContext());
    }

    /**
     * Uses the child fragment manager so the dialog belongs to this fragment, and tags it
     * "filter".
     */
    private void showFilterDialog() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FilterDialog dialog = FilterDialog.newInstance();
        dialog.show(fragmentTransaction, "filter");
    }

    /**
     * Bound to the view lifecycle, so the observer is removed when the view is destroyed and a
     * rebuilt view does not stack duplicate observers.
     */
    private void observeLoading(LiveData<Boolean> liveLoadingSignal) {
        final Observer<Boolean> observer = this::handleReloadSignal;
        liveLoadingSignal.observe(getViewLifecycleOwner(), observer);
    }

    private void observeInvoices(LiveData<List<CustomerInvoiceListDTO>> liveData) {
        final Observer<List<CustomerInvoiceListDTO>> observer = this::showInvoices;
        liveData.observe(getViewLifecycleOwner(), observer);
    }

    private void showInvoices(List<CustomerInvoiceListDTO> invoices) {
        adapter.setItems(invoices);
    }

    /**
     * Looks up the SearchView's own internal views by their ids and swaps in black icons and text
     * colors.
     */
    private void styleSearchView(SearchView searchView) {
        //Magnifying glass
        ImageView searchViewIcon = searchView.findViewById(R.id.search_button);
        Drawable drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_black);
        searchViewIcon.setImageDrawable(drawableLeft);

        //Search text
        EditText searchViewEditText = searchView.findViewById(R.id.search_src_text);
        searchViewEditText.setHintTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        searchViewEditText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));

        //Cancel icon
        ImageView closeButtonImage = searchView.findViewById(R.id.search_close_btn);
        Drawable cancelDrawable = ContextCompat.getDrawable(context, R.drawable.ic_close_black);
        closeButtonImage.setImageDrawable(cancelDrawable);
    }

    /**
     * Builds a 14-day window ending now, with both Calendars keeping the current time of day. On
     * day 20 of a month the start becomes day 6; on day 5 the add call moves the start back into
     * the previous month.
     */
    private void setDefaultDateRange() {
        if (!initialized) {
            startDate = Calendar.getInstance();
            endDate = Calendar.getInstance();
            startDate.add(Calendar.DAY_OF_MONTH, -14);
            DateRange dateRange = new DateRange();
            dateRange.setFromDate(startDate);
            dateRange.setToDate(endDate);
            sharedViewModel.setDateRange(dateRange);
        }
    }

    /**
     * Only a true signal triggers a fetch. The signal is then cleared, so that one reload request
     * does not cause repeated fetches.
     */
    private void handleReloadSignal(Boolean reloadSignal) {
        if (ValidationUtils.isTrue(reloadSignal)) {
            fetchInvoices();
            sharedViewModel.setReloadSignal(false);
        }
    }

    /**
     * Sets up a vertical list with dividers, turns off scrollbars and the overscroll effect, and
     * attaches the adapter last.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(),
                layoutManager.getOrientation()
        );
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(dividerItemDecoration);
        binding.recyclerView.setVerticalScrollBarEnabled(false);
        binding.recyclerView.setHorizontalScrollBarEnabled(false);
        binding.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Adds up getTotalAmount over all invoices: two invoices of 100.5 and 50 give a count of 2 and
     * an amount of 150.5. An empty list shows a count and an amount of 0. Any exception is
     * caught and printed rather than ending the screen.
     */
    private void updateSummary(){
        try {
            if (ValidationUtils.isNotEmpty(invoices)) {
                binding.countText.setText(UiUtils.formatCount(getContext(), invoices.size()));
                double amount = 0;
                for (CustomerInvoiceListDTO invoice : invoices) {
                    amount += invoice.getTotalAmount();
                }
                String amountText = String.format(AmountFormatter.format(amount), R.string.common_double_tv);
                binding.totalText.setText(amountText);
            } else {
                binding.countText.setText(UiUtils.formatCount(getContext(), 0));
                binding.totalText.setText(String.format(AmountFormatter.format(0d), R.string.common_double_tv));
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new task on every call, using the filter the shared view model holds at that
     * moment. The result arrives later through onRequestResult.
     */
    public void fetchInvoices() {
        InvoiceFetchTask task = new InvoiceFetchTask(getContext(), this);
        task.setParams(sharedViewModel.getFilter());
        task.execute();
    }

    @Override
    public void onResult(ApiResult result) {
        // A null result is ignored. Results of other request types that reach this listener are
        // skipped by the type check below.
        if (result == null) {
            return;
        }
        if (ValidationUtils.isEqual(result.getKey(), InvoiceFetchTask.REQUEST_TYPE)) {
            try {
                // An ApiError payload is turned into an exception, so a failed request leaves the
                // previous invoices and summary unchanged.
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                invoices = (List<CustomerInvoiceListDTO>) result.getData();
                // The list reaches the adapter through the LiveData watched in observeInvoices,
                // while the summary is computed directly from the invoices field.
                listViewModel.setInvoices(invoices);
                updateSummary();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The search item is hidden. The query listener filters the adapter only when a query is
     * submitted, not while typing, and returns false so the SearchView still runs its default
     * submit handling.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.filter_and_search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setVisible(false);
        SearchView searchView = (SearchView) menuItem.getActionView();
        styleSearchView(searchView);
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
                return false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = FragmentCustomerInvoiceListBinding.inflate(inflater, container, false);
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Throws if the hosting activity has no support action bar.
            Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item opens the dialog and consumes the event; other items return false, so
        // the host can still handle them.
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The list view model is scoped to this fragment, while the shared one is scoped to the
        // activity. Both must exist before setDefaultDateRange and fetchInvoices, which read
        // sharedViewModel.
        listViewModel = new ViewModelProvider(this).get(InvoiceListViewModel.class);
        sharedViewModel = ViewModelProviders.of(requireActivity()).get(InvoiceSharedViewModel.class);
        setDefaultDateRange();
        if (!initialized) {
            fetchInvoices();
        }
        fetchInvoices();
        observeInvoices(listViewModel.getInvoices());
        // Needs the binding created in onCreateView.
        setupRecyclerView();
        initialized = true;
        // The reload observer is registered last, after the list and its observer are in place.
        observeLoading(sharedViewModel.getReloadSignal());
    }

}
