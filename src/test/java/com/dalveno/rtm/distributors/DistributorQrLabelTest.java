/*
 * Follows a distributor's QR label from the details screen to the printer. openLabel starts the
 * details activity with a DTO parsed from JSON and clicks its QR label button. It then starts the
 * HomeActivity that click fired and waits until the navigation host's primary fragment is the QR
 * preview fragment, which it returns. The first test checks the label's texts and QR images and
 * selects the PDF menu item to reach the printer-connect screen with PrintData. It then binds
 * PosprinterService's component to a PrinterService instance and checks the printed text. The
 * second test shows that a distributor with no code gets a toast and no QR image.
 */
package com.dalveno.rtm.distributors;

import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.labelPrinter.LabelPrinterConnectActivity;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.distributor.DistributorDetailsActivity;
import com.dalveno.generic.ui.distributor.DistributorDetailsQrCodePdfPreviewFragment;
import com.dalveno.rtm.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import net.posprinter.service.PosprinterService;
import printer.PrinterService;
import printing.PrintData;

public class DistributorQrLabelTest extends SignedInTestBase {

    /** The label screen as the details screen's QR label button opens it, for the distributor in JSON. */
    private Fragment openLabel(String distributorJson) {
        DistributorDTO distributor = new Gson().fromJson(distributorJson, DistributorDTO.class);
        DistributorDetailsActivity details = Screens.start(DistributorDetailsActivity.class,
                new Intent(context, DistributorDetailsActivity.class).putExtra("DISTRIBUTOR_DETAILS_KEY", distributor));
        details.findViewById(R.id.btn_qr_label).performClick();
        HomeActivity home = Screens.start(HomeActivity.class, shadowOf(details).getNextStartedActivity());
        // The label is a fragment in the navigation host, reached through the host's child
        // fragment manager.
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Navigation to the preview completes after the activity starts, so the fragment is
        // awaited rather than read at once.
        await(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof DistributorDetailsQrCodePdfPreviewFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void showsTheLabelWithItsQrCodesAndPrintsIt() {
        Fragment label = openLabel("{\"id\":1,\"name\":\"Rahman Distribution\",\"code\":\"D-001\",\"mobile\":\"01711000001\"}");
        List<String> texts = texts(label.requireView());
        // The fragment's view holds exactly these four texts, in this order.
        assertEquals(List.of("Rahman Distribution", "ID: D-001", "01711000001", "company.example"), texts);
        // A BitmapDrawable in each ImageView shows that both QR codes were generated.
        assertTrue(((ImageView) label.requireView().findViewById(R.id.iv_visit_qr_code)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) label.requireView().findViewById(R.id.iv_website_qr_code)).getDrawable() instanceof BitmapDrawable);

        // A MenuBuilder filled by the fragment's own onCreateOptionsMenu provides the action_pdf
        // item to select.
        Menu menu = new MenuBuilder(label.requireContext());
        label.onCreateOptionsMenu(menu, label.requireActivity().getMenuInflater());
        assertTrue(label.onOptionsItemSelected(menu.findItem(R.id.action_pdf)));
        Intent print = shadowOf(label.requireActivity()).getNextStartedActivity();
        assertEquals(LabelPrinterConnectActivity.class.getName(), print.getComponent().getClassName());
        PrintData data = (PrintData) print.getSerializableExtra("PRINT_DATA");
        assertTrue(data.isForDistributor());
        assertEquals("D-001", data.getDistributor().getCode());

        // the printer screen, bound to the printer stand-in, prints the distributor's label
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, PosprinterService.class), new PrinterService());
        LabelPrinterConnectActivity printer = Screens.start(LabelPrinterConnectActivity.class, print);
        // Name, ID label, mobile and the visit path, one per line; the same string must appear in
        // the preview and among the printed labels.
        String text = "Rahman Distribution\nID: D-001\n01711000001\n/visitForDistributor/D-001";
        assertEquals(text, ((TextView) printer.findViewById(R.id.tv_label_preview)).getText().toString());
        // The device list fills after start; the first entry is tapped before printing.
        await(() -> ((ListView) printer.findViewById(R.id.list_view)).getAdapter().getCount() > 0);
        Screens.tapRow(printer, R.id.list_view, 0);
        printer.findViewById(R.id.btn_print).performClick();
        assertTrue(PrinterService.printedLabels().contains(text));
    }

    @Test
    public void aDistributorWithoutACodeGetsNoQrCodes() {
        Fragment label = openLabel("{\"id\":5,\"name\":\"Faruk Store\",\"mobile\":\"01711000005\"}");
        // Without a code, the fragment shows a toast, still shows the name with "ID: -", and sets
        // no QR drawable.
        assertEquals("It has no code, so no QR code can be made", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(label.requireView()).containsAll(List.of("Faruk Store", "ID: -")));
        assertNull(((ImageView) label.requireView().findViewById(R.id.iv_visit_qr_code)).getDrawable());
    }
}
