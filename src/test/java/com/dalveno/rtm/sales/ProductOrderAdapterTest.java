/*
 * Binds a ProductOrderAdapter to a three-column grid in the host activity and drives it as a user
 * would. Tapping a tile opens a quantity dialog; the confirmed quantity becomes an order line,
 * reported to the change listener as the full line list and written into the shared amounts map by
 * product id. A campaign product's tap goes to the selection listener instead. enterQuantity
 * reaches the dialog's text field through findEditText, a depth-first walk of the dialog's view
 * tree.
 */
package com.dalveno.rtm.sales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.PresenterTestBase;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.order.ProductOrderAdapter;
import helper.UserUtils;
import u1.ProductItem;

public class ProductOrderAdapterTest extends PresenterTestBase {

    @Test
    public void oneTilePerProductAndAnEnteredQuantityBecomesAnOrderLine() {
        // Robolectric does not create the manifest's providers; Picasso reads its context from its own
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Waits until a user is readable before the adapter is built.
        await(() -> UserUtils.getUser(context) != null);
        List<List<OrderDetailsBaseDTO>> changes = new ArrayList<>();
        List<Long> picked = new ArrayList<>();
        ProductOrderAdapter adapter = new ProductOrderAdapter(host, changes::add, picked::add,
                false, true, false, false, false, false, false, true);
        // The adapter writes into this map, so the test reads it after each entry.
        HashMap<Long, Double> amounts = new HashMap<>();
        adapter.setAmounts(amounts);
        // Wrapped in an ArrayList so the adapter gets a mutable list; List.of alone is immutable.
        adapter.setProducts(new ArrayList<>(List.of(item(11L, "Mango Juice 250ml", 25.0, 1.0, null),
                item(12L, "Potato Chips 50g", 10.0, 0.0, null), item(13L, "Bath Soap 100g", 40.0, 0.0, "Buy 3 get 1"))));
        RecyclerView grid = new RecyclerView(host);
        grid.setLayoutManager(new GridLayoutManager(host, 3));
        grid.setAdapter(adapter);
        host.addContentView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Idling the main looper lets the grid lay out and bind its tiles before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Mango Juice 250ml", "25.0"), texts(grid.getChildAt(0)));
        assertEquals(List.of("Potato Chips 50g", "10.0"), texts(grid.getChildAt(1)));
        // Only the campaign product carries the "Offer" label, and each tile shows the full price,
        // not the 90% distributor price.
        assertEquals(List.of("Bath Soap 100g", "40.0", "Offer"), texts(grid.getChildAt(2)));

        // 3 x (25 - 1 discount)
        enterQuantity(grid.getChildAt(0), "3");
        // The change listener gets the whole line list each time; here it holds one line.
        assertEquals(1, changes.get(changes.size() - 1).size());
        assertEquals(Map.of(11L, 72.0), amounts);
        // The tile now shows the entered quantity as a third text.
        assertEquals(List.of("Mango Juice 250ml", "25.0", "3"), texts(grid.getChildAt(0)));

        // a campaign product is reported to the selection listener instead
        grid.getChildAt(2).findViewById(R.id.product_container).performClick();
        // Only the campaign product's id is reported.
        assertEquals(List.of(13L), picked);

        // what is not a number counts as 0 and drops the line
        enterQuantity(grid.getChildAt(0), "abc");
        // An empty list is reported, so the earlier line is gone, not just set to zero.
        assertEquals(0, changes.get(changes.size() - 1).size());
        assertEquals(Map.of(), amounts);

        // Filtering runs asynchronously, so the looper is idled before counting; only the soap
        // product matches, which shows the match ignores case.
        adapter.getFilter().filter("soap");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getItemCount());
    }

    private static void enterQuantity(View tile, String text) {
        tile.performClick();
        // The dialog taken is the one the tile tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        // The positive button applies the text; idling the looper lets the listeners run before
        // the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEditText(View view) {
        // Returns the first EditText found in depth-first order, or null if the tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ProductItem item(Long id, String name, double price, double discount, String campaign) {
        ProductItem item = new ProductItem();
        item.setId(id);
        item.setName(name);
        item.setPrice(price);
        // The distributor price is 90% of the price, for example 22.5 for 25.0.
        item.setDistributorPrice(price * 0.9);
        item.setDiscount(discount);
        item.setCampaignInfo(campaign);
        return item;
    }
}
