/*
 * Builds a fresh list on each call by asking PermissionChecker about the signed-in user. One entry
 * needs any of three report permissions, and two more need the sales target report permission
 * alone. Each entry carries a label, an icon and a navigation destination.
 */
package helper;

import android.content.Context;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import enums.PermissionKey;
import model.MiddlewareMenuItem;

/** The entries of the target and achievement menu that the user's permissions allow. */
public class MenuItemHelper {

    public static List<MiddlewareMenuItem> getMenuList(Context context) {
        List<MiddlewareMenuItem> items = new ArrayList<>();
        // Any one of the three permissions is enough for the monthly entry.
        if (PermissionChecker.hasAnyPermission(context, PermissionKey.REPORT_OF_SALES_TARGET_ACHIEVEMENT,
                PermissionKey.REPORT_OF_PRODUCT_WISE_SALES_TARGET_ACHIEVEMENT, PermissionKey.REPORT_OF_MISC_SALES_TARGET_ACHIEVEMENT)) {
            items.add(new MiddlewareMenuItem(R.string.menu_monthly_target_achievement, R.drawable.ic_menu_target_achievement, R.id.dest_target_and_achievement));
        }
        // A user with only the product-wise or misc permission gets just the monthly entry. With
        // the sales permission the list holds three entries, in this order.
        if (PermissionChecker.hasPermission(context, PermissionKey.REPORT_OF_SALES_TARGET_ACHIEVEMENT)) {
            items.add(new MiddlewareMenuItem(R.string.menu_market_targets, R.drawable.ic_menu_target_achievement, R.id.dest_target_and_achievement_tabs));
            items.add(new MiddlewareMenuItem(R.string.menu_targets_by_market, R.drawable.ic_menu_target_achievement, R.id.dest_target_fragment));
        }
        return items;
    }
}
