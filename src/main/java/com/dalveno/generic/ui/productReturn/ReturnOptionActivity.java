/*
 * An entry screen offering distributor returns or customer returns. Each button opens
 * ReturnListActivity with IS_PRIMARY true for distributors and false for customers, forwarding the
 * TYPE extra this screen was started with. Each button's visibility is tied to the plain and
 * by-serial view permissions for its side.
 */
package com.dalveno.generic.ui.productReturn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalveno.rtm.R;

import enums.PermissionKey;

public class ReturnOptionActivity extends base.BaseActivity {

  private Button distributorReturnButton;
  private Button customerReturnButton;
  /**
   * Null when no TYPE extra was given; it is forwarded unchanged, and ReturnListActivity then uses
   * its 14-day default.
   */
  private String returnType;

  private void openDistributorReturns() {
    openReturnList(true);
  }

  private void openCustomerReturns() {
    openReturnList(false);
  }

  private void openReturnList(boolean isPrimary) {
    Intent intent = new Intent(this, ReturnListActivity.class);
    intent.putExtra("IS_PRIMARY", isPrimary);
    intent.putExtra("TYPE", returnType);
    startActivity(intent);
  }

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_return_option);
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      returnType = extras.getString("TYPE");
    }
  }

  @Override
  protected void bindListeners() {
    super.bindListeners();
    // Relies on initViews having already found both buttons.
    distributorReturnButton.setOnClickListener(this::onDistributorClick);
    customerReturnButton.setOnClickListener(this::onCustomerClick);
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    distributorReturnButton = (Button) findViewById(R.id.btn_distributor_return);
    customerReturnButton = (Button) findViewById(R.id.btn_customer_return);
  }

  private void onDistributorClick(View view) {
    openDistributorReturns();
  }

  private void onCustomerClick(View view) {
    openCustomerReturns();
  }

  @Override
  protected void applyVisibility() {
    super.applyVisibility();
    // Each button is checked against both view permissions of its side, matching the two modes
    // ReturnListActivity can run in.
    setVisibilityByPermission(
        distributorReturnButton,
        PermissionKey.VIEW_DISTRIBUTOR_RETURN,
        PermissionKey.VIEW_DISTRIBUTOR_RETURN_BY_SERIAL);
    setVisibilityByPermission(
        customerReturnButton,
        PermissionKey.VIEW_CUSTOMER_RETURN,
        PermissionKey.VIEW_CUSTOMER_RETURN_BY_SERIAL);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
