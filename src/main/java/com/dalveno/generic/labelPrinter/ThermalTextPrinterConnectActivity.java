package com.dalveno.generic.labelPrinter;

/**
 * Prints a ready text (extra PRINT_DATA, a LabelPrintData with its text) on a Bluetooth thermal
 * printer: the same binding, printer list, connection and print as the label printer screen.
 */
public class ThermalTextPrinterConnectActivity extends LabelPrinterConnectActivity {
}
