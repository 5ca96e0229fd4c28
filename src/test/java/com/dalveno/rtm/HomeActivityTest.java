/*
 * Starts HomeActivity against ServerTestBase's test server. A launcher intent has to sign in, load
 * the profile, show the menu with the user's name and land on the dashboard, after which a tap on
 * the menu entry opens the summary screen. A middleware intent carrying a MiddlewareMenuItem has
 * to open that item's destination directly, with its arguments and title.
 */
package com.dalveno.rtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import model.MiddlewareMenuItem;

public class HomeActivityTest extends ServerTestBase {

    @Test
    public void launcherSignsInAndShowsTheUsersMenu() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, HomeActivity.class);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // Waits until the menu text appears, because sign-in and the profile load finish
        // asynchronously.
        await(() -> texts(activity.getWindow().getDecorView()).contains("Summary"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Rahim Uddin"));
        // The dashboard destination must be current once the menu is showing.
        assertEquals(R.id.dest_dashboard_v3, navController(activity).getCurrentDestination().getId());
        // containsAll ignores the order of requests and any extra ones, so this only requires that
        // the token and profile requests were both made.
        assertTrue(server.getRequestLog().containsAll(java.util.List.of("POST auth/token", "GET user/profile")));

        // a tap on the entry opens its screen
        ((android.view.View) activity.findViewById(R.id.tv_menu_title).getParent()).performClick();
        // Navigation after the tap is also awaited rather than checked at once.
        await(() -> navController(activity).getCurrentDestination().getId() == R.id.dest_summary);
    }

    @Test
    public void middlewareOpensTheGivenDestinationWithItsArguments() {
        Bundle args = new Bundle();
        args.putLong("DETAILS_ID_KEY", 7L);
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(HomeActivity.AS_MIDDLEWARE, true);
        // The item bundles a title string, an icon, a destination id and the arguments to pass
        // along.
        intent.putExtra(HomeActivity.MIDDLEWARE_BUNDLE, new MiddlewareMenuItem(R.string.menu_summary, R.drawable.ic_menu_summary, R.id.dest_summary, args));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        NavController nav = navController(activity);
        // Checked straight after setup with no waiting, so the middleware destination must already
        // be current when setup returns.
        assertEquals(R.id.dest_summary, nav.getCurrentDestination().getId());
        assertEquals(7L, nav.getCurrentBackStackEntry().getArguments().getLong("DETAILS_ID_KEY"));
        assertEquals("Summary", activity.getTitle().toString());
    }

    static NavController navController(HomeActivity activity) {
        // Finds the navigation host by its id; the cast fails if that id holds any other fragment.
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }
}
