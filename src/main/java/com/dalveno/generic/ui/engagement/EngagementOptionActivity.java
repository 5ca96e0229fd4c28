/*
 * Offers three entry points into the engagement list, one each for distributor, customer and
 * project visits. Each button is shown only with its matching permission. Each opens
 * EngagementListActivity with a different pair of flags plus the visit type received from the
 * caller.
 */
package com.dalveno.generic.ui.engagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.BaseActivity;

import com.dalveno.rtm.R;

import enums.PermissionKey;

/**
 * Engagement option page
 */
public class EngagementOptionActivity extends BaseActivity {

  private Button distributorButton;
  private Button customerButton;
  private Button siteButton;

  /**
   * Passed through unchanged to the list screen. It is null if the caller sent no extras.
   */
  private String visitType;

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_engagement_option);
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      visitType =
          extras.getString("VISIT_TYPE");
    }
  }

  @Override
  protected void bindListeners() {
    super.bindListeners();
    // The buttons must already be bound by bindViews, or these calls fail on null fields.
    distributorButton.setOnClickListener(v -> onDistributorClicked(v));
    customerButton.setOnClickListener(v -> onCustomerClicked(v));
    siteButton.setOnClickListener(v -> onSiteClicked(v));
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    distributorButton = (Button) findViewById(R.id.btn_distributor_visit);
    customerButton = (Button) findViewById(R.id.btn_customer_visit);
    siteButton = (Button) findViewById(R.id.btn_site_visit);
  }

  @Override
  protected void applyVisibility() {
    super.applyVisibility();

    // Each button's visibility follows its own permission, so any mix of the three may show.
    setVisibilityByPermission(
        distributorButton,
        PermissionKey.VIEW_DISTRIBUTOR_ENGAGEMENT);
    setVisibilityByPermission(
        customerButton,
        PermissionKey.VIEW_CUSTOMER_ENGAGEMENT);
    setVisibilityByPermission(
        siteButton,
        PermissionKey.VIEW_PROJECT_ENGAGEMENT);
  }

  private void onDistributorClicked(View view) {
    openPrimaryVisits();
  }

  private void onCustomerClicked(View view) {
    openAllVisits();
  }

  private void onSiteClicked(View view) {
    openProjectVisits();
  }

  private void openPrimaryVisits() {
    openEngagementList(true, false);
  }

  private void openAllVisits() {
    openEngagementList(false, false);
  }

  private void openProjectVisits() {
    openEngagementList(false, true);
  }

  /**
   * Flags per button: distributor sends IS_PRIMARY true and IS_FOR_PROJECT false, customer sends
   * both false, and site sends IS_PRIMARY false and IS_FOR_PROJECT true. FROM_REPORT_MENU is
   * always true from this screen.
   */
  private void openEngagementList(boolean isPrimary, boolean isForProject) {
    Intent intent = new Intent(this, EngagementListActivity.class);
    intent.putExtra("IS_PRIMARY", isPrimary);
    intent.putExtra("IS_FOR_PROJECT", isForProject);
    intent.putExtra("VISIT_TYPE", visitType);
    intent.putExtra("FROM_REPORT_MENU", true);
    startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
