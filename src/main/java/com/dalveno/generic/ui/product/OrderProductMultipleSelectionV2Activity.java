/*
 * Hosts the multiple-selection fragment and turns every way of leaving the screen into a result
 * for the caller. The cancel callback, the back button and the toolbar home item all go through
 * finishWithResult. That method reads the fragment's current product list and quantities into an
 * OrderData and finishes with RESULT_OK. populateViews adds the fragment only once and passes it
 * this activity's extras.
 */
package com.dalveno.generic.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dalveno.rtm.R;

import base.BaseActivity;
import model.OrderData;

public class OrderProductMultipleSelectionV2Activity extends BaseActivity
    implements OrderProductMultipleSelectionV2Fragment.Callback {

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_order_product_multiple_selection_v2);
    }

    @Override
    public void onCancel() {
        finishWithResult(false);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        addFragmentIfAbsent();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.op_v2_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled here; every other item goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This runs on every populateViews. The null check stops a second fragment from being created when
     * the container already holds one. The new fragment receives this activity's extras unchanged.
     */
    private void addFragmentIfAbsent() {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            OrderProductMultipleSelectionV2Fragment fragment =
                OrderProductMultipleSelectionV2Fragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * Builds a result even when no selection fragment is found, in which case the OrderData is
     * sent with neither list set. Every call in this class passes false for the toggling flag.
     */
    private void finishWithResult(boolean isForTogglingList) {
        OrderProductMultipleSelectionV2Fragment fragment = getSelectionFragment();
        OrderData orderData = new OrderData();
        if (fragment != null) {
            orderData.setProductList(fragment.getDealerOrderCategory());
            orderData.setQuantityList(fragment.getData());
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("ORDER_DATA_KEY", orderData);
        resultIntent.putExtra("IS_FOR_TOGGLING_LIST", isForTogglingList);

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Returns null when the container is empty or holds a fragment of another type, and
     * finishWithResult treats that as having no selection.
     */
    private OrderProductMultipleSelectionV2Fragment getSelectionFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof OrderProductMultipleSelectionV2Fragment) {
            return (OrderProductMultipleSelectionV2Fragment) fragment;
        }
        return null;
    }
}
