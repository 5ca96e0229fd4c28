/*
 * Shows one customer's stored coordinates on a map by placing a MapFragment in the layout's
 * fragment container. readExtras takes the customer from the CUSTOMER_DETAILS_KEY extra, puts an
 * empty CustomerDTO in its place when none is given, and builds the map straight away.
 */
package com.dalveno.generic.ui.customer;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.ui.map.MapFragment;
import com.dalveno.rtm.R;

/**
 * An activity to show customer's location on a map
 */
public class ViewCustomerLocationActivity extends BaseActivity {

    private CustomerDTO customer;

    /**
     * Show customer location on map
     */
    private void showLocationMap() {
        // Takes the coordinates exactly as stored on the customer, including those of an empty DTO
        // when no extra was given.
        MapFragment mapFragment = MapFragment.newInstance(this.customer.getLatitude(), this.customer.getLongitude(), true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // perform transaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container, so only one map is shown at a
        // time.
        fragmentTransaction.replace(R.id.fragment_container, mapFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_view_customer_location);
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // get parameters
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
        }
        // This fallback guarantees showLocationMap never reads from a null customer.
        if(this.customer == null) this.customer = new CustomerDTO();
        // show map
        showLocationMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
