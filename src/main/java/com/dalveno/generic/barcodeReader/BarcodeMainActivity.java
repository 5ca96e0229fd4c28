package com.dalveno.generic.barcodeReader;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalveno.rtm.R;
import com.google.zxing.Result;

import base.BaseActivity;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Reads barcodes with the camera (the delivery screen opens it to read a unit's serial): the
 * scanner view fills the screen, and each code read is shown below it before scanning goes on.
 */
public class BarcodeMainActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    private TextView scannedTextView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_barcode_main);
    }

    @Override
    protected void bindViews() {
        scannerView = new ZXingScannerView(this);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(scannerView);
        scannedTextView = findViewById(R.id.tv_scanned_text);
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

    @Override
    public void handleResult(Result result) {
        scannedTextView.setText(result.getText());
        scannerView.resumeCameraPreview(this);
    }
}
