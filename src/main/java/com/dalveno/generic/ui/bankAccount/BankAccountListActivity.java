/*
 * Shows a list of bank accounts for the user to pick one and returns the chosen account to the
 * calling screen as an activity result. Extras decide the source: organization accounts,
 * optionally narrowed by distributor and product line, or, when IS_PRIMARY is false, one
 * distributor's accounts. Each load is an asynchronous Retrofit call whose response, or parsed
 * error body, goes through a shared handler that stores the list and rebuilds the adapter. The
 * search box in the options menu filters whichever adapter is current, and tapping a row ends the
 * activity with that row's account.
 */
package com.dalveno.generic.ui.bankAccount;

import exception.MissingDataException;

import base.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.dalveno.generic.dto.BankAccountDTO;
import com.dalveno.generic.dto.DistributorBankAccountDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.OrganizationBankAccountDTO;
import com.dalveno.generic.dto.ProductLineDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DistributorBankAccountListResponse;
import com.dalveno.generic.response.DistributorBankAccountListResponseData;
import com.dalveno.generic.response.OrganizationBankAccountListResponse;
import com.dalveno.generic.response.OrganizationBankAccountListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApiClientProvider;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import f7.BankAccountAdapter;

import g2.DistributorBankAccountService;
import g2.OrganizationBankAccountService;

import java.util.List;

import auth.TokenHelper;

public class BankAccountListActivity extends BaseActivity {

    /**
     * Read from the extras; the distributor load needs it and returns without a request when it is
     * null, while the organization load only uses it as an optional filter.
     */
    private DistributorDTO distributor;
    private ProductLineDTO productLine;
    /**
     * Defaults to true, so a caller that sends no IS_PRIMARY extra gets organization accounts.
     */
    private boolean isPrimary = true;

    //UI components
    private ListView listView;

    //Adapter
    private BankAccountAdapter adapter;
    /**
     * Wildcard type so that either the distributor or the organization DTO list can be stored here
     * and handed to the same adapter.
     */
    private List<? extends BankAccountDTO> bankAccounts;

    /**
     * Styles search view
     */
    private void styleSearchView(SearchView searchTicketsView) {
        // Swaps the search and close icons and makes hint and typed text black, so the search view
        // uses these drawables and colors.
        ImageView searchIcon = (ImageView) searchTicketsView.findViewById(R.id.search_button);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_black));
        EditText searchBox = (EditText) searchTicketsView.findViewById(R.id.search_src_text);
        searchBox.setHintTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        searchBox.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        ImageView closeIcon = (ImageView) searchTicketsView.findViewById(R.id.search_close_btn);
        closeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black));
    }

    /**
     * Process distributor bank account list
     */
    private void onDistributorBankAccountsLoaded(DistributorBankAccountListResponse response) {
        // Every failure below, whether from checkResponse, missing data or a null list, ends in
        // one error dialog that shows the exception message.
        try {
            checkResponse(response);
            DistributorBankAccountListResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            List<DistributorBankAccountDTO> bankAccountList = data.getContent();
            if (bankAccountList == null) {
                throw new MissingDataException(getResources().getString(R.string.payment_no_bank_account));
            }
            // An empty list still shows this dialog and still replaces the adapter, so the screen
            // ends up empty rather than showing stale rows.
            if (bankAccountList.size() == 0) {
                showErrorDialog(R.string.dialog_title_success, R.string.payment_no_bank_account);
            }
            this.bankAccounts = bankAccountList;
            updateAdapter();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Bank account selected
     */
    private void onBankAccountSelected(int position) {
        Intent intent = new Intent();
        // The caller reads the account under BANK_ACCOUNT_DETAILS_KEY in its activity-result
        // handler, and RESULT_OK tells it a choice was made.
        intent.putExtra("BANK_ACCOUNT_DETAILS_KEY", adapter.getItem(position));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Process organization bank account list
     */
    private void onOrganizationBankAccountsLoaded(OrganizationBankAccountListResponse response) {
        // Same steps as the distributor handler, applied to organization accounts.
        try {
            checkResponse(response);
            OrganizationBankAccountListResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            List<OrganizationBankAccountDTO> bankAccountList = data.getContent();
            if (bankAccountList == null) {
                throw new MissingDataException(getResources().getString(R.string.payment_no_bank_account));
            }
            if (bankAccountList.size() == 0) {
                showErrorDialog(R.string.dialog_title_success, R.string.payment_no_bank_account);
            }
            this.bankAccounts = bankAccountList;
            updateAdapter();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * A new adapter is built on every call, so a search filter typed earlier does not carry over
     * to the new list.
     */
    private void updateAdapter() {
        adapter = new BankAccountAdapter(this, bankAccounts);
        listView.setAdapter(adapter);
    }

    /**
     * Load bank accounts
     */
    private void loadBankAccounts() {
        // Example: IS_PRIMARY=false with a distributor extra loads only that distributor's active
        // accounts, and with no distributor nothing is requested.
        if (isPrimary) {
            loadOrganizationBankAccounts();
        } else {
            loadDistributorBankAccounts();
        }
    }

    /**
     * Load distributor bank accounts
     */
    private void loadDistributorBankAccounts() {
        // Returns before showProgress, so a missing distributor leaves the list empty with no
        // message.
        if (distributor == null) return;
        Retrofit apiClient = ApiClientProvider.get(this);
        SearchCriteriaDTO search = new SearchCriteriaDTO();
        search.setDistributorId(distributor.getId());
        // Only active accounts are requested.
        search.setActive(true);
        Call<DistributorBankAccountListResponse> sync = apiClient.create(DistributorBankAccountService.class).listBankAccounts(search);
        showProgress();
        sync.enqueue(new Callback<DistributorBankAccountListResponse>() {
            @Override
            public void onResponse(Call<DistributorBankAccountListResponse> call, Response<DistributorBankAccountListResponse> response) {
                hideProgress();
                // On 401 the token is refreshed and a dialog is shown, but the list is not
                // reloaded, so the user has to open the screen again.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    onDistributorBankAccountsLoaded(response.body());
                } else {
                    // The error body is parsed as the same response type and passed to the normal
                    // handler, so server errors reach the same checks and error dialog.
                    try {
                        String jsonText = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        DistributorBankAccountListResponse listResponse = objectMapper.readValue(jsonText, DistributorBankAccountListResponse.class);
                        onDistributorBankAccountsLoaded(listResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<DistributorBankAccountListResponse> call, Throwable t) {
                hideProgress();
                // Network or conversion failures show the throwable's message.
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    /**
     * Load organization bank accounts
     */
    private void loadOrganizationBankAccounts() {
        Retrofit apiClient = ApiClientProvider.get(this);
        SearchCriteriaDTO search = new SearchCriteriaDTO();
        // Distributor and product line are added only when present, so with neither extra the
        // request asks for all active organization accounts.
        if (distributor != null) {
            search.setDistributorId(distributor.getId());
        }
        if (productLine != null) {
            search.setProductLineId(productLine.getId());
        }
        search.setActive(true);
        Call<OrganizationBankAccountListResponse> sync = apiClient.create(OrganizationBankAccountService.class).listBankAccounts(search);
        showProgress();
        sync.enqueue(new Callback<OrganizationBankAccountListResponse>() {
            @Override
            public void onResponse(Call<OrganizationBankAccountListResponse> call, Response<OrganizationBankAccountListResponse> response) {
                hideProgress();
                // Handled the same way as in the distributor load: the token is refreshed and the
                // list is not fetched again.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    onOrganizationBankAccountsLoaded(response.body());
                } else {
                    try {
                        String jsonText = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        OrganizationBankAccountListResponse listResponse = objectMapper.readValue(jsonText, OrganizationBankAccountListResponse.class);
                        onOrganizationBankAccountsLoaded(listResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<OrganizationBankAccountListResponse> call, Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_bank_account_list);
    }

    @Override
    protected void bindListeners() {
        // listView is assigned only in bindViews, so this listener and updateAdapter need
        // bindViews to have run first.
        super.bindListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onBankAccountSelected(position);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadBankAccounts();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The product line is read only on the primary path, because only the organization
            // request filters by it.
            isPrimary = bundle.getBoolean("IS_PRIMARY", true);
            distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
            if (isPrimary) {
                productLine = (ProductLineDTO) bundle.getSerializable("PRODUCT_LINE_KEY");
            }
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        listView = findViewById(R.id.list);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // Nothing has loaded yet at this point, so this first adapter is built from the still-null
        // bankAccounts.
        updateAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The shared menu has filter and search items, and this screen keeps only search.
        inflater.inflate(R.menu.filter_and_search_menu, menu);
        // Hide filter menu item
        menu.findItem(R.id.action_filter).setVisible(false);
        // Style search view
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        styleSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Filters the current adapter with the changed text, and does nothing if no adapter
            // exists yet; returning false leaves any default handling in place.
            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
