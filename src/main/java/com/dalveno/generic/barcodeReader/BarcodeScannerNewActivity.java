package com.dalveno.generic.barcodeReader;

import com.dalveno.generic.ui.productReturn.SerialBarcodeScanActivity;

/**
 * The serial scanner as the fridge form opens it (request 1014, "serial_list" back): the return
 * screens' serial scanner; with IS_SINGLE_SELECTION it hands back the first serial read.
 */
public class BarcodeScannerNewActivity extends SerialBarcodeScanActivity {
}
