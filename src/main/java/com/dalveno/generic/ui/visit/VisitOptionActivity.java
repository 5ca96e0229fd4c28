/*
 * Offers three buttons that open the visit list for distributors, customers or projects. Each
 * button is governed by the VIEW_VISIT permission and access to its entity type. The VISIT_TYPE
 * extra received here is forwarded unchanged with only the target name added, so the list opens
 * without a specific distributor, customer or project.
 */
package com.dalveno.generic.ui.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalveno.rtm.R;

import base.BaseActivity;

import helper.AccessChecker;

import onReceiveResponse.EntityType;
import enums.PermissionKey;
import onReceiveResponse.VisitFor;

/**
 * Activity to choose between Distributor, Customer and Project visit lists
 */
public class VisitOptionActivity extends BaseActivity {

    private Button btnDistributor;
    private Button btnCustomer;
    private Button btnProject;

    /**
     * Null when no extras arrive. It is still forwarded, and VisitListActivity's getString default
     * turns a null value into an empty type.
     */
    private String visitType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_visit_option);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        visitType = extras.getString("VISIT_TYPE");
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        btnDistributor.setOnClickListener(v -> onDistributorClick(v));
        btnCustomer.setOnClickListener(v -> onCustomerClick(v));
        btnProject.setOnClickListener(v -> onProjectClick(v));
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        btnDistributor = findViewById(R.id.btn_distributor_visit);
        btnCustomer = findViewById(R.id.btn_customer_visit);
        btnProject = findViewById(R.id.btn_project_visit);
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // All buttons use the same permission but a different entity access check, so a user may
        // see only some targets.
        setVisibilityByPermission(
                btnDistributor,
                PermissionKey.VIEW_VISIT,
                AccessChecker.isAllowed(this, EntityType.DISTRIBUTOR));
        setVisibilityByPermission(
                btnCustomer,
                PermissionKey.VIEW_VISIT,
                AccessChecker.isAllowed(this, EntityType.CUSTOMER));
        setVisibilityByPermission(
                btnProject,
                PermissionKey.VIEW_VISIT,
                AccessChecker.isAllowed(this, EntityType.PROJECT));
    }

    private void openDistributorVisits() {
        openVisitList(VisitFor.VISIT_FOR_DISTRIBUTOR.getName());
    }

    private void openCustomerVisits() {
        openVisitList(VisitFor.VISIT_FOR_CUSTOMER.getName());
    }

    private void openProjectVisits() {
        openVisitList(VisitFor.VISIT_FOR_PROJECT.getName());
    }

    private void openVisitList(String visitFor) {
        // All three buttons funnel here; only the VISIT_FOR value differs.
        Intent intent = new Intent(this, VisitListActivity.class);
        intent.putExtra("VISIT_FOR", visitFor);
        intent.putExtra("VISIT_TYPE", visitType);
        // Started without a request code, so no result comes back here from the list.
        startActivity(intent);
    }

    private void onDistributorClick(View view) {
        openDistributorVisits();
    }

    private void onCustomerClick(View view) {
        openCustomerVisits();
    }

    private void onProjectClick(View view) {
        openProjectVisits();
    }
}
