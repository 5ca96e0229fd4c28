/*
 * Shows one field-force member's details and opens screens about that member. The member arrives
 * as a serialized UserDto under USER_DETAILS_KEY. readIntentExtras stores it, bindViews finds the
 * views, populateViews fills them and bindListeners wires the four buttons. The KPI and tracking
 * screens get the whole UserDto, while the expense claim and TA/DA screens get only its id under
 * USER_ID_KEY, together with a TYPE string. The KPI and tracking buttons are shown or hidden by
 * permission.
 */
package com.dalveno.generic.ui.fieldForce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveno.generic.ui.kpi.KpiActivity;
import com.dalveno.generic.ui.tracking.TrackingMapActivity;
import com.dalveno.rtm.R;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

import base.BaseActivity;

import enums.PermissionKey;

import dto.UserDto;

import util.CircleTransform;
import utils.UiUtils;
import u9.ValidationUtils;

public class FieldForceDetailsActivity extends BaseActivity {

    private ImageView userImage;
    private TextView nameText;
    private TextView codeText;
    private TextView roleText;
    private TextView marketText;
    private Button kpiButton;
    private Button expenseClaimButton;
    private Button taDaButton;
    private Button trackingButton;

    /**
     * Set in readIntentExtras and never null after it, because a missing extra is replaced by an
     * empty UserDto.
     */
    private UserDto user;


    private void openKpi(){
        Intent intent = new Intent(this, KpiActivity.class);
        intent.putExtra("USER_DETAILS_KEY", user);
        startActivity(intent);
    }

    private void openTracking(){
        Intent intent = new Intent(this, TrackingMapActivity.class);
        // The current date and time is passed as CALENDAR_KEY, so tracking opens for the moment
        // the button is pressed.
        intent.putExtra("CALENDAR_KEY", Calendar.getInstance());
        intent.putExtra("USER_DETAILS_KEY", user);
        startActivity(intent);
    }

    /** The member's expense claims of this month, for approval (ExpenseClaimMonthlyActivity). */
    private void openExpenseClaims(){
        // Uses user.getId(), which relies on readIntentExtras having run so that user is not null.
        Intent intent = new Intent(this, com.dalveno.generic.ui.expenseClaim.ExpenseClaimMonthlyActivity.class);
        intent.putExtra("TYPE", "FIELD_FORCE_EXPENSE_CLAIM");
        intent.putExtra("USER_ID_KEY", user.getId());
        startActivity(intent);
    }

    /** The member's daily TA/DA claims of this month (TaDaListActivity). */
    private void openTaDaClaims(){
        Intent intent = new Intent(this, com.dalveno.generic.ui.taDa.TaDaListActivity.class);
        intent.putExtra("TYPE", "FIELD_FORCE_TA_DA");
        intent.putExtra("USER_ID_KEY", user.getId());
        startActivity(intent);
    }

    private void onKpiClick(View view){
        openKpi();
    }

    private void onTrackingClick(View view){
        openTracking();
    }

    private void bindUser(){
        // Guards a call made before readIntentExtras, since after it user is never null.
        if(user == null){return;}
        // The image URL goes through getFullUrl first, ic_user is the placeholder and the error image, and the
        // loaded image is cropped by CircleTransform.
        Picasso.get().load(ValidationUtils.getFullUrl(user.getImageUrl()))
                .placeholder(getResources().getDrawable(R.drawable.ic_user))
                .error(getResources().getDrawable(R.drawable.ic_user))
                .transform(new CircleTransform()).into(userImage);
        // Each field goes through UiUtils.getDisplayText before it is shown, and code, role and
        // market are placed into their string resource templates.
        nameText.setText(UiUtils.getDisplayText(this, user.getName()));
        codeText.setText(UiUtils.formatString(this, R.string.common_code_tv,
                UiUtils.getDisplayText(this, user.getCode())));
        roleText.setText(UiUtils.formatString(this, R.string.common_user_role_tv,
                UiUtils.getDisplayText(this, user.getRoleName())));
        marketText.setText(UiUtils.formatString(this, R.string.common_market_tv,
                UiUtils.getDisplayText(this, user.getMarket())));
    }

    // setup
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_field_force_details);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            user = (UserDto) bundle.getSerializable("USER_DETAILS_KEY");
        }
        // An empty UserDto keeps the rest of the screen working when no member was passed. Its
        // fields are then whatever a new UserDto holds.
        if(user == null){user = new UserDto();}
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Needs bindViews to have run first, or the buttons are still null here.
        kpiButton.setOnClickListener(view -> onKpiClick(view));
        trackingButton.setOnClickListener(view -> onTrackingClick(view));
        expenseClaimButton.setOnClickListener(view -> openExpenseClaims());
        taDaButton.setOnClickListener(view -> openTaDaClaims());
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        userImage = findViewById(R.id.iv_user);
        nameText = findViewById(R.id.tv_name);
        codeText = findViewById(R.id.tv_code);
        roleText = findViewById(R.id.tv_user_role);
        marketText = findViewById(R.id.tv_user_market);
        kpiButton = findViewById(R.id.btn_kpi);
        trackingButton = findViewById(R.id.btn_tracking);
        expenseClaimButton = findViewById(R.id.btn_expense_claims);
        taDaButton = findViewById(R.id.btn_ta_da_claims);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        bindUser();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // Only the KPI and tracking buttons are gated here. The expense claim and TA/DA buttons
        // keep their layout visibility.
        setVisibilityByPermission(kpiButton, PermissionKey.REPORT_PERSON_WISE_MONTHLY_KPI);
        setVisibilityByPermission(trackingButton, PermissionKey.MONITOR_TEAM_TRACKING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
