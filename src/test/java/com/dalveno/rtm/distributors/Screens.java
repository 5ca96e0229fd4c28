package com.dalveno.rtm.distributors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.ServerTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** What the tests of this area do on screens: open a menu entry, read and tap rows, search. */
final class Screens {

    private Screens() {
    }

    /** Starts the program, waits for the dashboard entry, taps it and returns the Intent it started. */
    static Intent openFromDashboard(String entry, java.util.function.BooleanSupplier ready) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // the dashboard replaces its menu once the profile arrives: look the grid up afresh while waiting
        ServerTestBase.await(() -> home.findViewById(R.id.menu_list) != null && ((RecyclerView) home.findViewById(R.id.menu_list)).getAdapter() != null
                && ((RecyclerView) home.findViewById(R.id.menu_list)).getAdapter().getItemCount() > 0 && ready.getAsBoolean());
        RecyclerView menu = home.findViewById(R.id.menu_list);
        // the grid lays out only the entries on screen: scroll until the entry shows
        for (int i = 0; i < menu.getAdapter().getItemCount() && find(menu, entry) == null; i++) {
            menu.scrollToPosition(i);
            ServerTestBase.await(() -> !menu.isLayoutRequested());
        }
        find(home.getWindow().getDecorView(), entry).performClick();
        ServerTestBase.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first line of each row the list shows. */
    static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() == null) return titles;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The activity's options menu, as the action bar would build it. */
    static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Types the text into the options menu's search field. */
    static void search(Activity activity, String text) {
        SearchView searchView = (SearchView) optionsMenu(activity).findItem(R.id.action_search).getActionView();
        searchView.setQuery(text, false);
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (View) view.getParent();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
