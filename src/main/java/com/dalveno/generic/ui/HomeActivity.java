/*
 * The order of steps in onCreate matters: it installs the fragment factory, wires the action bar
 * to the NavController, may jump to a middleware destination, then loads the profile either
 * directly or after a token refresh. A successful profile load stores the user, starts
 * DistributorSync and asks every attached DashboardFragment to redraw its menu. navController is
 * the shared state that the title, up navigation and middleware jump all use.
 */
package com.dalveno.generic.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.dalveno.generic.response.UserProfileResponse;
import com.dalveno.generic.ui.dashboard.DashboardFragment;
import com.dalveno.rtm.R;

import api.ApiCallback;
import auth.TokenHelper;
import helper.ApiClientProvider;
import helper.UserUtils;
import model.MiddlewareMenuItem;
import repository.DistributorSync;
import retrofit2.Response;
import utils.UiUtils;

/**
 * The start of the program. It hosts the screens of the navigation graph, starting at the
 * dashboard, and loads the signed-in user's profile (fetching a token first when there is none),
 * which decides the dashboard's menu. Opened with AS_MIDDLEWARE and a MiddlewareMenuItem under
 * MIDDLEWARE_BUNDLE, it goes straight to that item's destination with its arguments.
 */
public class HomeActivity extends AppCompatActivity {

    public static final String AS_MIDDLEWARE = "AS_MIDDLEWARE";
    public static final String MIDDLEWARE_BUNDLE = "MIDDLEWARE_BUNDLE";

    /**
     * This field is set in onCreate from the host fragment; updateTitle and onSupportNavigateUp
     * use it, so they must not run before onCreate.
     */
    private NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // before super.onCreate: the restored screens are rebuilt through it
        getSupportFragmentManager().setFragmentFactory(new HomeFragmentFactory());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The cast assumes activity_home holds a NavHostFragment under nav_host_fragment; any
        // other fragment there makes the cast throw.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = host.getNavController();
        NavigationUI.setupActionBarWithNavController(this, navController);
        // The jump happens only on a fresh start: after recreation the restored back stack already
        // holds the destination, and navigating again would push it a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra(AS_MIDDLEWARE, false)) {
            MiddlewareMenuItem item = (MiddlewareMenuItem) getIntent().getSerializableExtra(MIDDLEWARE_BUNDLE);
            if (item != null) {
                navController.navigate(item.getDestinationId(), item.getBundle());
                // The item's title replaces the destination label for now; a later
                // onFragmentResumed replaces it with the label if the destination has one.
                setTitle(item.getTitleRes());
            }
        }
        // With no stored token, refreshToken runs first and receives loadProfile as its callback,
        // so the profile request follows the refresh.
        if (TokenHelper.getToken(this) == null) {
            TokenHelper.refreshToken(this, this::loadProfile);
        } else {
            loadProfile();
        }
    }

    private void loadProfile() {
        ApiClientProvider.get(this).create(UserUtils.UserService.class).getProfile()
                .enqueue(new ApiCallback<UserProfileResponse>(this) {
                    @Override
                    public void onSuccess(Response<UserProfileResponse> response) {
                        // An empty body or missing data skips saving, sync and the dashboard
                        // refresh, and shows no message.
                        if (response.body() != null && response.body().getData() != null) {
                            UserUtils.saveUser(HomeActivity.this, response.body().getData());
                            DistributorSync.sync(HomeActivity.this);
                            // refreshDashboard comes after saveUser, so showMenu runs once the new
                            // profile is stored.
                            refreshDashboard();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // isFinishing suppresses the toast for an activity that is already
                        // closing.
                        if (!isFinishing()) UiUtils.showToast(HomeActivity.this, t.getMessage());
                    }
                });
    }

    private void refreshDashboard() {
        // The screens live in the NavHostFragment's child manager rather than the activity's, so
        // the search starts there; if no DashboardFragment is attached, nothing happens.
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (fragment instanceof DashboardFragment) ((DashboardFragment) fragment).showMenu();
        }
    }

    /** Called by the screens in onResume: the title follows the current destination. */
    public void onFragmentResumed() {
        updateTitle();
        refreshMenu();
    }

    public void updateTitle() {
        // getCurrentDestination can be null; a destination without a label keeps the current
        // title, such as a middleware item's title.
        NavDestination destination = navController.getCurrentDestination();
        if (destination != null && destination.getLabel() != null) setTitle(destination.getLabel());
    }

    public void refreshMenu() {
        // invalidateOptionsMenu has the framework rebuild the options menu for the screen now
        // shown.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // navigateUp returns false at the graph's start destination, and the default up handling
        // then takes over.
        return navController.navigateUp() || super.onSupportNavigateUp();
    }
}
