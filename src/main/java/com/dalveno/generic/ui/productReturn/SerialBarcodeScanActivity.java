package com.dalveno.generic.ui.productReturn;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalveno.rtm.R;
import com.google.zxing.Result;

import java.util.ArrayList;

import base.BaseActivity;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans serial barcodes one after another with the camera (ZXingScannerView); each new serial is
 * kept and counted, and Done hands them back under "serial_list" (request 1014 of
 * SerialWiseReturnAddActivity). With IS_SINGLE_SELECTION the first serial is handed back at once.
 */
public class SerialBarcodeScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    private TextView countView;
    private Button doneButton;
    private final ArrayList<String> serials = new ArrayList<>();
    /** IS_SINGLE_SELECTION: the first serial read is handed back at once. */
    private boolean singleSelection;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        singleSelection = getIntent().getBooleanExtra("IS_SINGLE_SELECTION", false);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_serial_barcode_scan);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        countView = findViewById(R.id.tv_scan_count);
        doneButton = findViewById(R.id.btn_scan_done);
        scannerView = new ZXingScannerView(this);
        ((ViewGroup) findViewById(R.id.fl_scanner)).addView(scannerView);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        doneButton.setOnClickListener(v -> finishWithSerials());
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        countView.setText(getString(R.string.serial_scan_count, serials.size()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    /** A scanned serial: kept once, counted, and the scanner goes on. */
    @Override
    public void handleResult(Result result) {
        String serial = result == null ? null : result.getText();
        if (serial != null && !serial.trim().isEmpty() && !serials.contains(serial.trim())) serials.add(serial.trim());
        countView.setText(getString(R.string.serial_scan_count, serials.size()));
        if (singleSelection && !serials.isEmpty()) {
            finishWithSerials();
            return;
        }
        scannerView.resumeCameraPreview(this);
    }

    private void finishWithSerials() {
        Intent data = new Intent();
        data.putStringArrayListExtra("serial_list", serials);
        setResult(RESULT_OK, data);
        finish();
    }
}
