/*
 * Robolectric tests open the notifications screen from the dashboard and check its two-page
 * ViewPager. The first page lists the user's notifications newest first and filters them by
 * search; the second lists notices. The holder helper waits for the navigation host to show the
 * NotificationHolderFragment before either test reaches into its child fragments.
 */
package com.dalveno.rtm.people;

import com.dalveno.rtm.support.Screens;
import static com.dalveno.rtm.support.Screens.rows;
import static org.junit.Assert.assertEquals;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.notification.NotificationHolderFragment;
import com.dalveno.generic.ui.notification.NotificationListFragment;
import com.dalveno.rtm.R;

import org.junit.Test;

import java.util.List;

public class NotificationScreensTest extends PeopleTestBase {

    /**
     * The pager starts on page 0, whose fragment is the holder's first child, and page 1 is titled
     * Notices.
     */
    @Test
    public void listsTheUsersNotificationsNewestFirstAndSearchesThem() {
        HomeActivity home = Screens.tapDashboard("Notifications", () -> true);
        NotificationHolderFragment holder = holder(home);
        ViewPager pager = holder.requireView().findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Notices", pager.getAdapter().getPageTitle(1).toString());
        NotificationListFragment tab = (NotificationListFragment) holder.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = tab.requireView().findViewById(R.id.recycler_view);
        // this user's two notifications, not the manager's
        await(() -> rows(list).size() == 2);
        // The order of the two titles fixes the newest-first sorting.
        assertEquals(List.of("Payment received", "Order approved"), List.of(rows(list).get(0).get(0), rows(list).get(1).get(0)));

        // The tab's menu is inflated into a standalone MenuBuilder so its SearchView can be driven
        // directly; setQuery without submit must still filter.
        Menu menu = new MenuBuilder(home);
        tab.onCreateOptionsMenu(menu, home.getMenuInflater());
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setQuery("order", false);
        await(() -> rows(list).size() == 1);
        assertEquals("Order approved", rows(list).get(0).get(0));
        search.setQuery("nothing like this", false);
        await(() -> rows(list).isEmpty());
    }

    @Test
    public void theNoticesTabListsTheUsersNotices() {
        HomeActivity home = Screens.tapDashboard("Notifications", () -> true);
        ViewPager pager = holder(home).requireView().findViewById(R.id.view_pager);
        // Moving the pager to page 1 brings up the notices fragment, which is then looked up among
        // the holder's children by type.
        pager.setCurrentItem(1);
        await(() -> true);
        View noticesTab = holder(home).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof k8.NoticeFragment).findFirst().get().requireView();
        // The fragment's root view is itself the RecyclerView, which the cast requires.
        await(() -> rows((RecyclerView) noticesTab).size() == 2);
        assertEquals("Quarterly sales meeting", rows((RecyclerView) noticesTab).get(0).get(0));
    }

    /**
     * Navigation completes asynchronously, so this waits for the nav host's primary fragment to
     * become the holder before returning it.
     */
    private static NotificationHolderFragment holder(HomeActivity home) {
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        await(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof NotificationHolderFragment);
        return (NotificationHolderFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
