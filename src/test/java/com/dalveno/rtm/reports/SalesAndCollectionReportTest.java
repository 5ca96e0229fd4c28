package com.dalveno.rtm.reports;

import static org.junit.Assert.assertTrue;

import com.dalveno.generic.ui.HomeActivity;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;

import sales.SalesSharedViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SalesAndCollectionReportTest extends ReportTestBase {

    /** The user's areas (market level 2), each with the day's orders (seeded: 2,500.00 in Dhaka North) and collections of its territories. */
    @Test
    public void showsTodaysSalesAndCollectionPerArea() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        store("secondaryOrders", "{orderDate:'" + today + "',marketId:6,totalAmount:1200,orderType:'ORDER'}");
        store("secondaryOrders", "{orderDate:'" + today + "',marketId:7,totalAmount:300,orderType:'ORDER'}");
        store("secondaryOrders", "{orderDate:'" + today + "',marketId:8,totalAmount:999,orderType:'RETURN_ORDER'}");
        store("collections", "{date:'" + today + "',marketId:8,amount:450}");

        HomeActivity activity = open("Summary", "Sales and Collection");
        await(() -> screen(activity).contains("Dhaka North Area"));
        String shown = screen(activity);
        assertTrue(shown, shown.contains("Dhaka North Area|Sales: 4,000.00|Collection: 0.00"));
        // a return order is no sale
        assertTrue(shown, shown.contains("Dhaka South Area|Sales: 0.00|Collection: 450.00"));
        assertTrue(shown, shown.contains("Chattogram City Area|Sales: 0.00|Collection: 0.00"));
        assertTrue(!shown.contains("Mirpur Territory"));
    }

    /** Another screen asks for a reload through the shared flag: the rows are fetched again and the flag cleared. */
    @Test
    public void reloadsWhenTheSharedFlagIsSet() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        HomeActivity activity = open("Summary", "Sales and Collection");
        await(() -> screen(activity).contains("Dhaka North Area|Sales: 2,500.00"));
        store("secondaryOrders", "{orderDate:'" + today + "',marketId:9,totalAmount:640,orderType:'ORDER'}");
        store("collections", "{date:'" + today + "',marketId:9,amount:90}");
        SalesSharedViewModel shared = new ViewModelProvider(activity).get(SalesSharedViewModel.class);
        shared.setLoading(true);
        await(() -> screen(activity).contains("Chattogram City Area|Sales: 640.00|Collection: 90.00"));
        assertTrue(!shared.getLoading().getValue());
    }

    /** A role without a market level sends no level: the top-level markets are shown. */
    @Test
    public void withoutAMarketLevelShowsTheRegions() {
        server.store.find("users", 1).getAsJsonObject("userRole").remove("marketLevel");
        HomeActivity activity = open("Summary", "Sales and Collection");
        await(() -> screen(activity).contains("Dhaka Region"));
        assertTrue(screen(activity).contains("Chattogram Region|Sales: 0.00"));
        assertTrue(!screen(activity).contains("Dhaka North Area"));
    }
}
