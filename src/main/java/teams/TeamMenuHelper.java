package teams;

import android.content.Context;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import enums.PermissionKey;
import helper.PermissionChecker;
import model.MiddlewareMenuItem;
import request.MenuRequest;

/**
 * The entries of a team's menu. A field team (menu 1) gets its members, its markets, its
 * presence and its work schedules; a supervisor team (menu 2) also the members' current
 * locations (with MONITOR_TEAM_TRACKING).
 * Before the team is known (menu 0) there are none.
 */
public class TeamMenuHelper {

    public static final int FIELD_TEAM_MENU = 1;
    public static final int SUPERVISOR_TEAM_MENU = 2;

    public static List<MiddlewareMenuItem> getMenus(Context context, MenuRequest request) {
        List<MiddlewareMenuItem> items = new ArrayList<>();
        Integer menuId = request == null ? null : request.getMenuId();
        if (menuId == null || (menuId != FIELD_TEAM_MENU && menuId != SUPERVISOR_TEAM_MENU)) return items;
        items.add(new MiddlewareMenuItem(R.string.menu_field_force, R.drawable.ic_menu_field_force, R.id.dest_field_force_list));
        items.add(new MiddlewareMenuItem(R.string.menu_field_force_markets, R.drawable.ic_menu_field_force_markets, R.id.dest_field_force_markets));
        items.add(new MiddlewareMenuItem(R.string.menu_team_presence, R.drawable.ic_menu_attendance, R.id.dest_team_presence));
        items.add(new MiddlewareMenuItem(R.string.menu_team_schedules, R.drawable.ic_calendar, R.id.dest_team_schedules));
        if (menuId == SUPERVISOR_TEAM_MENU && PermissionChecker.hasPermission(context, PermissionKey.MONITOR_TEAM_TRACKING)) {
            items.add(new MiddlewareMenuItem(R.string.ff_current_location, R.drawable.google_map, R.id.dest_field_force_current_location));
        }
        return items;
    }
}
