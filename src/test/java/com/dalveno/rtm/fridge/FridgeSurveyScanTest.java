/*
 * Checks the fridge survey scanner screen, opened from the dashboard, as it turns barcode reads
 * into confirmed serials. Setup signs in and fetches products into the local database, because
 * each read is matched to a local product by its code. Reads are fed to the screen directly. A
 * good read shows the product with Add and Discard, while an unmatched code or a read with an
 * empty batch offers only Scan again. Done finishes the screen with a result that maps product ids
 * to their confirmed serials and each serial to its details.
 */
package com.dalveno.rtm.fridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ProductSearchDTO;
import com.dalveno.generic.dto.microservice.FridgeStockSurveyRequestDto.StockSurveyProduct;
import com.dalveno.generic.ui.fridge.FridgeSurveyBarcodeScannerActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import auth.TokenHelper;
import database.ProductManager;
import p1.ScannedSerialsResult;
import v4.ProductListManager;

/** Scanning fridge survey barcodes, from the dashboard's Fridge Survey Scan entry; the scanner's reads are handed to the screen. */
public class FridgeSurveyScanTest extends ServerTestBase {

    @Before
    public void signInAndFetchProducts() {
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
        // the products as a product screen fetches them into the local store
        new ProductListManager(context, result -> { }).getProducts(new ProductSearchDTO());
        await(() -> ProductManager.getInstance(((DalveNoApplication) context).getDatabase()).getProduct(14L) != null);
    }

    private static void scan(FridgeSurveyBarcodeScannerActivity screen, String text) {
        // This calls the screen's scan callback with a QR read, so no camera is involved.
        screen.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmsOrDiscardsEachScanAndReturnsTheConfirmedOnes() {
        FridgeSurveyBarcodeScannerActivity screen = Screens.openFromDashboard("Fridge Survey Scan", FridgeSurveyBarcodeScannerActivity.class);
        View actions = screen.findViewById(R.id.ll_serial_add_or_discard);

        // The read's first field is the product code and the second is the serial. The fourth
        // comes back as the expiry and the last as the batch.
        scan(screen, "BEV-001|S-1|250ml|2027-01-31|2026-11-01|B7");
        assertEquals(View.VISIBLE, actions.getVisibility());
        assertEquals("Mango Juice 250ml", text(screen, R.id.tvProductName));
        assertEquals("Code: BEV-001", text(screen, R.id.tvProductCode));
        assertEquals("Amount: 24.50", text(screen, R.id.tvTradePrice));
        // Add confirms the serial, toasts the product name and hides the buttons until the next
        // read.
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals("Mango Juice 250ml Scanned", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, actions.getVisibility());

        scan(screen, "BEV-002|S-2|500ml|2027-02-28|2026-11-02|B8");
        assertEquals("Lemon Soda 500ml", text(screen, R.id.tvProductName));
        // Discard drops S-2, so it is absent from the result.
        screen.findViewById(R.id.btn_discard).performClick();
        assertEquals(View.GONE, actions.getVisibility());

        // a code no local product has, and a barcode missing its batch: only Scan again is offered
        scan(screen, "XYZ-999|S-3|1l|2027-01-31|2026-11-01|B9");
        assertEquals(View.GONE, actions.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnScanAgain).getVisibility());
        // The empty last field means there is no batch, so this read is not offered for adding.
        scan(screen, "BEV-001|S-4|250ml|2027-01-31|2026-11-01|");
        assertEquals(View.GONE, actions.getVisibility());
        screen.findViewById(R.id.btnScanAgain).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.btnScanAgain).getVisibility());

        scan(screen, "BEV-001|S-5|250ml|2027-03-31|2026-12-01|B7");
        screen.findViewById(R.id.btn_add).performClick();

        // Done is the options menu item with id 0, and selecting it finishes the screen with
        // RESULT_OK.
        MenuItem done = Screens.optionsMenu(screen).findItem(0);
        assertEquals("Done", done.getTitle().toString());
        screen.onOptionsItemSelected(done);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ScannedSerialsResult result = (ScannedSerialsResult) shadowOf(screen).getResultIntent().getSerializableExtra("DETAILS_KEY");
        Map<Long, Set<String>> serials = result.getProductSerials();
        // Only product 11, the one code BEV-001 matched, has serials. S-2 was discarded, and S-3
        // and S-4 were never offered.
        assertEquals(Set.of(11L), serials.keySet());
        assertEquals(new TreeSet<>(Set.of("S-1", "S-5")), new TreeSet<>(serials.get(11L)));
        // S-5 keeps the expiry and batch from its own read, not S-1's, although both belong to the
        // same product.
        StockSurveyProduct s5 = result.getSerialProducts().get("S-5");
        assertEquals(Set.of("S-1", "S-5"), result.getSerialProducts().keySet());
        assertEquals("Mango Juice 250ml", s5.getProductName());
        assertEquals("2027-03-31", s5.getExpDate());
        assertEquals("B7", s5.getBatch());
    }
}
