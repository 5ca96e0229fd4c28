/*
 * Offers two buttons that both open ExpenseClaimListActivity and differ only in the TYPE extra,
 * MY_EXPENSE_CLAIM or FIELD_FORCE_EXPENSE_CLAIM. Both buttons depend on the VIEW_EXPENSE_CLAIM
 * permission, and the field force button also depends on a user flag read in createHelpers, which
 * must run before applyVisibility uses it.
 */
package com.dalveno.generic.ui.expenseClaim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalveno.rtm.R;

import helper.UserUtils;

import enums.PermissionKey;

@Deprecated
public class ExpenseClaimOptionActivity extends base.BaseActivity {

    private Button myClaimButton;

    private Button fieldForceClaimButton;

    private boolean fieldForceAllowed = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_expense_claim_option);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        myClaimButton.setOnClickListener(ExpenseClaimOptionActivity.this::onMyClaimClick);
        fieldForceClaimButton.setOnClickListener(ExpenseClaimOptionActivity.this::onFieldForceClaimClick);
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // If applyVisibility ran before this, it would see the default false as the field force
        // condition.
        fieldForceAllowed = UserUtils.isFieldForceAllowed(this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        myClaimButton = findViewById(R.id.btn_my_expense_claim);
        fieldForceClaimButton = findViewById(R.id.btn_field_force_expense_claim);
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        setVisibilityByPermission(myClaimButton, PermissionKey.VIEW_EXPENSE_CLAIM);
        // The field force button needs both the view permission and the flag read in
        // createHelpers.
        setVisibilityByPermission(fieldForceClaimButton, PermissionKey.VIEW_EXPENSE_CLAIM, fieldForceAllowed);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Opens the same list screen as openMyClaims; only this TYPE value tells the two apart.
     */
    private void openFieldForceClaims() {
        Intent intent = new Intent(this, ExpenseClaimListActivity.class);
        intent.putExtra("TYPE", "FIELD_FORCE_EXPENSE_CLAIM");
        startActivity(intent);
    }

    private void openMyClaims() {
        Intent intent = new Intent(this, ExpenseClaimListActivity.class);
        intent.putExtra("TYPE", "MY_EXPENSE_CLAIM");
        startActivity(intent);
    }

    private void onMyClaimClick(View v) {
        openMyClaims();
    }

    private void onFieldForceClaimClick(View v) {
        openFieldForceClaims();
    }
}
