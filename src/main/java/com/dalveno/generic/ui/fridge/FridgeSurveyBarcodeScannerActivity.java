/*
 * Scans product barcodes with the camera and collects serials per product for a fridge stock
 * survey. Each decoded text goes to handleResult, which parses it with FridgeStockSurveyParser and
 * requires a non-empty code, serial, volume, expiry date, manufacture date and batch. The code
 * must also match a product in ProductRepository; if it does, the product is shown with Add and
 * Discard, and otherwise Scan again is shown. Add records the serial in productSerials and
 * serialProducts, while Discard and Scan again clear the pending scan, and each of these resumes
 * the camera. The Done menu item returns both maps in a ScannedSerialsResult and finishes.
 */
package com.dalveno.generic.ui.fridge;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.microservice.FridgeStockSurveyRequestDto;
import com.dalveno.rtm.R;
import com.google.zxing.Result;

import base.BaseActivity;

import d2.FridgeStockSurveyParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import p1.ScannedSerialsResult;

import repository.ProductRepository;

import utils.UiUtils;
import u9.ValidationUtils;

public class FridgeSurveyBarcodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    // Layout holding the add/discard buttons
    private LinearLayout serialActionsLayout;
    // scanned data
    private FridgeStockSurveyRequestDto.StockSurveyProduct currentProduct;
    /**
     * The local product whose code matched the latest valid scan; addCurrentSerial and
     * recordSerial do nothing while it is null.
     */
    private ProductDTO scannedProductDto;
    // Map: productId -> set of scanned serials
    private Map<Long, Set<String>> productSerials = new HashMap<>();
    /**
     * Maps each recorded serial to the parsed product from its latest Add, so adding the same
     * serial again replaces the earlier entry.
     */
    private Map<String, FridgeStockSurveyRequestDto.StockSurveyProduct> serialProducts = new HashMap<>();
    // controls
    private Button addButton;
    private Button scanAgainButton;
    private Button discardButton;
    private ZXingScannerView scannerView;
    // set when the camera was stopped on pause and must be started again on resume
    private boolean cameraPaused;
    // views
    private TextView productNameView;
    private TextView productCodeView;
    private TextView tradePriceView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.fridge_survey_barcode_scanner_activity);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        getIntent().getExtras();
    }

    @Override
    protected void bindListeners() {
        // Uses the buttons found by bindViews, so that hook must have run first.
        super.bindListeners();
        addButton.setOnClickListener(this::onAddClick);
        discardButton.setOnClickListener(this::onDiscardClick);
        scanAgainButton.setOnClickListener(this::onScanAgainClick);
    }

    private void onAddClick(View view) {
        addCurrentSerial();
    }

    private void onDiscardClick(View view) {
        resetScan();
    }

    private void onScanAgainClick(View view) {
        scanAgain();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        serialActionsLayout = findViewById(R.id.ll_serial_add_or_discard);
        productNameView = findViewById(R.id.tvProductName);
        productCodeView = findViewById(R.id.tvProductCode);
        tradePriceView = findViewById(R.id.tvTradePrice);
        addButton = findViewById(R.id.btn_add);
        discardButton = findViewById(R.id.btn_discard);
        scannerView = findViewById(R.id.scannerView);
        scanAgainButton = findViewById(R.id.btnScanAgain);
    }

    /**
     * Needs a scan with a matched product; a toast confirms it and scanning resumes.
     */
    private void addCurrentSerial() {
        if (scannerView != null && scannedProductDto != null) {
            recordSerial();
            UiUtils.showToast(this, scannedProductDto.getName() + " Scanned");
            hideSerialActions();
        }
    }

    /**
     * The set is read under currentProduct's id and written back under scannedProductDto's id,
     * which handleResult made equal. For example, adding serial S for product 7 twice leaves
     * {7=[S]}, since the set drops duplicates, and leaves S mapped to the second scan's product.
     */
    private void recordSerial() {
        if (scannedProductDto != null && currentProduct != null) {
            Set<String> serials = productSerials.get(currentProduct.getProductId());
            if (serials == null) {
                serials = new HashSet<>();
            }
            serials.add(currentProduct.getSerial());
            productSerials.put(scannedProductDto.getId(), serials);
            serialProducts.put(currentProduct.getSerial(), currentProduct);
        }
    }

    private void startCamera() {
        scannerView.startLayoutAnimation();
        // Registering this activity as result handler before starting the camera is what routes
        // decoded barcodes to handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The first camera start comes from loadData, so an onResume with no earlier pause does
        // not start the camera again.
        if (scannerView != null) {
            scannerView.stopCamera();
            cameraPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPaused) {
            cameraPaused = false;
            startCamera();
        }
    }

    private void hideSerialActions() {
        if (scannerView != null) {
            // ZXingScannerView stops delivering results after each handled scan until
            // resumeCameraPreview is called, so this is what lets the next barcode be read.
            scannerView.resumeCameraPreview(this); // resume scanning
            serialActionsLayout.setVisibility(View.GONE);
        }
    }

    private void resetScan() {
        currentProduct = null;
        scannedProductDto = null;
        hideSerialActions();
    }

    /**
     * Used after a rejected scan: it clears the pending scan, resumes the preview and hides its
     * own button.
     */
    private void scanAgain() {
        resetScan();
        scanAgainButton.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        super.loadData();
        startCamera();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value onOptionsItemSelected matches to return the result.
        MenuItem doneItem = menu.add(0, 0, 0, R.string.common_done);
        doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        doneItem.setTitle(colorText(this.getString(R.string.common_done), Color.BLACK));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        switch (itemID) {
            case 0:
                returnResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private SpannableString colorText(String text, int color) {
        SpannableString newActionBarTitle = new SpannableString(text);
        // The span covers the whole text, from index 0 to its length.
        newActionBarTitle.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
        return newActionBarTitle;
    }

    private void returnResult() {
        Intent returnIntent = new Intent();
        // The caller reads the result under DETAILS_KEY; both maps hold every serial added with
        // Add so far.
        returnIntent.putExtra("DETAILS_KEY", new ScannedSerialsResult(productSerials, serialProducts));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void handleResult(Result result) {
        // Each decoded barcode lands here; scanResultValid stays false unless both the parse
        // checks and the product lookup succeed.
        boolean scanResultValid = false;
        // currentProduct is replaced on every scan, even when the scan is then rejected.
        currentProduct = FridgeStockSurveyParser.parse(result.getText());
        if (currentProduct != null
                && !ValidationUtils.isEmpty(currentProduct.getProductCode())
                && !ValidationUtils.isEmpty(currentProduct.getSerial())
                && !ValidationUtils.isEmpty(currentProduct.getVolume())
                && !ValidationUtils.isEmpty(currentProduct.getExpDate())
                && !ValidationUtils.isEmpty(currentProduct.getMfDate())
                && !ValidationUtils.isEmpty(currentProduct.getBatch())) {
            ProductRepository repository = new ProductRepository(this);
            scannedProductDto = repository.getProductByCode(currentProduct.getProductCode());
            // A product without an id is treated the same as no match.
            if (scannedProductDto != null && scannedProductDto.getId() != null) {
                // update current product
                currentProduct.setProductId(scannedProductDto.getId());
                currentProduct.setProductName(scannedProductDto.getName());
                currentProduct.setProductCode(scannedProductDto.getCode());
                currentProduct.setTradePrice(scannedProductDto.getTradePrice());
                // show UI
                productNameView.setText(UiUtils.getBoldText(this, scannedProductDto.getName()));
                productCodeView.setText(UiUtils.formatString(this, R.string.common_code_tv, scannedProductDto.getCode()));
                tradePriceView.setText(UiUtils.formatAmount(this, R.string.common_amount_tv, scannedProductDto.getTradePrice()));
                scanResultValid = true;
            }
        }
        // Exactly one of the Add/Discard row and the Scan again button ends up visible.
        serialActionsLayout.setVisibility(scanResultValid ? View.VISIBLE : View.GONE);
        scanAgainButton.setVisibility(scanResultValid ? View.GONE : View.VISIBLE);
    }
}
