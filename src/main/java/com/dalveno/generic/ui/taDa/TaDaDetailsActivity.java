/*
 * Shows one daily TA/DA claim passed in the intent and lets a permitted user forward, approve or
 * reject it. BaseActivity hooks split the work: readExtras loads the claim and bindViews finds the
 * views. populateViews fills the labels, setupListeners wires the buttons, and updateButtons
 * enables each button from permissions, visit permission and claim state. Every action sends a
 * status task with a forwarded flag and an approved flag, and one of the two is always null.
 */
package com.dalveno.generic.ui.taDa;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalveno.generic.dto.DailyTaDaClaimDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.rtm.R;

import base.BaseActivity;

import helper.PermissionChecker;
import helper.VisitPermissionUtils;

import enums.PermissionKey;

import task.TaDaClaimStatusTask;

import utils.AmountFormatter;
import utils.UiUtils;

public class TaDaDetailsActivity extends BaseActivity {
    private TextView tvUserName, tvUserCode, tvDate, tvMarket, tvStatus, tvForwardedBy, tvForwardedAt, tvApprovedBy, tvApprovedAt, tvTa, tvDa;
    private Button btnForward, btnApprove, btnReject;

    /**
     * Never null after readExtras, which substitutes an empty claim, so the later hooks call its
     * getters without checking.
     */
    private DailyTaDaClaimDTO claim;

    // -------------------------------------------------------------------
    // ACTIONS
    // -------------------------------------------------------------------
    private void approve() {
        updateClaimStatus(null, Boolean.TRUE);
    }

    private void forward() {
        updateClaimStatus(Boolean.TRUE, null);
    }

    /**
     * Passes null for the task's listener argument; every caller sets exactly one of the two
     * flags.
     */
    private void updateClaimStatus(Boolean isForwarded, Boolean isApproved) {
        TaDaClaimStatusTask task = new TaDaClaimStatusTask(this, null);
        task.updateStatus(claim, isForwarded, isApproved);
    }

    // -------------------------------------------------------------------
    // UI EVENTS
    // -------------------------------------------------------------------
    private void onApproveOrForward() {
        // Rejects at whichever stage is open. An unforwarded claim gets forwarded = false, and a
        // forwarded claim with no decision gets approved = false. Any other state, including
        // forwarded = false or an existing decision, sends nothing.
        if(claim.getForwarded() == null) {
            updateClaimStatus(Boolean.FALSE, null);
        } else if(claim.getForwarded() && claim.getIsApproved() == null) {
            updateClaimStatus(null, Boolean.FALSE);
        }
    }
    private void onForwardClick(View view) {
        forward();
    }
    private void onApproveClick(View view) {
        approve();
    }
    private void onRejectClick(View view) {
        onApproveOrForward();
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_ta_da_details);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Missing extras or a missing entry fall through to the empty claim below.
            claim = (DailyTaDaClaimDTO) bundle.getSerializable("TA_DA_DETAILS");
        }
        if(claim == null) {
            claim = new DailyTaDaClaimDTO();
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Uses the buttons assigned in bindViews, so that hook must already have run.
        btnForward.setOnClickListener(this::onForwardClick);
        btnApprove.setOnClickListener(this::onApproveClick);
        btnReject.setOnClickListener(this::onRejectClick);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserCode = findViewById(R.id.tv_user_code);
        tvDate = findViewById(R.id.tv_date);
        tvMarket = findViewById(R.id.tv_market);
        tvStatus = findViewById(R.id.tv_status);
        tvForwardedBy = findViewById(R.id.tv_forwarded_by);
        tvForwardedAt = findViewById(R.id.tv_forwarded_at);
        tvApprovedBy = findViewById(R.id.tv_approved_by);
        tvApprovedAt = findViewById(R.id.tv_approved_at);
        tvTa = findViewById(R.id.tv_ta);
        tvDa = findViewById(R.id.tv_da);
        btnForward = findViewById(R.id.btn_forward);
        btnApprove = findViewById(R.id.btn_approve);
        btnReject = findViewById(R.id.btn_reject);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // User name and code are set only when a user is present. The other labels are always set,
        // and null values such as a missing forwarder or approver are passed to formatLabel as
        // they are.
        if(claim.getUser() != null) {
            tvUserName.setText(UiUtils.getDisplayText(this, claim.getUser().getUserName()));
            tvUserCode.setText(UiUtils.getDisplayText(this, claim.getUser().getUserCode()));
        }
        tvDate.setText(UiUtils.formatString(this, R.string.common_date_tv, claim.getClaimDate()));
        final MarketDTO market = claim.getMarket();
        if(market != null) {
            tvMarket.setText(UiUtils.formatString(this, R.string.common_market_tv, market.getMarketName()));
        }

        tvStatus.setText(UiUtils.formatString(this, R.string.common_status_tv, claim.getStatus()));

        String forwardedBy = null;
        if(claim.getForwardedBy() != null) {
            forwardedBy = claim.getForwardedBy().getUserName();
        }
        tvForwardedBy.setText(UiUtils.formatString(this, R.string.common_forwarded_by, forwardedBy));
        tvForwardedAt.setText(UiUtils.formatString(this, R.string.common_forwarded_at, claim.getForwardedAt()));

        String approvedBy = null;
        if(claim.getApprovedBy() != null) {
            approvedBy = claim.getApprovedBy().getUserName();
        }
        tvApprovedBy.setText(UiUtils.formatString(this, R.string.common_approved_by, approvedBy));
        tvApprovedAt.setText(UiUtils.formatString(this, R.string.common_approved_at, claim.getApprovedAt()));

        tvTa.setText(UiUtils.formatString(this, R.string.ta_da_ta_tv, AmountFormatter.format(claim.getTA())));
        tvDa.setText(UiUtils.formatString(this, R.string.ta_da_da_tv, AmountFormatter.format(claim.getDA())));
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        boolean canForward = PermissionChecker.hasPermission(this, PermissionKey.FORWARD_DAILY_TA_DA_CLAIM);
        boolean canApprove = PermissionChecker.hasPermission(this, PermissionKey.APPROVE_DAILY_TA_DA_CLAIM);
        // UiUtils decides each button from the forward and approve permissions, whether the
        // claim's user passes the visit check, and the claim itself. The forward button's state
        // does not use the approve permission.
        boolean visitAllowed = VisitPermissionUtils.canApproveUser(this, claim.getUser());
        setViewEnabled(btnForward, UiUtils.canForward(canForward, visitAllowed, claim));
        setViewEnabled(btnApprove, UiUtils.canApprove(canForward, canApprove, visitAllowed, claim));
        setViewEnabled(btnReject, UiUtils.isRejectButtonVisible(canForward, canApprove, visitAllowed, claim));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
