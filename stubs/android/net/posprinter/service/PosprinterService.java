/*
 * Stand-in for the posprinter SDK's printer service (the Bluetooth label printer is a device that
 * can't be had here): a bound service whose binder is the printer stand-in printer.PrinterService.
 */
package net.posprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import printer.PrinterService;

public class PosprinterService extends Service {

    private final PrinterService binder = new PrinterService();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
