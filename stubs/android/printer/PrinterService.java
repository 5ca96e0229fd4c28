/*
 * Stand-in for the Bluetooth label printer (a device that can't be had here): the binder that
 * PosprinterService hands out. It offers two paired printers, connects to one by name and keeps
 * every label "printed" in memory (printedLabels), as the printer would put it on paper.
 */
package printer;

import android.os.Binder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PrinterService extends Binder {

    private static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<>());
    private String connectedDevice;

    /** The printers paired with the device. */
    public List<String> getPairedDevices() {
        return Arrays.asList("LP-58 Label Printer", "XP-365B Label Printer");
    }

    public boolean connect(String device) {
        if (!getPairedDevices().contains(device)) return false;
        connectedDevice = device;
        return true;
    }

    public boolean isConnected() {
        return connectedDevice != null;
    }

    public String getConnectedDevice() {
        return connectedDevice;
    }

    public void disconnect() {
        connectedDevice = null;
    }

    /** Prints a label; the printer must be connected. */
    public void printText(String text) {
        if (connectedDevice == null) throw new IllegalStateException("No printer connected");
        PRINTED.add(text);
    }

    /** What was printed, oldest first. */
    public static List<String> printedLabels() {
        return new ArrayList<>(PRINTED);
    }
}
