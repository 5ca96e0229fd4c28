/*
 * Reads one distributor from the intent into a field that every later step uses. populateViews
 * formats its fields, and the buttons pass it, or only its id, to other screens. The QR-label and
 * service-income buttons build a MiddlewareMenuItem with a Bundle and a destination id and hand it
 * to openInHome. The engagement button instead starts EngagementAddActivity directly with the
 * whole distributor.
 */
package com.dalveno.generic.ui.distributor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.rtm.R;

import base.BaseActivity;
import model.MiddlewareMenuItem;
import utils.UiUtils;

/**
 * One distributor's details, from the DISTRIBUTOR_DETAILS_KEY extra: name, code, owner, mobile,
 * address, type, market and whether it is active. Its QR label button opens the label screen
 * (DistributorDetailsQrCodePdfPreviewFragment) through HomeActivity; the new-engagement button
 * records an engagement with the distributor (EngagementAddActivity).
 */
public class DistributorDetailsActivity extends BaseActivity {

    private DistributorDTO distributor;
    private TextView name;
    private TextView code;
    private TextView owner;
    private TextView mobile;
    private TextView address;
    private TextView type;
    private TextView market;
    private TextView status;
    private Button qrLabelButton;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_distributor_details);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        distributor = (DistributorDTO) getIntent().getSerializableExtra("DISTRIBUTOR_DETAILS_KEY");
        // A missing extra gives an empty distributor, so populateViews and the buttons can call
        // its getters without checking the object for null.
        if (distributor == null) distributor = new DistributorDTO();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        name = findViewById(R.id.tv_name);
        code = findViewById(R.id.tv_code);
        owner = findViewById(R.id.tv_owner);
        mobile = findViewById(R.id.tv_mobile);
        address = findViewById(R.id.tv_address);
        type = findViewById(R.id.tv_distributor_type);
        market = findViewById(R.id.tv_market);
        status = findViewById(R.id.tv_status);
        qrLabelButton = findViewById(R.id.btn_qr_label);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        qrLabelButton.setOnClickListener(v -> openQrLabel());
        // IS_PRIMARY is set true for a distributor, and the whole distributor goes on under the
        // same key this screen read it from.
        findViewById(R.id.btn_new_engagement).setOnClickListener(v -> startActivity(
                new Intent(this, com.dalveno.generic.ui.engagement.EngagementAddActivity.class)
                        .putExtra("IS_PRIMARY", true).putExtra("DISTRIBUTOR_DETAILS_KEY", distributor)));
        findViewById(R.id.btn_service_incomes).setOnClickListener(v -> openServiceIncomes());
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        name.setText(UiUtils.getDisplayText(this, distributor.getName()));
        code.setText(UiUtils.formatString(this, R.string.common_id_tv, distributor.getCode()));
        owner.setText(UiUtils.formatString(this, R.string.distributor_owner_tv, distributor.getOwnerName()));
        mobile.setText(UiUtils.formatString(this, R.string.distributor_mobile_tv, distributor.getMobile()));
        address.setText(UiUtils.formatString(this, R.string.distributor_address_tv, distributor.getAddress()));
        // Type and market are nested objects, so a missing one passes null to the format instead
        // of being dereferenced.
        type.setText(UiUtils.formatString(this, R.string.distributor_type_tv,
                distributor.getDistributorType() == null ? null : distributor.getDistributorType().getName()));
        market.setText(UiUtils.formatString(this, R.string.distributor_market_tv,
                distributor.getMarket() == null ? null : distributor.getMarket().getMarketName()));
        status.setText(UiUtils.formatString(this, R.string.distributor_active_tv, distributor.getActive()));
    }

    private void openQrLabel() {
        Bundle args = new Bundle();
        args.putSerializable("DISTRIBUTOR_DETAILS_KEY", distributor);
        // The Bundle carries the whole serializable distributor, unlike the service-income path,
        // which passes only its id.
        openInHome(new MiddlewareMenuItem(R.string.title_distributor_qr_label, R.drawable.ic_menu_distributors, R.id.dest_distributor_qr_label, args));
    }

    /** The service incomes of this distributor, as the list reads them from its details. */
    private void openServiceIncomes() {
        Bundle args = new Bundle();
        // Here the DISTRIBUTOR_DETAILS_KEY name carries only the id as a long, together with a
        // flag marking that the list was opened from this screen.
        args.putLong("DISTRIBUTOR_DETAILS_KEY", distributor.getId());
        args.putBoolean("FROM_DISTRIBUTOR_DETAILS", true);
        openInHome(new MiddlewareMenuItem(R.string.menu_service_income, R.drawable.ic_menu_service_income, R.id.dest_service_income_list, args));
    }

}
