/*
 * Shows a list of banks fetched from the server and returns the tapped bank to the calling screen.
 * BaseActivity hooks set it up: readIntentExtras reads the mode and context objects, bindViews
 * locates the list, bindListeners attaches the tap handler, and loadData starts the fetch. The
 * response from BankListRequest fills banks and builds a new BankListAdapter. A tap puts that
 * adapter's item into the result Intent and finishes. The search field in the menu filters through
 * the adapter's filter.
 */
package com.dalveno.generic.ui.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.dalveno.generic.dto.BankDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductLineDTO;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.BankListAdapter;

import base.BaseActivity;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import request.BankListRequest;

import u9.ValidationUtils;

public class BankListActivity extends BaseActivity implements ClaimResponseListener {

    private ListView listView;

    /**
     * Defaults to true, so the fetch also happens when the Intent has no extras.
     */
    private boolean isPrimary = true;

    //region ACTIVITY DATA MEMBERS
    private BankListAdapter adapter;
    private List<BankDTO> banks;
    //endregion ACTIVITY DATA MEMBERS

    //region SHARED MEMBERS
    private DistributorDTO distributor;

    //region ONLY FOR PRIMARY TYPE
    private ProductLineDTO productLine;
    // endregion ONLY FOR PRIMARY TYPE

    //endregion SHARED MEMBERS

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_bank_account_list);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Uses the listView found in bindViews, so that lookup must already have run when this is
        // called.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectBank(position);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Runs once at start, and each response builds a new adapter, which drops any active
        // search filter.
        maybeFetchBanks();
    }

    @Override
    public void onResult(ApiResult result) {
        if (result == null) {
            return;
        }
        // Only responses tagged with the bank request key are handled. An ApiError payload is
        // thrown into the catch block and only printed, so the current list stays as it was.
        if (ValidationUtils.isEqual(result.getKey(), BankListRequest.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                } else {
                    banks = (List<BankDTO>) result.getData();
                    setupAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //region HELPER METHODS
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The product line is read only in primary mode.
            isPrimary = extras.getBoolean("IS_PRIMARY", true);
            distributor = (DistributorDTO) extras.getSerializable("DISTRIBUTOR_DETAILS_KEY");
            if (isPrimary) {
                productLine = (ProductLineDTO) extras.getSerializable("PRODUCT_LINE_KEY");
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
        setupAdapter();
    }

    /**
     * Builds a new adapter from the current banks rather than updating the old one. This is the
     * only place the adapter field is assigned.
     */
    private void setupAdapter() {
        adapter = new BankListAdapter(this, banks);
        listView.setAdapter(adapter);
    }

    //endregion HELPER METHODS

    //region DATA INITIALIZED
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //endregion DATA INITIALIZED

    //region USER EVENT HANDLERS

    private void selectBank(int position) {
        // position comes from the adapter's current, possibly filtered rows, so getItem returns
        // the bank actually tapped. The caller reads it under BANK_DETAILS_KEY with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("BANK_DETAILS_KEY", adapter.getItem(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_and_search_menu, menu);
        MenuItem filterMenuItem = menu.findItem(R.id.action_filter);
        // The shared menu also has a filter action. It is hidden here so only search is offered.
        filterMenuItem.setVisible(false);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        styleSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Before the first bank response there is no adapter, so a query sent then is
                // ignored. b ignores its text, so the list is filtered only through a.
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void styleSearchView(SearchView searchView) {
        // These ids look up the icon, text field and close button inside the SearchView and
        // recolor them black.
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_search_black));

        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_close_black));
    }
    //endregion USER EVENT HANDLERS

    //region API CALL WRAPPERS
    private void maybeFetchBanks() {
        if (isPrimary) {
            fetchBanks();
        }
    }

    private void fetchBanks() {
        new BankListRequest(this, this).execute();
    }
    //endregion API CALL WRAPPERS

}
