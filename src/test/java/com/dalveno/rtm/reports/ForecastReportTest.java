/*
 * Checks the forecast report, one row per area with the month's target, the orders summed so far
 * and a forecast that scales them by days in the month over the day of the month. The @Before hook
 * empties the seeded orders and targets, so each sum depends only on records the test stores with
 * today's date. The second test changes the self targets through the activity's
 * ForecastSharedViewModel and waits for the refetched rows.
 */
package com.dalveno.rtm.reports;

import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.DailySelfMarketTargetRequestDTO;
import com.dalveno.generic.ui.HomeActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

import utils.AmountFormatter;
import w7.ForecastSharedViewModel;

public class ForecastReportTest extends ReportTestBase {

    /**
     * The same value dates the stored records and gives the pace, so both refer to one day.
     */
    private final LocalDate today = LocalDate.now();

    /** Only the test's own orders and targets count, whatever month it runs in. */
    @org.junit.Before
    public void clearSeededMonth() {
        server.store.list("secondaryOrders").clear();
        server.store.list("marketTargets").clear();
    }

    private void order(long marketId, double amount) {
        // LocalDate's toString gives yyyy-MM-dd, written into the JSON as the order date.
        store("secondaryOrders", "{orderDate:'" + today + "',marketId:" + marketId + ",totalAmount:" + amount + ",orderType:'ORDER'}");
    }

    /** This month's target and orders of each of the user's areas, and the month-end forecast at the pace so far. */
    @Test
    public void showsTheMonthsForecastPerArea() {
        store("marketTargets", "{marketId:3,year:" + today.getYear() + ",month:" + today.getMonthValue() + ",targetAmount:9000}");
        store("marketTargets", "{marketId:4,year:" + today.getYear() + ",month:" + today.getMonthValue() + ",targetAmount:4000}");
        // Markets 6 and 7 add up under the first area (1,000 + 500 = 1,500); market 8 gives the
        // second area's 200.
        order(6, 1000);
        order(7, 500);
        order(8, 200);
        HomeActivity activity = open("Summary", "Forecast");
        // Example: in a 30-day month on day 10 the pace is 3.0, so 1,500 achieved forecasts 4,500.
        double pace = (double) today.lengthOfMonth() / today.getDayOfMonth();
        // The expected forecast goes through AmountFormatter so its rounding and grouping match
        // the screen.
        await(() -> screen(activity).contains("Dhaka North Area|Target: 9,000.00|Achieved: 1,500.00|Forecast: " + AmountFormatter.format(1500 * pace)));
        assertTrue(screen(activity).contains("Dhaka South Area|Target: 4,000.00|Achieved: 200.00|Forecast: " + AmountFormatter.format(200 * pace)));
    }

    /** A change of the shared self targets fetches the forecasts again. */
    @Test
    public void reloadsWhenTheSelfTargetsChange() {
        HomeActivity activity = open("Summary", "Forecast");
        await(() -> screen(activity).contains("Chattogram City Area"));
        // The order is stored after the first load, so only a refetch can show it.
        order(9, 300);
        new ViewModelProvider(activity).get(ForecastSharedViewModel.class).setSelfTargets(List.of(new DailySelfMarketTargetRequestDTO(5L, 100.0)));
        // The target shows 0.00 because the hook cleared every target.
        await(() -> screen(activity).contains("Chattogram City Area|Target: 0.00|Achieved: 300.00"));
    }
}
