/*
 * Lists products for the return screens on top of BaseListActivity, which supplies listView and
 * the search and menu hooks. readIntentExtras reads TYPE and SELECT_ONLY. populateViews creates
 * the adapter. loadData shows progress and requests the products, and onResult hides progress and
 * fills the adapter. onResult and onListItemClick rely on populateViews having created the
 * adapter.
 */
package com.dalveno.generic.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProductSearchDTO;
import com.dalveno.rtm.R;

import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;
import base.BaseListActivity;
import u9.ValidationUtils;
import v4.ProductListManager;

/**
 * The product picker of the return screens. TYPE says which return it serves
 * (PRODUCT_ADVICE_FOR_RETURN_FROM_MAIN_STOCK, _FROM_RETURN_STOCK, PRODUCT_ADVICE_FOR_CUSTOMER_RETURN);
 * the server lists the serial-tracked products of that channel. With SELECT_ONLY a tap returns the
 * product under PRODUCT_DETAILS_KEY; otherwise it opens the product's details.
 */
public class ProductListActivity extends BaseListActivity implements ClaimResponseListener {

    private String type;
    private boolean selectOnly;
    private ProductListAdapter adapter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_product_list);
        setTitle(R.string.product_list_title);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("TYPE");
            selectOnly = bundle.getBoolean("SELECT_ONLY", false);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        listView.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    protected void updateAdapter() {
        // Each call creates a new, empty adapter, so calling this again discards products already
        // loaded.
        adapter = new ProductListAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        updateAdapter();
    }

    @Override
    protected void loadData() {
        super.loadData();
        ProductSearchDTO criteria = new ProductSearchDTO();
        criteria.setType(type);
        // Only customer returns use SECONDARY. Every other TYPE, including null, uses PRIMARY.
        criteria.setChannel("PRODUCT_ADVICE_FOR_CUSTOMER_RETURN".equals(type) ? "SECONDARY" : "PRIMARY");
        showProgress();
        new ProductListManager(this, this).getProducts(criteria);
    }

    @Override
    public void onResult(ApiResult result) {
        // Results under other keys leave the progress showing. A non-list result hides the
        // progress and leaves the list as it was.
        if (!ValidationUtils.isEqual(result.getKey(), ProductListManager.KEY)) return;
        hideProgress();
        if (result.getData() instanceof List) {
            @SuppressWarnings("unchecked") List<ProductDTO> products = (List<ProductDTO>) result.getData();
            adapter.setProducts(products);
        }
    }

    @Override
    protected void onSearchQuery(String query) {
        // A search query before populateViews creates the adapter is ignored.
        if (adapter != null) adapter.filter(query);
    }

    @Override
    protected void hideFilterMenuItem(MenuItem searchMenuItem, MenuItem filterMenuItem) {
        // The filter item is always hidden, while the search item stays.
        filterMenuItem.setVisible(false);
    }

    @Override
    protected void onListItemClick(int position) {
        ProductDTO product = adapter.getItem(position);
        // In select mode the chosen product goes back to the caller as the result, and this screen
        // closes.
        if (selectOnly) {
            Intent intent = new Intent();
            intent.putExtra("PRODUCT_DETAILS_KEY", product);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            startActivity(new Intent(this, ProductDetailsActivity.class).putExtra("PRODUCT_DETAILS_KEY", product));
        }
    }
}
