package com.dalveno.rtm.reports;

import com.dalveno.rtm.support.Screens;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalveno.generic.ui.HomeActivity;

import org.junit.Test;

public class OrderVsDeliveryReportTest extends ReportTestBase {

    /** The USER tab sums each user's order lines; the SKU and BRAND tabs group the same lines by product and brand. */
    @Test
    public void showsOrderedAgainstDeliveredPerUserSkuAndBrand() {
        store("orderDeliveryLines", "{userName:'Rahim Uddin',sku:'Bath Soap 100g',brand:'Pure Skin',orderedQuantity:6,deliveredQuantity:6}");
        HomeActivity activity = open("Summary", "Order vs Delivery");
        await(() -> screen(activity).contains("Rahim Uddin|Ordered: 40|Delivered: 36"));
        assertTrue(screen(activity).contains("Karim Ahmed|Ordered: 42|Delivered: 6"));

        Screens.tap(activity.getWindow().getDecorView(), "SKU");
        await(() -> screen(activity).contains("Mango Juice 250ml|Ordered: 36|Delivered: 26"));
        assertTrue(screen(activity).contains("Bath Soap 100g|Ordered: 36|Delivered: 6"));

        Screens.tap(activity.getWindow().getDecorView(), "BRAND");
        await(() -> screen(activity).contains("Fresh Fruit|Ordered: 36|Delivered: 26"));
        assertTrue(screen(activity).contains("Crispy|Ordered: 10|Delivered: 10"));
    }

    /** A restricted user gets no USER tab: the first page is the SKU tab. */
    @Test
    public void aRestrictedUserHasNoUserTab() {
        server.store.find("users", 1).addProperty("restricted", true);
        HomeActivity activity = open("Summary", "Order vs Delivery");
        await(() -> screen(activity).contains("Mango Juice 250ml|Ordered: 36|Delivered: 26"));
        assertFalse(screen(activity).contains("USER"));
        assertTrue(screen(activity).contains("BRAND"));
    }
}
