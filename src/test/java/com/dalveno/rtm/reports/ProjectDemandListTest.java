/*
 * Checks the project demand report. The first load shows today's demands, and a start date set in
 * the filter dialog widens the range with a new request. Search then narrows the loaded rows
 * without one, the chosen range survives recreating the activity, and without VIEW_PROJECT_DEMAND
 * no list request is sent. The filterFromFirstOfDecember helper drives the filter dialog, which
 * dialogView finds two fragment levels below the primary navigation fragment.
 */
package com.dalveno.rtm.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;

public class ProjectDemandListTest extends ReportTestBase {

    /** Today's demands first; the filter dialog widens the range; search narrows the loaded rows. */
    @Test
    public void listsDemandsOfTheRangeFilteredAndSearched() {
        // Stored in yyyy-MM-dd form, which places these two demands in the default range of today.
        String today = LocalDate.now().toString();
        store("projectDemands", "{projectName:'River Bridge',productName:'Cement 50kg',quantity:250,demandDate:'" + today + "'}");
        store("projectDemands", "{projectName:'City Hospital',productName:'Paint 20L',quantity:30,demandDate:'" + today + "'}");
        HomeActivity activity = open("Summary", "Project Demands");
        await(() -> screen(activity).contains("River Bridge|Cement 50kg: 250"));
        assertTrue(screen(activity).contains("City Hospital|Paint 20L: 30"));
        // This seeded demand lies outside today's range until the filter widens it.
        assertFalse(screen(activity).contains("Lake View Tower"));

        // filter: from 1 Dec 2026 (or earlier) up to today
        filterFromFirstOfDecember(activity);
        await(() -> screen(activity).contains("Lake View Tower|Cement 50kg: 400"));
        // Rows outside today also show their date.
        assertTrue(screen(activity).contains("Green Park School|Steel Rod 12mm: 120|08 Dec 2026"));

        // search only narrows what is loaded
        int requests = server.getRequestLog().size();
        Screens.tap(activity.getWindow().getDecorView(), "Search");
        SearchView search = Screens.firstOf(activity.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query, as pressing search on the keyboard would.
        search.setQuery("cement", true);
        await(() -> !screen(activity).contains("City Hospital"));
        assertTrue(screen(activity).contains("River Bridge") && screen(activity).contains("Lake View Tower"));
        assertFalse(screen(activity).contains("Green Park School"));
        // An unchanged request count proves the search worked on rows already loaded.
        assertTrue(server.getRequestLog().size() == requests);
    }

    /** A range chosen in the filter stays when the screen is turned and rebuilt. */
    @Test
    public void theChosenRangeSurvivesTurningTheScreen() {
        // Built here instead of through open so the controller stays at hand for recreate.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, HomeActivity.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        HomeActivity activity = controller.get();
        Screens.tap(activity.getWindow().getDecorView(), "Summary");
        Screens.tap(activity.getWindow().getDecorView(), "Project Demands");
        filterFromFirstOfDecember(activity);
        await(() -> screen(activity).contains("Lake View Tower|Cement 50kg: 400"));

        controller.recreate();
        HomeActivity turned = controller.get();
        await(() -> screen(turned).contains("Lake View Tower|Cement 50kg: 400"));
    }

    /** Without VIEW_PROJECT_DEMAND no request is made and the list stays empty. */
    @Test
    public void withoutThePermissionNothingIsFetched() {
        server.store.find("users", 1).getAsJsonArray("permissions").remove(new com.google.gson.JsonPrimitive("VIEW_PROJECT_DEMAND"));
        HomeActivity activity = open("Summary", "Project Demands");
        // The primary navigation fragment shows the screen has opened before the request log is
        // checked.
        await(() -> activity.getSupportFragmentManager().getPrimaryNavigationFragment() != null);
        assertFalse(server.getRequestLog().contains("POST project-demand/list"));
        assertFalse(screen(activity).contains("Lake View Tower"));
    }

    /** Filters from 1 Dec 2026 (or earlier) up to today through the filter dialog. */
    private void filterFromFirstOfDecember(HomeActivity activity) {
        // The filter dialog is opened through the toolbar action's menu item.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        await(() -> dialogView(activity) != null);
        View dialog = dialogView(activity);
        dialog.findViewById(R.id.iv_start_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Math.min keeps the year no later than the current one, so the start never lies in the
        // future.
        picker.updateDate(Math.min(2026, LocalDate.now().getYear()), Calendar.DECEMBER, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // Only Apply sends the new range; the picked date alone changes nothing.
        dialog.findViewById(R.id.btn_apply).performClick();
    }

    private static View dialogView(HomeActivity activity) {
        // The dialog is searched among the children of the current screen's child fragments, the
        // first with a view being taken.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof DialogFragment && c.getView() != null) return c.getView();
            }
        }
        // Null until the dialog has a view; the caller awaits a non-null result.
        return null;
    }
}
