/*
 * Hosts the product list fragment and reacts when a product is picked. The SELECT_ONLY extra is
 * read in readIntentExtras and decides what a pick does. Either the product goes back to the
 * caller as a result, or the product details screen opens while this activity stays open.
 */
package com.dalveno.generic.ui.product;

import android.content.Intent;
import android.os.Bundle;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.rtm.R;

import base.BaseActivity;

public class OrderProductV2Activity extends BaseActivity implements OrderProductV2Fragment.Callback {

    /**
     * Stays false when the extra or the whole bundle is missing, so by default a pick opens the
     * details screen.
     */
    private boolean selectOnly = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_order_product_v2);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectOnly = bundle.getBoolean("SELECT_ONLY", false);
        }
    }

    @Override
    public void onProductSelected(ProductDTO product) {
        // A null pick is ignored and the activity stays as it was.
        if (product == null) return;
        // Both branches pass the product under PRODUCT_DETAILS_KEY, the key that
        // ProductDetailsActivity reads in readIntentExtras.
        if(selectOnly) {
            // In select-only mode this screen ends with RESULT_OK so the caller receives the
            // chosen product.
            Intent intent = new Intent();
            intent.putExtra("PRODUCT_DETAILS_KEY", product);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, ProductDetailsActivity.class);
            intent.putExtra("PRODUCT_DETAILS_KEY", product);
            startActivity(intent);
        }
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        addFragmentIfAbsent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.op_v2_title);
    }

    /**
     * The null check keeps repeated populateViews calls from creating another fragment.
     */
    private void addFragmentIfAbsent() {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // The fragment gets the same extras this activity was started with, SELECT_ONLY
            // included when present.
            OrderProductV2Fragment fragment = OrderProductV2Fragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
        }
    }
}
