/*
 * Links a printer service binding to a list screen through shared state. The service connection
 * fills the devices list and sets the printer field. A list tap calls connect and the button calls
 * print, and both check printer for null first because the binding may not have arrived. The
 * adapter wraps the same devices list, so refilling that list and notifying the adapter refreshes
 * the screen. onDestroy releases the binding.
 */
package com.dalveno.generic.labelPrinter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveno.rtm.R;

import java.io.Serializable;
import java.util.ArrayList;

import base.BaseActivity;
import net.posprinter.service.PosprinterService;
import printer.PrinterService;
import printing.Printable;

/**
 * Prints a label (extra PRINT_DATA, a Printable) on a Bluetooth label printer: it binds the
 * printer service, lists the paired printers, connects to the one tapped and prints on Print.
 */
public class LabelPrinterConnectActivity extends BaseActivity {

    private Printable printData;
    private PrinterService printer;
    private TextView statusText;
    private TextView previewText;
    private ListView deviceList;
    private Button printButton;
    private final ArrayList<String> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a binder that is itself a PrinterService is used. Any other binder leaves
            // printer null, so the list stays empty and both connect and print report failure.
            if (!(service instanceof PrinterService)) return;
            printer = (PrinterService) service;
            devices.clear();
            // The adapter created in bindViews wraps this same list, so bindViews must have run
            // before the service connects for the notify call to work.
            devices.addAll(printer.getPairedDevices());
            deviceAdapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes later connect and print calls show their failure messages
            // instead of using a dead service.
            printer = null;
        }
    };

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_label_printer_connect);
    }

    @Override
    protected void readIntentExtras() {
        Serializable data = getIntent().getSerializableExtra("PRINT_DATA");
        // A missing extra, or one that is not a Printable, leaves printData null. The preview then
        // shows empty text and print reports there is nothing to print.
        if (data instanceof Printable) printData = (Printable) data;
    }

    @Override
    protected void bindViews() {
        statusText = findViewById(R.id.tv_printer_status);
        previewText = findViewById(R.id.tv_label_preview);
        deviceList = findViewById(R.id.list_view);
        printButton = findViewById(R.id.btn_print);
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, devices);
        deviceList.setAdapter(deviceAdapter);
    }

    @Override
    protected void bindListeners() {
        // The tapped position indexes the adapter's own backing list, so the row shown and the
        // device name passed to connect always match.
        deviceList.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position)));
        printButton.setOnClickListener(view -> print());
    }

    @Override
    protected void populateViews() {
        previewText.setText(printData != null ? printData.getLabelText() : "");
        statusText.setText(R.string.printer_not_connected);
    }

    @Override
    protected void loadData() {
        // Binding is asynchronous: until onServiceConnected runs, printer stays null and the
        // device list stays empty.
        bindService(new Intent(this, PosprinterService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void connect(String device) {
        // A null printer and a refused connection both end in the same failure message; only a
        // successful connect changes the status text.
        if (printer != null && printer.connect(device)) {
            statusText.setText(getString(R.string.printer_connected_to, device));
        } else {
            showMessage(R.string.printer_connect_failed);
        }
    }

    private void print() {
        // The checks run in order: a connected printer first, then something to print. The label
        // text is sent only when both hold.
        if (printer == null || !printer.isConnected()) {
            showMessage(R.string.printer_select_device);
            return;
        }
        if (printData == null) {
            showMessage(R.string.printer_nothing_to_print);
            return;
        }
        printer.printText(printData.getLabelText());
        showMessage(R.string.printer_label_printed);
    }

    @Override
    protected void onDestroy() {
        // The binding is released before super.onDestroy, while the activity can still unbind.
        // Android throws IllegalArgumentException for a connection it does not hold.
        try {
            unbindService(connection);
        } catch (IllegalArgumentException ignored) {
            // the service was never bound
        }
        super.onDestroy();
    }
}
