/*
 * Builds a new list on each call with two entries, notices then notifications, each pairing a
 * title string, an icon and a navigation destination, so a caller may change its copy freely.
 */
package teams;

import android.content.Context;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import model.MiddlewareMenuItem;

/** The team hub's summary entries: the team's notices and notifications. */
public class TeamSummaryHelper {

    public static List<MiddlewareMenuItem> getSummaryMenus(Context context) {
        List<MiddlewareMenuItem> items = new ArrayList<>();
        items.add(new MiddlewareMenuItem(R.string.menu_notices, R.drawable.ic_menu_notices, R.id.dest_notice_list));
        items.add(new MiddlewareMenuItem(R.string.menu_notifications, R.drawable.ic_menu_notifications, R.id.dest_notifications));
        return items;
    }
}
