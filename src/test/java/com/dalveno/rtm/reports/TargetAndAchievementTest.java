/*
 * Drives the monthly target and achievement screens through the Summary menu, using the JSON store
 * held by the server object. Each test stores targets and orders for the current month, then opens
 * a screen and polls the rendered text with await before asserting. The report tests open the menu
 * entry on HomeActivity and build the report activity from the intent that entry started. The tab
 * tests stay on HomeActivity. The permission tests edit user 1's permission array in the store
 * before anything is opened.
 */
package com.dalveno.rtm.reports;

import com.dalveno.rtm.support.Screens;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.targetAndAchievement.TargetAndAchievementActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;

public class TargetAndAchievementTest extends ReportTestBase {

    /**
     * Read once per test instance. month() and every order date come from it, so targets and
     * orders fall in the same month the report opens on.
     */
    private final LocalDate today = LocalDate.now();

    /** Only the test's own month's records count, whatever month it runs in. */
    @Before
    public void clearSeededMonth() {
        // Runs before each test, so these five lists are empty when the test's own store() calls
        // add records, and the expected sums hold in any month.
        server.store.list("secondaryOrders").clear();
        server.store.list("marketTargets").clear();
        server.store.list("productTargets").clear();
        server.store.list("miscTargets").clear();
        server.store.list("orderDeliveryLines").clear();
    }

    private String month() {
        // Gives a JSON fragment that is spliced into the target records. getMonthValue counts from
        // 1, so a run in March writes month:3.
        return "year:" + today.getYear() + ",month:" + today.getMonthValue();
    }

    private TargetAndAchievementActivity openReport() {
        // The menu path runs on the home screen, but the report is a separate activity. Its intent
        // is taken from the shadow and built with setup(), which takes it through create, start
        // and resume.
        HomeActivity home = open("Summary", "Target and Achievement", "Monthly Target and Achievement");
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(TargetAndAchievementActivity.class, started).setup().get();
    }

    /** Sales, product-wise and brand targets of the user's markets, each with what this month's orders achieved. */
    @Test
    public void showsTheMonthsTargetsWithTheirAchievement() {
        // Targets for markets 3, 4 and 5. The assertions below expect market 5's row to be left
        // out of the report.
        store("marketTargets", "{marketId:3," + month() + ",targetAmount:4000}");
        store("marketTargets", "{marketId:4," + month() + ",targetAmount:1000}");
        store("marketTargets", "{marketId:5," + month() + ",targetAmount:9999}");
        store("productTargets", "{marketId:3," + month() + ",productId:11,productName:'Mango Juice 250ml',targetQuantity:50}");
        store("miscTargets", "{marketId:3," + month() + ",miscellaneousType:'PRODUCT_BRAND',brand:'Crispy',targetQuantity:20}");
        // The returned id ties both delivery lines to this order. Its 3,000 is expected as market
        // 3's achieved amount although the order is on market 6, and the 250 order on market 8 is
        // expected under market 4: 3,000 / 4,000 = 0.75 and 250 / 1,000 = 0.25.
        long order = store("secondaryOrders", "{orderDate:'" + today + "',marketId:6,totalAmount:3000,orderType:'ORDER'}");
        store("secondaryOrders", "{orderDate:'" + today + "',marketId:8,totalAmount:250,orderType:'ORDER'}");
        // Line quantities drive the product and brand rows. Forty ordered of product 11 against a
        // target of 50 gives 0.80. Five of product 12, whose brand carries the brand target of 20,
        // gives 5 / 20 = 0.25. This first line has a different brand, so it adds nothing to that
        // brand.
        store("orderDeliveryLines", "{orderId:" + order + ",userName:'Rahim Uddin',productId:11,sku:'Mango Juice 250ml',brand:'Fresh Fruit',orderedQuantity:40,deliveredQuantity:0}");
        store("orderDeliveryLines", "{orderId:" + order + ",userName:'Rahim Uddin',productId:12,sku:'Potato Chips 50g',brand:'Crispy',orderedQuantity:5,deliveredQuantity:0}");

        TargetAndAchievementActivity activity = openReport();
        // Waiting for market 4's row means both sales rows are drawn before the text is read and
        // checked.
        await(() -> screen(activity).contains("Dhaka South Area - M4"));
        String shown = screen(activity);
        // A sales row shows zero quantities because the sales targets carry only an amount.
        assertTrue(shown, shown.contains("Sales|Dhaka North Area - M3|Target amount|4,000.00|Achieved amount|3,000.00|Target quantity|0.00|Achieved quantity|0.00"));
        assertTrue(shown, shown.contains("Achieved / target|0.75"));
        assertTrue(shown, shown.contains("Achieved / target|0.25"));
        assertFalse(shown, shown.contains("Chattogram City Area"));
        // The product and brand sections are awaited one by one before each is checked.
        await(() -> screen(activity).contains("Mango Juice 250ml"));
        assertTrue(screen(activity), screen(activity).contains("Product|Dhaka North Area - M3|Mango Juice 250ml|Target amount|0.00|Achieved amount|0.00|Target quantity|50.00|Achieved quantity|40.00|Achieved / target|0.80"));
        await(() -> screen(activity).contains("Brand|Dhaka North Area - M3|Crispy"));
        assertTrue(screen(activity).contains("Target quantity|20.00|Achieved quantity|5.00|Achieved / target|0.25"));
    }

    /** Choosing another month through the date item asks again; a month without targets shows the empty notes. */
    @Test
    public void anotherMonthWithoutTargetsShowsNoData() {
        store("marketTargets", "{marketId:3," + month() + ",targetAmount:4000}");
        TargetAndAchievementActivity activity = openReport();
        await(() -> screen(activity).contains("Dhaka North Area - M3"));
        // Menu item 0 is the date item. It opens a DatePickerDialog, which is then read back as
        // the latest dialog.
        shadowOf(activity).clickMenuItem(0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.JANUARY is 0, the month index DatePickerDialog takes. A year back keeps the
        // chosen month apart from the one stored above.
        picker.updateDate(today.getYear() - 1, Calendar.JANUARY, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The old row going away shows that the other month's answer has been drawn. Only then are
        // the date label and the empty sales note checked.
        await(() -> !screen(activity).contains("Dhaka North Area - M3"));
        assertTrue(screen(activity).contains("15 Jan " + (today.getYear() - 1)));
        assertTrue(screen(activity).contains("Sales target|No target for this month."));
    }

    /** The market targets tabs: the user's level (Area) lists its markets' targets and orders; the filter picks another month. */
    @Test
    public void marketTargetTabsShowTheLevelsTargetsAndFollowTheFilter() {
        store("marketTargets", "{marketId:3," + month() + ",targetAmount:4000}");
        store("marketTargets", "{marketId:5," + month() + ",targetAmount:800}");
        // This 900 order on market 7 is expected as achieved under market 3's area. Market 5's
        // area shows 0.00 because no order falls under it.
        store("secondaryOrders", "{orderDate:'" + today + "',marketId:7,totalAmount:900,orderType:'ORDER',active:true}");
        HomeActivity home = open("Summary", "Target and Achievement", "Market Targets");
        Screens.tap(home.getWindow().getDecorView(), "Area");
        await(() -> screen(home).contains("Dhaka North Area|Target: 4,000.00|Achieved: 900.00"));
        assertTrue(screen(home).contains("Chattogram City Area|Target: 800.00|Achieved: 0.00"));

        // The filter action opens a date picker, so the test waits until it is the latest dialog
        // before using it.
        shadowOf(home).clickMenuItem(com.dalveno.rtm.R.id.action_filter);
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(today.getYear() - 1, Calendar.MARCH, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking a month of the previous year must drop the current month's target row.
        await(() -> !screen(home).contains("Dhaka North Area|Target: 4,000.00"));
    }

    /** Targets by market: all markets of each depth (no market level), for this month. */
    @Test
    public void targetsByMarketShowEachDepthsMarkets() {
        // Market 1's 7,000 target is expected on the first tab with nothing achieved. Market 9's
        // own 120 order counts toward its 300 target on the Territory tab.
        store("marketTargets", "{marketId:1," + month() + ",targetAmount:7000}");
        store("marketTargets", "{marketId:9," + month() + ",targetAmount:300}");
        store("secondaryOrders", "{orderDate:'" + today + "',marketId:9,totalAmount:120,orderType:'ORDER',active:true}");
        HomeActivity home = open("Summary", "Target and Achievement", "Targets by Market");
        await(() -> screen(home).contains("Dhaka Region|Target: 7,000.00|Achieved: 0.00"));
        Screens.tap(home.getWindow().getDecorView(), "Territory");
        await(() -> screen(home).contains("Agrabad Territory|Target: 300.00|Achieved: 120.00"));
    }

    /** Without any target report permission the menu offers nothing. */
    @Test
    public void theMenuFollowsThePermissions() {
        // JsonArray.remove drops the first element equal to the given primitive. These three lines
        // take the target report permissions off user 1 before the menu loads.
        server.store.find("users", 1).getAsJsonArray("permissions").remove(new com.google.gson.JsonPrimitive("REPORT_OF_SALES_TARGET_ACHIEVEMENT"));
        server.store.find("users", 1).getAsJsonArray("permissions").remove(new com.google.gson.JsonPrimitive("REPORT_OF_PRODUCT_WISE_SALES_TARGET_ACHIEVEMENT"));
        server.store.find("users", 1).getAsJsonArray("permissions").remove(new com.google.gson.JsonPrimitive("REPORT_OF_MISC_SALES_TARGET_ACHIEVEMENT"));
        HomeActivity home = open("Summary", "Target and Achievement");
        // Waiting for the option destination makes sure the option list is on screen, so the
        // absence check below cannot pass just because nothing has loaded yet.
        await(() -> ((androidx.navigation.fragment.NavHostFragment) home.getSupportFragmentManager().findFragmentById(com.dalveno.rtm.R.id.nav_host_fragment))
                .getNavController().getCurrentDestination().getId() == com.dalveno.rtm.R.id.dest_target_and_achievement_option);
        assertFalse(screen(home).contains("Monthly Target and Achievement"));
    }

    /** Without the product-wise and miscellaneous permissions only the sales section shows. */
    @Test
    public void sectionsFollowThePermissions() {
        // The sales permission is left in place, so the sales section should still be requested
        // and shown.
        com.google.gson.JsonArray permissions = server.store.find("users", 1).getAsJsonArray("permissions");
        permissions.remove(new com.google.gson.JsonPrimitive("REPORT_OF_PRODUCT_WISE_SALES_TARGET_ACHIEVEMENT"));
        permissions.remove(new com.google.gson.JsonPrimitive("REPORT_OF_MISC_SALES_TARGET_ACHIEVEMENT"));
        Activity activity = openReport();
        // The request log holds one string per call. Once the sales POST appears the report has
        // loaded its sections, and the product POST must not be among them.
        await(() -> server.getRequestLog().contains("POST target-achievement/sales"));
        assertTrue(screen(activity).contains("Sales target"));
        assertFalse(screen(activity).contains("Product-wise target"));
        assertFalse(screen(activity).contains("Miscellaneous target"));
        assertFalse(server.getRequestLog().contains("POST target-achievement/product"));
    }
}
