/*
 * Shows a list of product stock rows, loaded in one of three ways chosen by the TYPE and
 * FOR_DEALER_ORDER intent extras: a Retrofit call for distributor stock, ReturnStockLoader for
 * return stock, or DealerStockLoader for dealer stock. Every load ends by putting its list in
 * stockList and then calling updateTotals and bindAdapter, which rebuild the totals and the list
 * adapter from that field. The loaders report back through onResult, keyed by their TYPE constant.
 * A true value on the view model's loading LiveData reloads distributor stock with the current
 * brand filter. In select-only mode, tapping a row returns its product to the caller.
 */
package com.dalveno.generic.ui.stock;

import exception.MissingDataException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorStockDTO;
import com.dalveno.generic.dto.ProductStockDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DistributorStockListResponse;
import com.dalveno.generic.response.DistributorStockListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApiClientProvider;

import stocklist.ProductStockAdapter;
import stocklist.StockFilterDialog;
import stocklist.StockViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import service.DistributorStockService;

import dealerstock.DealerStockLoader;

import java.util.List;

import api.ApiResult;
import api.ApiError;
import api.ClaimResponseListener;
import auth.TokenHelper;

import returnstock.ReturnStockLoader;

import utils.AmountFormatter;
import utils.UiUtils;
import u9.ValidationUtils;

/**
 * Show product wise distributor stock
 */
public class StockListActivity extends BaseActivity implements ClaimResponseListener {

    private ListView listView;
    private TextView totalCountView;
    private TextView totalAmountView;

    private StockViewModel viewModel;

    private String listType;
    /**
     * Replaced as a whole by each load and read by updateTotals and bindAdapter; stays null until
     * a load finishes.
     */
    private List<? extends ProductStockDTO> stockList;
    /**
     * Null until the first bindAdapter call, so the tap handler and search listeners check it
     * before use.
     */
    private ProductStockAdapter adapter;
    private DistributorDTO distributor;
    private DealerDTO dealer;

    /**
     * Read from the SELECT_ONLY extra; when false, tapping a row does nothing.
     */
    private boolean selectOnly = false;
    /**
     * Read from FOR_DEALER_ORDER; when true, loadData considers only the dealer list type.
     */
    private boolean forDealerOrder = false;

    /**
     * Finds the search button, text field and close button inside the SearchView by id and
     * recolours them dark; expects all three ids to be present in the action view.
     */
    private void styleSearchView(SearchView searchView) {
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_black));

        EditText searchTextView = (EditText) searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        searchTextView.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));

        ImageView searchClose = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchClose.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black));
    }

    /**
     * Any exception from checkResponse, or a missing data or content field, is shown as an error
     * dialog with its message, and stockList is left unchanged. An empty list still shows a
     * no-data dialog and is then bound, so the totals drop to zero and the list clears.
     */
    private void onStockListLoaded(DistributorStockListResponse response) {
        try {
            checkResponse(response);
            DistributorStockListResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            List<DistributorStockDTO> list = data.getContent();
            if (list == null) {
                throw new MissingDataException("Stock List");
            }
            if (list.size() == 0) {
                showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
            }
            this.stockList = list;
            updateTotals();
            bindAdapter();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void showFilterDialog() {
        StockFilterDialog dialog = StockFilterDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "filter");
    }

    private void onStockSelected(int position) {
        // Checks the position against the adapter's current count, so a tap after the adapter has
        // been swapped cannot read past its end.
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            ProductStockDTO productStock = adapter.getItem(position);
            if (selectOnly) {
                // The result is RESULT_OK even when the row has no product; the caller then gets
                // an intent with no product extra.
                Intent intent = new Intent();
                if (productStock != null) {
                    intent.putExtra("PRODUCT_DETAILS_KEY", productStock.getProduct());
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    private void onLoadingChanged(Boolean value) {
        // Only true reloads. The flag is then set back to false, so the same true value cannot
        // start a second load.
        if (ValidationUtils.isTrue(value)) {
            loadDistributorStock();
            viewModel.setLoading(false);
        }
    }

    private void updateTotals() {
        double totalAmount = 0;
        int totalCount = 0;
        if (ValidationUtils.isNotEmpty(stockList)) {
            // Rows with a null quantity still add their value to the amount. The int total comes
            // from a narrowing compound assignment: quantities 2.0 and 3.5 give (int)(2 + 3.5) =
            // 5.
            for (ProductStockDTO ps : stockList) {
                if (ps.getQuantity() != null) {
                    totalCount += ps.getQuantity();
                }
                totalAmount += ps.getValue();
            }
        }
        totalCountView.setText(String.valueOf(totalCount));
        // The amount view is hidden whenever the sum is zero or negative.
        totalAmountView.setVisibility(totalAmount > 0 ? View.VISIBLE : View.GONE);
        String strAmount = AmountFormatter.format(totalAmount);
        totalAmountView.setText(strAmount);
    }

    /**
     * A new adapter is built each time, and the text in the open search box is applied to it.
     * onStockSelected and the search box read whatever this field holds now.
     */
    private void bindAdapter() {
        adapter = new ProductStockAdapter(this, stockList);
        listView.setAdapter(adapter);
        // The activity-wide lookup finds the text field of the toolbar SearchView; before the menu
        // is inflated it returns null and no filter is applied.
        TextView query = findViewById(R.id.search_src_text);
        if (query != null && query.length() > 0) adapter.getFilter().filter(query.getText());
    }

    private void showDealerStock() {
        // The result comes back through onResult under DealerStockLoader.TYPE.
        DealerStockLoader loader = new DealerStockLoader(this, this);
        loader.setDealer(dealer);
        loader.execute();
    }

    private void loadDistributorStock() {
        // Without a distributor nothing is sent and no progress is shown.
        if (distributor == null) {
            return;
        }
        Retrofit client = ApiClientProvider.get(this);
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setDistributorId(distributor.getId());
        // Of the filter criteria, only the brand id is copied into the request.
        if (viewModel.getFilterCriteria() != null) {
            if (viewModel.getFilterCriteria().getBrand() != null) {
                criteria.setProductBrandId(viewModel.getFilterCriteria().getBrand().getId());
            }
        }
        DistributorStockService service = client.create(DistributorStockService.class);
        Call<DistributorStockListResponse> responseCall = service.listStock(criteria);
        showProgress();
        responseCall.enqueue(new Callback<DistributorStockListResponse>() {
            @Override
            public void onResponse(Call<DistributorStockListResponse> call, Response<DistributorStockListResponse> response) {
                hideProgress();
                // On 401 the token is refreshed and a message is shown. The list is not reloaded,
                // so the user has to load again.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Any response with a body goes to the normal handler. Otherwise the error body is
                // parsed into the same type, so the server's message reaches checkResponse. If
                // that parse fails, it is logged and an error dialog is shown.
                if (response.isSuccessful() || response.body() != null) {
                    onStockListLoaded(response.body());
                } else {
                    try {
                        String responseBody = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        DistributorStockListResponse unauthenticatedResponse = mapper.readValue(responseBody, DistributorStockListResponse.class);
                        onStockListLoaded(unauthenticatedResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<DistributorStockListResponse> call, Throwable t) {
                // Transport failures, such as no connection, end here with a generic network
                // dialog.
                hideProgress();
                UiUtils.showDialog(StockListActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * Without a distributor, the criteria go out with no distributor id. The result arrives in
     * onResult under ReturnStockLoader.TYPE.
     */
    private void loadReturnStock() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        if (distributor != null) {
            criteria.setDistributorId(distributor.getId());
        }
        ReturnStockLoader loader = new ReturnStockLoader(this, this);
        loader.execute(criteria);
    }

    private void observeLoading(LiveData<Boolean> data) {
        // Bound to this activity's lifecycle, so values are delivered only while it is started.
        data.observe(this, value -> onLoadingChanged(value));
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        observeLoading(viewModel.getLoading());
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_stock_list);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onStockSelected(position);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Both conditions must hold for the dealer list. With FOR_DEALER_ORDER set, the
        // distributor list types load nothing.
        if (forDealerOrder) {
            if (ValidationUtils.isEqual(listType, "DEALER_STOCK_LIST")) {
                showDealerStock();
            }
        } else {
            if (ValidationUtils.isEqual(listType, "DISTRIBUTOR_STOCK_LIST")) {
                loadDistributorStock();
            } else if (ValidationUtils.isEqual(listType, "DISTRIBUTOR_RETURN_STOCK_LIST")) {
                loadReturnStock();
            }
        }
    }

    @Override
    public void onResult(ApiResult result) {
        // Results with any key other than the two loader types are ignored.
        if (result == null) {
            return;
        }
        if (ValidationUtils.isEqual(result.getKey(), ReturnStockLoader.TYPE)) {
            try {
                // A payload that is not a List fails this cast and is only logged. Unlike the
                // dealer branch, an empty list shows no dialog.
                this.stockList = (List) result.getData();
                updateTotals();
                bindAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(result.getKey(), DealerStockLoader.TYPE)) {
            try {
                // An ApiError payload is turned into an exception so it reaches the catch block,
                // which only logs it; the current list stays on screen.
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List list = (List) result.getData();
                if (ValidationUtils.isEmpty(list)) {
                    showErrorDialog(R.string.dialog_title_success, R.string.common_no_data);
                }
                stockList = list;
                updateTotals();
                bindAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        // With no extras, listType stays null and loadData loads nothing.
        if (extras != null) {
            // Defaults to "" so that loadData matches no branch when TYPE is absent.
            listType = extras.getString("TYPE", "");
            distributor = (DistributorDTO) extras.getSerializable("DISTRIBUTOR_DETAILS_KEY");
            dealer = (DealerDTO) extras.getSerializable("DEALER_DETAILS_KEY");
            selectOnly = extras.getBoolean("SELECT_ONLY", false);
            forDealerOrder = extras.getBoolean("FOR_DEALER_ORDER", false);
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // The provider scopes the view model to this activity, so the filter criteria and loading
        // flag survive configuration changes.
        viewModel = new ViewModelProvider(this).get(StockViewModel.class);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        listView = (ListView) findViewById(R.id.list);
        totalCountView = (TextView) findViewById(R.id.tv_total_count);
        totalAmountView = (TextView) findViewById(R.id.tvTotalAmount);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // Runs with whatever stockList holds at that moment, before any load has returned, so the
        // list starts with the values set so far.
        bindAdapter();
        updateTotals();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_and_search_menu, menu);
        // Despite the variable name, this is the filter item, and it is forced visible.
        MenuItem searchItem = menu.findItem(R.id.action_filter);
        searchItem.setVisible(true);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        styleSearchView(searchView);
        // Search is applied on submit or when cleared; typing alone does not filter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    // Filters the current adapter; the next bindAdapter applies the query again.
                    adapter.getFilter().filter(query);
                }
                // Returning false lets the SearchView apply its default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a cleared query resets the filter; partial text is ignored until submit.
                if (adapter != null && (newText == null || newText.isEmpty())) {
                    adapter.getFilter().filter("");
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_filter) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
