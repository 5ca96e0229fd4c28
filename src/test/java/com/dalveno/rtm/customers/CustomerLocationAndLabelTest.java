/*
 * Checks two actions of the customer details screen: showing the stored coordinates on a map, and
 * making a QR label that is printed through the label printer connect screen. The details screens
 * are built from a CustomerDTO made in details() rather than loaded, so every expected name, code
 * and coordinate comes from there. The QR images are real bitmaps, decoded back to text with
 * ZXing. The printing part registers the binder of PosprinterService before the connect screen
 * starts. It then walks that screen from the refusal without a printer to a connected print.
 */
package com.dalveno.rtm.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.labelPrinter.LabelPrinterConnectActivity;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.customer.ViewCustomerLocationActivity;
import com.dalveno.generic.ui.map.MapFragment;
import com.dalveno.rtm.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import printer.PrinterService;

/**
 * NATIVE graphics gives Bitmaps real pixels, which decode() needs in order to read the QR codes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerLocationAndLabelTest extends CustomerTestBase {

    /**
     * Id 1 gets Karim Store's values; any other id gets Bismillah Traders' values, including its
     * coordinates.
     */
    private CustomerDetailsActivity details(long id) {
        CustomerDTO customer = new CustomerDTO();
        customer.setId(id);
        customer.setCustomerName(id == 1 ? "Karim Store" : "Bismillah Traders");
        customer.setCustomerCode(id == 1 ? "C-1001" : "C-1002");
        customer.setMobile(id == 1 ? "01710000001" : "01710000002");
        customer.setLatitude(id == 1 ? 23.8041 : 23.7511);
        customer.setLongitude(id == 1 ? 90.3638 : 90.3934);
        return Robolectric.buildActivity(CustomerDetailsActivity.class,
                new Intent(context, CustomerDetailsActivity.class).putExtra("CUSTOMER_DETAILS_KEY", customer)).setup().get();
    }

    /**
     * Copies the view's bitmap into ARGB pixels, wraps them as a luminance source, binarizes them
     * and decodes a QR code to its text. It throws if the drawable is not a BitmapDrawable or if
     * ZXing finds no code.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void mapMarksTheStoredLocation() {
        CustomerDetailsActivity details = details(2);
        // The location button starts the map screen with this customer; its intent is reused to
        // build that screen.
        details.findViewById(R.id.btn_view_location).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        ViewCustomerLocationActivity screen = Robolectric.buildActivity(ViewCustomerLocationActivity.class, opened).setup().get();
        MapFragment map = (MapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The marker must sit at customer 2's coordinates, to within 1e-9 degrees.
        assertEquals(23.7511, map.getMarkerOptions().getPosition().latitude, 1e-9);
        assertEquals(90.3934, map.getMarkerOptions().getPosition().longitude, 1e-9);

        // opened without a customer there is nothing to mark
        ViewCustomerLocationActivity empty = Robolectric.buildActivity(ViewCustomerLocationActivity.class,
                new Intent(context, ViewCustomerLocationActivity.class)).setup().get();
        // With no customer extra the map fragment has no marker options at all.
        assertNull(((MapFragment) empty.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getMarkerOptions());
    }

    @Test
    public void qrLabelShowsTheCustomerAndPrintsOnTheLabelPrinter() throws Exception {
        CustomerDetailsActivity details = details(1);
        details.findViewById(R.id.btn_qr_label).performClick();
        // The QR label opens inside HomeActivity; the navigation host's primary fragment is the
        // label screen, used below for its menu.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        Fragment fragment = ((NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals("Karim Store", ((TextView) home.findViewById(R.id.et_customer_name)).getText().toString());
        assertEquals("ID: C-1001", ((TextView) home.findViewById(R.id.et_id)).getText().toString());
        assertEquals("01710000001", ((TextView) home.findViewById(R.id.et_mobile)).getText().toString());
        // The left code encodes a path built from the customer code, here /visit/C-1001.
        assertEquals("/visit/C-1001", decode(home.findViewById(R.id.qr_icon_left)));
        assertEquals(home.getString(R.string.qr_raylife_url), decode(home.findViewById(R.id.qr_icon_right)));

        // The fragment fills a fresh MenuBuilder, so its PDF item can be invoked directly.
        Menu menu = new MenuBuilder(home);
        fragment.onCreateOptionsMenu(menu, home.getMenuInflater());
        fragment.onOptionsItemSelected(menu.findItem(R.id.action_pdf));
        // The print action starts the label printer connect screen.
        Intent print = shadowOf(home).getNextStartedActivity();
        assertEquals(LabelPrinterConnectActivity.class.getName(), print.getComponent().getClassName());

        // the Bluetooth printer: its service hands out the printer stand-in
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, PosprinterService.class), new PosprinterService().onBind(null));
        // Binding to PosprinterService is answered with the binder registered just above, which
        // must be in place before setup binds.
        LabelPrinterConnectActivity printer = Robolectric.buildActivity(LabelPrinterConnectActivity.class, print).setup().get();
        // Drains the main looper so the service connection and the device list posted there are
        // delivered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Printing before a device is chosen gives a toast. The label count is taken only after
        // this, so the refusal cannot pass for a print.
        printer.findViewById(R.id.btn_print).performClick();
        assertEquals("Connect a printer first", ShadowToast.getTextOfLatestToast());
        int before = PrinterService.printedLabels().size();

        android.widget.ListView devices = printer.findViewById(R.id.list_view);
        // Two devices are listed; clicking the first connects to it.
        assertEquals(2, devices.getAdapter().getCount());
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertTrue(texts(printer.findViewById(android.R.id.content)).contains("Connected to LP-58 Label Printer"));
        printer.findViewById(R.id.btn_print).performClick();
        List<String> printed = PrinterService.printedLabels();
        // Exactly one new label is printed; its text starts with the name, the ID line and the
        // mobile, each separated by a newline.
        assertEquals(before + 1, printed.size());
        assertTrue(printed.get(printed.size() - 1).startsWith("Karim Store\nID: C-1001\n01710000001"));
        assertEquals("The label was sent to the printer", ShadowToast.getTextOfLatestToast());
    }
}
