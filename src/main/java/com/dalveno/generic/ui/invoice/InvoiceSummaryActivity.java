/*
 * Shows invoices and invoice history in a tabbed pager, with all state held in
 * InvoiceSummaryViewModel. The view model is created in createHelpers, and bindViews then fills it
 * from the extras: the summary type, the two flags, and either a passed filter (type 1) or a
 * today-only default filter (type 2). loadData starts network requests that take this activity as
 * their listener, and onResult stores each reply in the view model for the pager pages. For type 2
 * a filter menu opens InvoiceListFilterActivity, and its returned filter replaces the current one
 * before the data is loaded again.
 */
package com.dalveno.generic.ui.invoice;

import base.BaseActivity;
import a8.InvoiceSummaryViewModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import b4.InvoiceHistoryRequest;

import com.dalveno.generic.response.DealerInvoiceListResponseData;
import com.dalveno.generic.response.RetailerToDealerInvoiceListResponseData;
import com.dalveno.rtm.R;

import f3.DealerInvoiceRequest;

import g8.InvoicePagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import l5.RetailerToDealerInvoiceRequest;

import n3.DistributorInvoiceRequest;

import q1.InvoiceFilter;

import u9.ValidationUtils;

import x2.CustomerInvoiceRequest;

import z1.InvoiceSummaryBinding;

/**
 * Every request built here is given this activity as its listener, so all replies come back
 * through onResult.
 */
public class InvoiceSummaryActivity extends BaseActivity implements ClaimResponseListener {
    private InvoiceSummaryViewModel viewModel;
    /**
     * Assigned in loadPreferences and passed to every request constructor.
     */
    private Context context;
    private InvoicePagerAdapter pagerAdapter;
    /**
     * data binding
     **/
    private InvoiceSummaryBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Id 0 is the filter item added in onCreateOptionsMenu.
            case 0:
                openFilterScreen();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openFilterScreen() {
        Intent intent = new Intent(this, InvoiceListFilterActivity.class);
        InvoiceFilter filter = null;
        // Without a filter, no extras are sent, so the filter screen starts with both flags false
        // and an empty filter.
        if (viewModel.getFilter() != null) {
            filter = viewModel.getFilter();
            intent.putExtra("IS_PRIMARY", viewModel.isPrimary());
            intent.putExtra("FOR_DEALER_ORDER", viewModel.isForDealerOrder());
            intent.putExtra("FILTER_DETAILS", filter);
        }
        // Request code 1001 is matched in onActivityResult.
        startActivityForResult(intent, 1001);
    }

    private void setDefaultFilter() {
        InvoiceFilter defaultFilter = new InvoiceFilter();
        // Two separate Calendar instances are used, so changing the end date later does not also
        // move the start date.
        defaultFilter.setFromDate(Calendar.getInstance());
        defaultFilter.setToDate((Calendar.getInstance()));
        viewModel.setFilter(defaultFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only summary type 2 gets the filter action; the icon is tinted black with SRC_IN.
        if (viewModel.getSummaryType() == 2) {
            menu.add(0, 0, 0, getResources().getString(R.string.common_filter))
                    .setIcon(R.drawable.baseline_filter_24)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            Drawable buttonDrawable = menu.getItem(0).getIcon();
            if (buttonDrawable != null) {
                buttonDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_IN);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void setupPager() {
        // Pages come from the view model, and the tab layout takes its tabs from the same pager.
        pagerAdapter = new InvoicePagerAdapter(getSupportFragmentManager(), viewModel.getPages());
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    @Override
    protected void initLayout() {
        binding = InvoiceSummaryBinding.inflate(getLayoutInflater());
        // A lifecycle owner lets the binding observe LiveData from the view model.
        binding.setLifecycleOwner(this);
        setContentView(binding.getRoot());
    }

    /**
     * Uses viewModel, so createHelpers must have run first. isPrimary defaults to true here,
     * while the filter screen defaults it to false.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing extras or type 0 set no filter, and loadData then loads nothing.
            int summaryType = bundle.getInt("SUMMARY_TYPE", 0);
            viewModel.setSummaryType(summaryType);
            // isPrimary defaults to true here, while FOR_DEALER_ORDER defaults to false.
            boolean isPrimary = bundle.getBoolean("IS_PRIMARY", true);
            boolean rtm = bundle.getBoolean("FOR_DEALER_ORDER", false);
            viewModel.setPrimary(isPrimary);
            viewModel.setForDealerOrder(rtm);
            if (summaryType == 1) {
                // Type 1 reads the FILTER key, not the FILTER_DETAILS key that the filter screen
                // returns.
                InvoiceFilter filter = (InvoiceFilter) bundle.getSerializable("FILTER");
                viewModel.setFilter(filter);
                viewModel.processFilter();
            } else if (summaryType == 2) {
                setDefaultFilter();
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Type 1 loads only history, and only when the view model asks for it. Type 2 may also
        // load history and always loads the invoice list. Any other type loads nothing.
        if (viewModel.getSummaryType() == 1 && viewModel.shouldLoadHistory()) {
            loadInvoiceHistory();
        } else if (viewModel.getSummaryType() == 2) {
            if (viewModel.shouldLoadHistory()) {
                loadInvoiceHistory();
            }
            loadInvoicesByType();
        }
    }

    /**
     * Each branch matches the ACTION of the request that produced the result. An ApiError payload
     * is thrown into the catch, which clears the invoice list (the request has already shown its
     * error dialog) and keeps the previous history list. Cast failures are handled the same way.
     */
    @Override
    public void onResult(ApiResult result) {
        // The history list is left unchanged by an error, since its catch block does nothing
        // beyond logging.
        if (result == null) {
            return;
        }
        Object action = result.getKey();
        if (ValidationUtils.isEqual(action, DistributorInvoiceRequest.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List distributorInvoiceDTOList = (List) result.getData();
                // The reply list is copied into a new ArrayList before being handed to the view
                // model.
                ArrayList invoiceList = new ArrayList<>(distributorInvoiceDTOList);
                viewModel.setInvoiceList(invoiceList);
            } catch (Exception e) {
                e.printStackTrace();
                viewModel.setInvoiceList(new ArrayList<>());
            }
        } else if (ValidationUtils.isEqual(action, CustomerInvoiceRequest.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List customerInvoiceDTOList = (List) result.getData();
                ArrayList invoiceList = new ArrayList<>(customerInvoiceDTOList);
                viewModel.setInvoiceList(invoiceList);
            } catch (Exception e) {
                e.printStackTrace();
                viewModel.setInvoiceList(new ArrayList<>());
            }
        } else if (ValidationUtils.isEqual(action, DealerInvoiceRequest.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // Dealer replies are wrapped in a paged response object, so the list is taken from
                // its content.
                List dealerInvoiceDTOList = ((DealerInvoiceListResponseData) result.getData()).getContent();
                ArrayList invoiceList = new ArrayList<>(dealerInvoiceDTOList);
                viewModel.setInvoiceList(invoiceList);
            } catch (Exception e) {
                e.printStackTrace();
                viewModel.setInvoiceList(new ArrayList<>());
            }
        } else if (ValidationUtils.isEqual(action, RetailerToDealerInvoiceRequest.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List dealerInvoiceDTOList = ((RetailerToDealerInvoiceListResponseData) result.getData()).getContent();
                ArrayList invoiceList = new ArrayList<>(dealerInvoiceDTOList);
                viewModel.setInvoiceList(invoiceList);
            } catch (Exception e) {
                e.printStackTrace();
                viewModel.setInvoiceList(new ArrayList<>());
            }
        } else if (ValidationUtils.isEqual(action, InvoiceHistoryRequest.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List invoiceHistoryDetailsDTOList = (List) result.getData();
                // Set without copying; on failure the previous history list stays in place.
                viewModel.setHistoryList(invoiceHistoryDetailsDTOList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        // The context is kept for the request constructors used by the load methods.
        this.context = this;
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // ViewModelProvider returns the same view model for this activity across configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(InvoiceSummaryViewModel.class);

    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // The view model must already hold its pages here, since the adapter is built from them.
        setupPager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        InvoiceFilter filter = (InvoiceFilter) extras.getSerializable("FILTER_DETAILS");
                        // A missing key sets the filter to null before the reload; loadData also
                        // calls super.loadData again.
                        viewModel.setFilter(filter);
                        loadData();
                    }
                }
            }
        }
    }

    private void loadCustomerInvoices() {
        // Each load method passes the view model's current filter to its request.
        CustomerInvoiceRequest invoiceRequest = new CustomerInvoiceRequest(this.context, this);
        invoiceRequest.setFilter(viewModel.getFilter());
        invoiceRequest.execute();
    }

    private void loadDealerInvoices() {
        RetailerToDealerInvoiceRequest request = new RetailerToDealerInvoiceRequest(this.context, this);
        request.setFilter(viewModel.getFilter());
        request.execute();
    }

    private void loadDealerInvoicesForDealer() {
        DealerInvoiceRequest request = new DealerInvoiceRequest(this.context, this);
        request.setFilter(viewModel.getFilter());
        request.execute();
    }

    private void loadDistributorInvoices() {
        DistributorInvoiceRequest distributorInvoiceRequest = new DistributorInvoiceRequest(this.context, this);
        distributorInvoiceRequest.setFilter(viewModel.getFilter());
        distributorInvoiceRequest.execute();
    }

    private void loadInvoicesByType() {
        // The two flags pick the request. Dealer order and primary uses DealerInvoiceRequest.
        // Dealer order and non-primary uses RetailerToDealerInvoiceRequest. Primary without a
        // dealer order uses DistributorInvoiceRequest. Otherwise CustomerInvoiceRequest is used.
        // For example, isPrimary true and forDealerOrder false loads distributor invoices.
        if (viewModel.isForDealerOrder()) {
            if (viewModel.isPrimary()) {
                loadDealerInvoicesForDealer();
            } else {
                loadDealerInvoices();
            }
        } else {
            if (viewModel.isPrimary()) {
                loadDistributorInvoices();
            } else {
                loadCustomerInvoices();
            }
        }
    }

    private void loadInvoiceHistory() {
        InvoiceHistoryRequest invoiceHistoryRequest = new InvoiceHistoryRequest(this.context, this);
        invoiceHistoryRequest.setFilter(viewModel.getFilter());
        // Unlike the invoice requests, the history request receives both flags through execute.
        invoiceHistoryRequest.execute(viewModel.isPrimary(), viewModel.isForDealerOrder());
    }
}
