/*
 * Lists the current month's expense claims, either the signed-in user's own or everyone else's
 * depending on the TYPE extra, and opens a claim's details on tap. The mineOnly flag set in
 * readIntentExtras decides both the search criteria and the TYPE passed to the details screen, and
 * the userId read in createHelpers goes into those criteria. The search result is kept in claims
 * and wrapped in a new adapter, which the search box then filters.
 */
package com.dalveno.generic.ui.expenseClaim;

import exception.MissingDataException;

import base.BaseListActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.dalveno.generic.dto.ExpenseClaimDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ExpenseClaimListResponse;
import com.dalveno.generic.response.ExpenseClaimListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import helper.ApiClientProvider;
import helper.UserUtils;

import retrofit2.Retrofit;
import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import api.ExpenseClaimApi;

import java.util.Calendar;
import java.util.List;

import auth.TokenHelper;

import enums.PermissionKey;

import adapters.ExpenseClaimAdapter;

import utils.DateUtils;
import utils.StringUtils;

@Deprecated
public class ExpenseClaimListActivity extends BaseListActivity {
    private FloatingActionButton addButton;

    private ExpenseClaimAdapter adapter;
    /**
     * True lists the user's own claims and false lists other users' claims; stays true unless a
     * known TYPE changes it.
     */
    private boolean mineOnly = true;
    private Long userId;
    /**
     * Last loaded search result, which updateAdapter wraps in the adapter.
     */
    private List<ExpenseClaimDTO> claims;



    private void openAddClaim() {





        // The add action opens the multiple add screen with TYPE EXPENSE_CLAIM_ADD and request code
        // 1002.
        Intent intent = new Intent(this, ExpenseClaimMultipleAddActivity.class);
        intent.putExtra("TYPE", "EXPENSE_CLAIM_ADD");
        startActivityForResult(intent, 1002);



    }

    /**
     * An empty list shows the no-data dialog and still replaces claims and rebuilds the list;
     * missing data or a missing list raises MissingDataException and ends in an error dialog.
     */
    private void handleListResponse(ExpenseClaimListResponse response) {
        try {
            checkResponse(response);





            ExpenseClaimListResponseData  data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }



            List<ExpenseClaimDTO> list = data.getContent();
            if (list == null) {
                throw new MissingDataException("List");
            }
            if (list.size() == 0) {
                showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
            }


            this.claims = list;
            updateAdapter();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void onAddClick(View view) {
        openAddClaim();
    }

    private void loadClaims() {





        Retrofit client = ApiClientProvider.get(this);


        SearchCriteriaDTO criteriaDTO = new SearchCriteriaDTO();

        // Own claims filter by userId; the other mode excludes it through notUserId, which leaves
        // claims by other users.
        if (mineOnly) {
            criteriaDTO.setUserId(userId);
        } else {
            criteriaDTO.setNotUserId(userId);
        }



        // The range runs from the start of the current month to now, so a call on the fifteenth
        // covers days one through fifteen.
        Calendar calendar = Calendar.getInstance();
        criteriaDTO.setFromDate(DateUtils.formatApiDate(DateUtils.startOfMonth(calendar)));
        criteriaDTO.setToDate(DateUtils.formatApiDate(calendar));

        final Call<ExpenseClaimListResponse> listCall = client.create(ExpenseClaimApi.class).search(criteriaDTO);

        showProgress();
        listCall.enqueue(new Callback<ExpenseClaimListResponse>() {

            @Override
            public void onResponse(Call<ExpenseClaimListResponse> call, Response<ExpenseClaimListResponse> apiResponse) {
                ExpenseClaimListActivity.this.hideProgress();
                try {

                    // A 401 refreshes the token and shows a notice without retrying; bodies are
                    // handled even on non-success codes, and error bodies are parsed into the same
                    // response type.
                    if (apiResponse.code() == 401) {
                        TokenHelper.refreshToken(ExpenseClaimListActivity.this.context);
                        ExpenseClaimListActivity.this.showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (apiResponse.isSuccessful() || apiResponse.body() != null) {
                        ExpenseClaimListActivity.this.handleListResponse(apiResponse.body());
                    } else {



                        // The error body carries the same response structure
                        String message = apiResponse.errorBody().string();


                        ObjectMapper mapper = new ObjectMapper();




                        ExpenseClaimListResponse expenseClaimResponse = mapper.readValue(message, ExpenseClaimListResponse.class);
                        ExpenseClaimListActivity.this.handleListResponse(expenseClaimResponse);
                    }
                } catch (Exception exception) {




                    // Read or parse failures in this block are logged and shown in an error dialog.
                    exception.printStackTrace();
                    ExpenseClaimListActivity.this.showErrorDialog(R.string.dialog_title_error, exception.getMessage());
                }

            }

            @Override
            public void onFailure(Call<ExpenseClaimListResponse> call, Throwable t) {
                ExpenseClaimListActivity.this.hideProgress();
                ExpenseClaimListActivity.this.showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_expense_claim_list);
    }

    @Override
    protected void onListItemClick(int position) {
        // The TYPE extra tells the details screen whether the claim was opened as the user's own
        // or for approval; request code 1003.
        Intent intent = new Intent(this, ExpenseClaimDetailsActivity.class);

        intent.putExtra("EXPENSE_CLAIM_KEY", this.adapter.getItem(position));

        intent.putExtra("TYPE", this.mineOnly ? "EXPENSE_CLAIM_DETAILS" : "EXPENSE_CLAIM_APPROVE");
        startActivityForResult(intent, 1003);
    }

    @Override
    protected void onSearchQuery(String search) {
        // Before the first load there is no adapter, so a query at that point is ignored.
        ExpenseClaimAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.getFilter().filter(search);
        }
    }

    @Override
    protected void updateAdapter() {
        // A new adapter is built on each load, replacing the previous one in the list view.
        ExpenseClaimAdapter adapter2 = new ExpenseClaimAdapter(this, this.claims);
        this.adapter = adapter2;

        this.listView.setAdapter(adapter2);
    }

    @Override
    protected void hideFilterMenuItem(MenuItem searchMenuItem, MenuItem filterMenuItem) {
        // Only search is offered; the filter menu item is hidden.
        if (filterMenuItem != null) {
            filterMenuItem.setVisible(false);
        }
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();


        if (extras != null) {
            String type = extras.getString("TYPE");
            // Other TYPE values leave mineOnly as it was.
            if (StringUtils.isEqual(type, "FIELD_FORCE_EXPENSE_CLAIM")) {
                this.mineOnly = false;
            } else if (StringUtils.isEqual(type, "MY_EXPENSE_CLAIM")) {
                this.mineOnly = true;
            }
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();


        this.addButton.setOnClickListener(view -> ExpenseClaimListActivity.this.onAddClick(view));

    }

    @Override
    protected void loadData() {
        super.loadData();
        loadClaims();
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // The user id must be set before loadClaims builds the search criteria.
        this.userId = UserUtils.getUserId(this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        this.addButton = findViewById(R.id.fab_add);
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // The add button's visibility depends on the ADD_EXPENSE_CLAIM permission and on mineOnly
        // as passed to applyPermission.
        setVisibilityByPermission(this.addButton, PermissionKey.ADD_EXPENSE_CLAIM, this.mineOnly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
