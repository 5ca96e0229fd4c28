/*
 * Keeps one static, ordered registry that maps profile menu keys to MiddlewareMenuItem entries.
 * Each entry names a label string, an icon and a navigation destination, and some carry a Bundle
 * that the private builders below fill. toMenuItems walks the registry and keeps the entries whose
 * keys were asked for. toDashboardItems drops the report keys before that walk, while getMenuItems
 * keeps only the report keys from the signed-in user's menus, so for the same keys the two results
 * never overlap. The registry is filled once in the static initializer and only read afterwards.
 */
package helper;

import android.content.Context;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.MiddlewareMenuItem;

/**
 * The app's menu entries by the keys that the server lists in a user's profile. The dashboard
 * shows the user's entries in this order; the summary screen shows the report entries among them.
 */
public class MenuItemUtils {

    /**
     * A LinkedHashMap iterates in insertion order, which fixes the order of every list built here,
     * whatever order the keys arrive in. Putting a key a second time would replace its entry but
     * keep its first position.
     */
    private static final Map<String, MiddlewareMenuItem> ITEMS = new LinkedHashMap<>();

    /** Keys of the entries that the summary screen groups as reports. */
    private static final List<String> SUMMARY_KEYS = Arrays.asList(
            "SALES_AND_COLLECTION_REPORT", "ORDER_VS_DELIVERY_REPORT", "FORECAST_REPORT", "FOLLOW_UP", "PROJECT_DEMAND_REPORT", "TARGET_ACHIEVEMENT_REPORT");

    static {
        // SUMMARY is not one of SUMMARY_KEYS, so this entry stays among the dashboard's entries.
        ITEMS.put("SUMMARY", new MiddlewareMenuItem(R.string.menu_summary, R.drawable.ic_menu_summary, R.id.dest_summary));
        ITEMS.put("DISTRIBUTOR_LIST", new MiddlewareMenuItem(R.string.menu_distributors, R.drawable.ic_menu_distributors, R.id.dest_distributor_list));
        ITEMS.put("BANK_LIST", new MiddlewareMenuItem(R.string.menu_banks, R.drawable.ic_menu_banks, R.id.dest_bank_list));
        ITEMS.put("BANK_ACCOUNT_LIST", new MiddlewareMenuItem(R.string.menu_bank_accounts, R.drawable.ic_menu_bank_accounts, R.id.dest_bank_account_list));
        ITEMS.put("CAMPAIGN_LIST", new MiddlewareMenuItem(R.string.menu_campaigns, R.drawable.ic_menu_campaigns, R.id.dest_campaign_list));
        ITEMS.put("PRODUCT_LIST", new MiddlewareMenuItem(R.string.menu_products, R.drawable.ic_menu_product, R.id.dest_products));
        ITEMS.put("PRODUCT_CATALOGUE", new MiddlewareMenuItem(R.string.menu_product_catalogue, R.drawable.ic_menu_product_catalogue, R.id.dest_product_catalogue));
        // The report entries are spread through the registry. Their relative order (sales and
        // collection, order vs delivery, forecast, follow-up, project demand, target achievement)
        // is what getMenuItems returns, and it matches the order of SUMMARY_KEYS only because the
        // puts are in that order.
        ITEMS.put("SALES_AND_COLLECTION_REPORT", new MiddlewareMenuItem(R.string.menu_sales_and_collection, R.drawable.ic_menu_sales_collection, R.id.dest_user_sales_and_collection_report));
        ITEMS.put("ORDER_VS_DELIVERY_REPORT", new MiddlewareMenuItem(R.string.menu_order_vs_delivery, R.drawable.ic_menu_order_vs_delivery, R.id.dest_order_vs_delivery));
        ITEMS.put("NOTICE_LIST", new MiddlewareMenuItem(R.string.menu_notices, R.drawable.ic_menu_notices, R.id.dest_notice_list));
        ITEMS.put("FIELD_FORCE", new MiddlewareMenuItem(R.string.menu_field_force, R.drawable.ic_menu_field_force, R.id.dest_field_force_list));
        ITEMS.put("FIELD_FORCE_MARKETS", new MiddlewareMenuItem(R.string.menu_field_force_markets, R.drawable.ic_menu_field_force_markets, R.id.dest_field_force_markets));
        ITEMS.put("MY_TEAM", new MiddlewareMenuItem(R.string.menu_team, R.drawable.ic_menu_team, R.id.dest_team));
        ITEMS.put("MY_PROFILE", new MiddlewareMenuItem(R.string.menu_profile, R.drawable.ic_menu_profile, R.id.dest_profile));
        ITEMS.put("ATTENDANCE", new MiddlewareMenuItem(R.string.menu_attendance, R.drawable.ic_menu_attendance, R.id.dest_attendance));
        // WORK_SCHEDULE and DAY_PLAN open the same destination. Only DAY_PLAN passes the
        // attendance-flow flags; the plain entry is built without a Bundle.
        ITEMS.put("WORK_SCHEDULE", new MiddlewareMenuItem(R.string.menu_work_schedule, R.drawable.ic_calendar, R.id.dest_work_schedule_add));
        ITEMS.put("DAY_PLAN", new MiddlewareMenuItem(R.string.menu_day_plan, R.drawable.ic_calendar, R.id.dest_work_schedule_add, dayPlanArgs()));
        ITEMS.put("FORECAST_REPORT", new MiddlewareMenuItem(R.string.menu_forecast, R.drawable.ic_menu_forecast, R.id.dest_forecast_list));
        ITEMS.put("VISIT_LIST", new MiddlewareMenuItem(R.string.menu_visits, R.drawable.ic_menu_visits, R.id.dest_visit_option));
        // PENDING_VISITS reuses the destination of VISIT_LIST and differs only by VISIT_TYPE
        // PENDING_VISIT_LIST.
        ITEMS.put("PENDING_VISITS", new MiddlewareMenuItem(R.string.menu_pending_visits, R.drawable.ic_menu_visits, R.id.dest_visit_option, visitType("PENDING_VISIT_LIST")));
        ITEMS.put("ENGAGEMENTS", new MiddlewareMenuItem(R.string.menu_engagements, R.drawable.ic_menu_visits, R.id.dest_engagement_option));
        // PENDING_ENGAGEMENTS passes the same VISIT_TYPE value as PENDING_VISITS, but to the
        // engagement option destination.
        ITEMS.put("PENDING_ENGAGEMENTS", new MiddlewareMenuItem(R.string.menu_pending_engagements, R.drawable.ic_menu_visits, R.id.dest_engagement_option, visitType("PENDING_VISIT_LIST")));
        ITEMS.put("FRIDGE_SURVEYS", new MiddlewareMenuItem(R.string.menu_fridge_surveys, R.drawable.ic_menu_fridge, R.id.dest_fridge_survey_list));
        ITEMS.put("FRIDGE_SURVEY_SCAN", new MiddlewareMenuItem(R.string.menu_fridge_survey_scan, R.drawable.ic_menu_fridge, R.id.dest_fridge_survey_scan));
        ITEMS.put("CUSTOMERS", new MiddlewareMenuItem(R.string.menu_customers, R.drawable.ic_menu_customers, R.id.dest_customer_list));
        ITEMS.put("PENDING_CUSTOMERS", new MiddlewareMenuItem(R.string.menu_pending_customers, R.drawable.ic_menu_pending_customers, R.id.dest_pending_customers));
        // FOLLOW_UP is built with a new, empty Bundle, unlike the other entries that take no
        // arguments and are built without one.
        ITEMS.put("FOLLOW_UP", new MiddlewareMenuItem(R.string.menu_follow_up, R.drawable.ic_menu_follow_up, R.id.dest_follow_up, new android.os.Bundle()));
        ITEMS.put("MY_MOVEMENTS", new MiddlewareMenuItem(R.string.menu_my_movements, R.drawable.ic_menu_my_movements, R.id.dest_movement_list, movementType(1)));
        ITEMS.put("TEAM_MOVEMENTS", new MiddlewareMenuItem(R.string.menu_team_movements, R.drawable.ic_menu_team_movements, R.id.dest_movement_list, movementType(3)));
        // Both retailer order entries share one destination and differ only in ORDER_TYPE.
        // secondaryOrders sets IS_PRIMARY_ORDER false but sets no FOR_DEALER_ORDER, unlike
        // orderList.
        ITEMS.put("RETAILER_ORDER_HISTORY", new MiddlewareMenuItem(R.string.menu_retailer_order_history, R.drawable.ic_menu_secondary_orders, R.id.dest_akij_flour_order_list, secondaryOrders("ORDER_HISTORY")));
        ITEMS.put("PENDING_RETAILER_ORDERS", new MiddlewareMenuItem(R.string.menu_pending_retailer_orders, R.drawable.ic_menu_secondary_orders, R.id.dest_akij_flour_order_list, secondaryOrders("PENDING_ORDER_HISTORY")));
        ITEMS.put("CUSTOMER_INVOICES", new MiddlewareMenuItem(R.string.menu_customer_invoices, R.drawable.ic_menu_customer_invoices, R.id.dest_customer_invoice_list));
        // The order list entries vary two flags and a list type: primary orders are (true, false),
        // secondary (false, false), dealer (true, true) and retailer-to-dealer (false, true).
        // ORDERS_WAITING_FOR_INVOICE has the secondary flags, with ORDER_WAITING_FOR_INVOICE as
        // its type.
        ITEMS.put("PRIMARY_ORDERS", new MiddlewareMenuItem(R.string.menu_primary_orders, R.drawable.ic_order, R.id.dest_order_list, orderList(true, false, "ORDER_HISTORY")));
        ITEMS.put("SECONDARY_ORDERS", new MiddlewareMenuItem(R.string.menu_secondary_orders, R.drawable.ic_order, R.id.dest_order_list, orderList(false, false, "ORDER_HISTORY")));
        ITEMS.put("ORDERS_WAITING_FOR_INVOICE", new MiddlewareMenuItem(R.string.menu_orders_waiting_for_invoice, R.drawable.ic_order, R.id.dest_order_list, orderList(false, false, "ORDER_WAITING_FOR_INVOICE")));
        ITEMS.put("DEALER_ORDERS", new MiddlewareMenuItem(R.string.menu_dealer_orders, R.drawable.ic_order, R.id.dest_order_list, orderList(true, true, "ORDER_HISTORY")));
        ITEMS.put("RETAILER_TO_DEALER_ORDERS", new MiddlewareMenuItem(R.string.menu_retailer_to_dealer_orders, R.drawable.ic_order, R.id.dest_order_list, orderList(false, true, "ORDER_HISTORY")));
        ITEMS.put("PRODUCT_RETURNS", new MiddlewareMenuItem(R.string.menu_product_returns, R.drawable.ic_menu_product_returns, R.id.dest_return_option));
        // PENDING_RETURNS targets the return option screen but takes its TYPE from invoiceType,
        // the builder both option screens share.
        ITEMS.put("PENDING_RETURNS", new MiddlewareMenuItem(R.string.menu_pending_returns, R.drawable.ic_menu_product_returns, R.id.dest_return_option, invoiceType("PENDING_RETURN_LIST")));
        // Return add entries pass IS_PRIMARY true for the distributor side and false for the
        // customer side. The serial variants below repeat these flags with the serial return
        // destination.
        ITEMS.put("DISTRIBUTOR_RETURN_ADD", new MiddlewareMenuItem(R.string.menu_distributor_return_add, R.drawable.ic_menu_return_add, R.id.dest_return_add, returnSide(true)));
        ITEMS.put("CUSTOMER_RETURN_ADD", new MiddlewareMenuItem(R.string.menu_customer_return_add, R.drawable.ic_menu_return_add, R.id.dest_return_add, returnSide(false)));
        ITEMS.put("PAYMENTS", new MiddlewareMenuItem(R.string.menu_payments, R.drawable.ic_menu_payments, R.id.dest_payment_option));
        // Payment add entries use orderSide's flags with no ORDER_TYPE: distributor (true, false),
        // customer (false, false), dealer (true, true).
        ITEMS.put("DISTRIBUTOR_PAYMENT_ADD", new MiddlewareMenuItem(R.string.menu_distributor_payment_add, R.drawable.ic_menu_payments, R.id.dest_payment_add, orderSide(true, false)));
        ITEMS.put("CUSTOMER_PAYMENT_ADD", new MiddlewareMenuItem(R.string.menu_customer_payment_add, R.drawable.ic_menu_payments, R.id.dest_payment_add, orderSide(false, false)));
        ITEMS.put("DEALER_PAYMENT_ADD", new MiddlewareMenuItem(R.string.menu_dealer_payment_add, R.drawable.ic_menu_payments, R.id.dest_payment_add, orderSide(true, true)));
        ITEMS.put("SERIAL_DISTRIBUTOR_RETURN_ADD", new MiddlewareMenuItem(R.string.menu_distributor_serial_return_add, R.drawable.ic_menu_serial_return, R.id.dest_serial_return_add, returnSide(true)));
        ITEMS.put("SERIAL_CUSTOMER_RETURN_ADD", new MiddlewareMenuItem(R.string.menu_serial_return_add, R.drawable.ic_menu_serial_return, R.id.dest_serial_return_add, returnSide(false)));
        ITEMS.put("EXPENSE_CLAIMS", new MiddlewareMenuItem(R.string.menu_expense_claims, R.drawable.ic_menu_expense_claims, R.id.dest_expense_claim_option));
        ITEMS.put("TOUR_ALLOWANCE_CLAIMS", new MiddlewareMenuItem(R.string.menu_tour_allowance_claims, R.drawable.ic_menu_tour_allowance, R.id.dest_tour_allowance_list));
        // The monthly and TA/DA destinations are each shared by two entries that differ only in
        // the TYPE string passed through expenseClaimType.
        ITEMS.put("MONTHLY_EXPENSE_CLAIMS", new MiddlewareMenuItem(R.string.menu_monthly_expense_claims, R.drawable.ic_menu_monthly_expense_claims, R.id.dest_expense_claim_monthly, expenseClaimType("MY_EXPENSE_CLAIM")));
        ITEMS.put("PENDING_EXPENSE_CLAIMS", new MiddlewareMenuItem(R.string.menu_pending_expense_claims, R.drawable.ic_menu_pending_expense_claims, R.id.dest_expense_claim_monthly, expenseClaimType("FIELD_FORCE_PENDING_EXPENSE_CLAIM")));
        ITEMS.put("TA_DA_CLAIMS", new MiddlewareMenuItem(R.string.menu_ta_da_claims, R.drawable.ic_menu_ta_da, R.id.dest_ta_da_list, expenseClaimType("MY_TA_DA")));
        ITEMS.put("PENDING_TA_DA_CLAIMS", new MiddlewareMenuItem(R.string.menu_pending_ta_da_claims, R.drawable.ic_menu_ta_da, R.id.dest_ta_da_list, expenseClaimType("FIELD_FORCE_PENDING_TA_DA")));
        ITEMS.put("TA_CLAIM_REQUESTS", new MiddlewareMenuItem(R.string.menu_ta_claim_requests, R.drawable.ic_menu_ta_da, R.id.dest_ta_claim_request_list));
        ITEMS.put("NOTIFICATIONS", new MiddlewareMenuItem(R.string.menu_notifications, R.drawable.ic_menu_notifications, R.id.dest_notifications));
        ITEMS.put("DEALER_REQUEST", new MiddlewareMenuItem(R.string.menu_dealer_request, R.drawable.ic_menu_dealer_request, R.id.dest_dealer_request));
        ITEMS.put("DEALER_LIST", new MiddlewareMenuItem(R.string.menu_dealer_list, R.drawable.ic_menu_dealers, R.id.dest_dealer_list));
        ITEMS.put("MARKET_LIST", new MiddlewareMenuItem(R.string.menu_market_list, R.drawable.ic_menu_markets, R.id.dest_market_list));
        ITEMS.put("STOCK_SET", new MiddlewareMenuItem(R.string.menu_stock_set, R.drawable.ic_menu_stock_set, R.id.dest_stock_set));
        ITEMS.put("STOCK_ADJUST", new MiddlewareMenuItem(R.string.menu_stock_adjust, R.drawable.ic_menu_stock_adjust, R.id.dest_stock_adjust));
        ITEMS.put("PROJECT_DEMAND_REPORT", new MiddlewareMenuItem(R.string.menu_project_demand, R.drawable.ic_menu_project_demand, R.id.dest_project_demand_list));
        ITEMS.put("TARGET_ACHIEVEMENT_REPORT", new MiddlewareMenuItem(R.string.menu_target_achievement, R.drawable.ic_menu_target_achievement, R.id.dest_target_and_achievement_option));
        // This entry fixes TYPE to DISTRIBUTOR_STOCK_LIST; which distributor to show is not part
        // of this Bundle.
        ITEMS.put("SERIAL_STOCK_LIST", new MiddlewareMenuItem(R.string.menu_serial_stock_list, R.drawable.ic_menu_serial_stock, R.id.dest_serial_stock_list, serialStockArgs()));
        ITEMS.put("DELIVERY_CHALLAN", new MiddlewareMenuItem(R.string.menu_delivery_challan, R.drawable.ic_menu_delivery, R.id.dest_delivery_challan_list));
        ITEMS.put("INVOICES", new MiddlewareMenuItem(R.string.menu_invoices, R.drawable.ic_menu_invoices, R.id.dest_invoice_option));
        // INVOICES opens the invoice option screen without arguments, while this entry and the
        // next reach it with a TYPE from invoiceType.
        ITEMS.put("INVOICES_WAITING_FOR_DELIVERY", new MiddlewareMenuItem(R.string.menu_invoices_waiting_for_delivery, R.drawable.ic_menu_invoices, R.id.dest_invoice_option, invoiceType("INVOICE_WAITING_FOR_DELIVERY")));
        ITEMS.put("INVOICE_SUMMARY", new MiddlewareMenuItem(R.string.menu_invoice_summary, R.drawable.ic_menu_invoices, R.id.dest_invoice_option, invoiceType("INVOICE_HISTORY_FROM_SUMMARY")));
        ITEMS.put("RETAILER_RETURNS_BY_ORDER", new MiddlewareMenuItem(R.string.menu_returns_by_order, R.drawable.ic_menu_returns_by_order, R.id.dest_retailer_return_by_order_list));
        // The requisition list and add entries pass identical flags in pairs: retailer (false,
        // false), distributor (true, false), project (false, true). Only the destination changes
        // between list and add.
        ITEMS.put("RETAILER_SAMPLE_REQUISITIONS", new MiddlewareMenuItem(R.string.menu_retailer_sample_requisitions, R.drawable.ic_menu_requisitions, R.id.dest_sample_requisition_list, requisitions(false, false)));
        ITEMS.put("DISTRIBUTOR_SAMPLE_REQUISITIONS", new MiddlewareMenuItem(R.string.menu_distributor_sample_requisitions, R.drawable.ic_menu_requisitions, R.id.dest_sample_requisition_list, requisitions(true, false)));
        ITEMS.put("PROJECT_SAMPLE_REQUISITIONS", new MiddlewareMenuItem(R.string.menu_project_sample_requisitions, R.drawable.ic_menu_requisitions, R.id.dest_sample_requisition_list, requisitions(false, true)));
        ITEMS.put("RETAILER_SAMPLE_REQUISITION_ADD", new MiddlewareMenuItem(R.string.menu_retailer_sample_requisition_add, R.drawable.ic_menu_requisitions, R.id.dest_sample_requisition_add, requisitions(false, false)));
        ITEMS.put("DISTRIBUTOR_SAMPLE_REQUISITION_ADD", new MiddlewareMenuItem(R.string.menu_distributor_sample_requisition_add, R.drawable.ic_menu_requisitions, R.id.dest_sample_requisition_add, requisitions(true, false)));
        ITEMS.put("PROJECT_SAMPLE_REQUISITION_ADD", new MiddlewareMenuItem(R.string.menu_project_sample_requisition_add, R.drawable.ic_menu_requisitions, R.id.dest_sample_requisition_add, requisitions(false, true)));
        ITEMS.put("RETAILER_RETURN_LIST", new MiddlewareMenuItem(R.string.menu_retailer_returns, R.drawable.ic_menu_retailer_returns, R.id.dest_retailer_return_list));
        // A key the profile lists but the registry lacks is left out of every list built here, so
        // a new menu key needs its own put in this block.
        ITEMS.put("RETAILER_RETURN_ADD", new MiddlewareMenuItem(R.string.menu_retailer_return_add, R.drawable.ic_menu_retailer_returns, R.id.dest_retailer_return_add));
    }

    /** The sample requisition screens' arguments: distributor (IS_PRIMARY_ORDER), retailer, or project (IS_FOR_PROJECT) requisitions. */
    private static android.os.Bundle requisitions(boolean primary, boolean forProject) {
        // Each call builds a new Bundle, so the list and add entries of one kind hold separate
        // Bundle objects even though their contents are equal.
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("IS_PRIMARY_ORDER", primary);
        args.putBoolean("IS_FOR_PROJECT", forProject);
        return args;
    }

    /** The invoice and return option screens' argument: which list (TYPE) their buttons open. */
    private static android.os.Bundle invoiceType(String type) {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("TYPE", type);
        return args;
    }

    /** The secondary order list's arguments: retailer (not primary) orders of the history type. */
    private static android.os.Bundle secondaryOrders(String historyType) {
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("IS_PRIMARY_ORDER", false);
        args.putString("ORDER_TYPE", historyType);
        return args;
    }

    /** The day's work schedule in the attendance flow: it may be skipped, and back goes to the dashboard. */
    private static android.os.Bundle dayPlanArgs() {
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("WORK_SCHEDULE_IS_FROM_ATTENDANCE", true);
        args.putBoolean("WORK_SCHEDULE_SHOW_SKIP_BUTTON", true);
        return args;
    }

    /** The serial stock screen lists a distributor's main stock (its caller adds the distributor). */
    private static android.os.Bundle serialStockArgs() {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("TYPE", "DISTRIBUTOR_STOCK_LIST");
        return args;
    }

    /** The order list's arguments: which orders (primary or secondary, dealer or not) and which list (ORDER_TYPE). */
    private static android.os.Bundle orderList(boolean primary, boolean forDealer, String orderType) {
        // Starts from orderSide's two flags and adds ORDER_TYPE. For example, DEALER_ORDERS gets
        // IS_PRIMARY_ORDER true, FOR_DEALER_ORDER true and ORDER_TYPE ORDER_HISTORY.
        android.os.Bundle args = orderSide(primary, forDealer);
        args.putString("ORDER_TYPE", orderType);
        return args;
    }

    /**
     * The kind's flags (IS_PRIMARY_ORDER, FOR_DEALER_ORDER) that the order and payment screens read; alone, they open
     * a payment form with no party or invoice yet (the form's pickers choose the party).
     */
    private static android.os.Bundle orderSide(boolean primary, boolean forDealer) {
        // Payment add entries use this Bundle as it is, while orderList adds to a fresh one from
        // each call, so no two entries share one.
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("IS_PRIMARY_ORDER", primary);
        args.putBoolean("FOR_DEALER_ORDER", forDealer);
        return args;
    }

    /** The return screens' argument: IS_PRIMARY is true for a distributor's return, false for a customer's. */
    private static android.os.Bundle returnSide(boolean isPrimary) {
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("IS_PRIMARY", isPrimary);
        return args;
    }

    /** The arguments of a visit menu entry: which list (VISIT_TYPE) the visit screens open. */
    private static android.os.Bundle visitType(String type) {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("VISIT_TYPE", type);
        return args;
    }

    /** The movement list's argument: 1 lists the user's own movements, 3 the team's. */
    private static android.os.Bundle movementType(int type) {
        android.os.Bundle bundle = new android.os.Bundle();
        // Unlike invoiceType, serialStockArgs and expenseClaimType, TYPE is stored here as an int.
        // The movement list must read it with getInt, since getString on this key would not return
        // the number.
        bundle.putInt("TYPE", type);
        return bundle;
    }

    /** The monthly expense claims' argument: whose claims it lists (TYPE). */
    private static android.os.Bundle expenseClaimType(String type) {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("TYPE", type);
        return args;
    }

    /** The entries for the given keys, in the registry's order; unknown keys are skipped. */
    public static List<MiddlewareMenuItem> toMenuItems(List<String> keys) {
        // Returns a fresh list on each call that the caller may change; its elements are the
        // registry's own MiddlewareMenuItem objects, not copies.
        ArrayList<MiddlewareMenuItem> list = new ArrayList<>();
        // Null keys give an empty list, not null.
        if (keys == null) return list;
        // Walks the registry rather than the keys, so the output follows registry order and a key
        // given twice still yields one entry. For example, the keys CUSTOMERS, SUMMARY, UNKNOWN
        // give the summary entry, then the customers entry. Each step is a linear contains on the
        // key list.
        for (Map.Entry<String, MiddlewareMenuItem> entry : ITEMS.entrySet()) {
            if (keys.contains(entry.getKey())) list.add(entry.getValue());
        }
        return list;
    }

    /** The dashboard's entries for the given keys: all but the reports, which the summary screen shows. */
    public static List<MiddlewareMenuItem> toDashboardItems(List<String> keys) {
        // Filters the keys first and leaves ordering to toMenuItems. For example, FORECAST_REPORT,
        // NOTICE_LIST, BANK_LIST become NOTICE_LIST, BANK_LIST and come back as the banks entry,
        // then the notices entry, since BANK_LIST is registered earlier.
        List<String> dashboard = new ArrayList<>();
        // Null keys leave the filtered list empty, so the result is an empty list.
        if (keys != null) {
            for (String key : keys) {
                // Keys outside SUMMARY_KEYS pass through, including SUMMARY itself and keys the
                // registry does not know, which toMenuItems then drops.
                if (!SUMMARY_KEYS.contains(key)) dashboard.add(key);
            }
        }
        return toMenuItems(dashboard);
    }

    /** The user's report entries. */
    public static List<MiddlewareMenuItem> getMenuItems(Context context) {
        // Keeps only the report keys from the profile's menus, the opposite filter to
        // toDashboardItems. For example, FOLLOW_UP, CUSTOMERS, SALES_AND_COLLECTION_REPORT give
        // the sales and collection entry, then the follow-up entry.
        List<String> keys = new ArrayList<>();
        com.dalveno.generic.dto.UserDTO user = UserUtils.getUser(context);
        // No signed-in user, or no menu list, gives an empty list.
        if (user != null && user.getMenus() != null) {
            for (String key : user.getMenus()) {
                if (SUMMARY_KEYS.contains(key)) keys.add(key);
            }
        }
        return toMenuItems(keys);
    }
}
