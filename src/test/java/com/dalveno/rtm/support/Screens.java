package com.dalveno.rtm.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests do on screens: open a dashboard entry, find the shown screen, read and tap rows, search, read dialogs. */
public final class Screens {

    private Screens() {
    }

    public static HomeActivity tapDashboard(String entry) {
        return tapDashboard(entry, () -> true);
    }

    /** Starts the program from the launcher Intent, taps the dashboard entry once it shows (and ready holds) and returns the home screen. */
    public static HomeActivity tapDashboard(String entry, BooleanSupplier ready) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // the dashboard replaces its menu once the profile arrives: look the grid up afresh while waiting
        ServerTestBase.await(() -> {
            RecyclerView shown = home.findViewById(R.id.menu_list);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0 && ready.getAsBoolean();
        });
        RecyclerView menu = home.findViewById(R.id.menu_list);
        // the grid lays out only the entries on screen: scroll until the entry shows
        for (int i = 0; i < menu.getAdapter().getItemCount() && find(menu, entry) == null; i++) {
            menu.scrollToPosition(i);
            ServerTestBase.await(() -> !menu.isLayoutRequested());
        }
        find(home.getWindow().getDecorView(), entry).performClick();
        ServerTestBase.await(() -> true);
        return home;
    }

    public static Intent openFromDashboard(String entry) {
        return openFromDashboard(entry, () -> true);
    }

    /** Taps the dashboard entry of an activity and returns the Intent it started. */
    public static Intent openFromDashboard(String entry, BooleanSupplier ready) {
        HomeActivity home = tapDashboard(entry, ready);
        ServerTestBase.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the navigation host shows now. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T current(HomeActivity home) {
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The texts of each row, laid out by the list's adapter. */
    public static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        if (list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(ServerTestBase.texts(row(list, i).itemView));
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The first line (text1) of each row the ListView shows. */
    public static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() == null) return titles;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    public static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The activity's options menu, as the action bar would build it. */
    public static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Types the text into the options menu's search field. */
    public static void search(Activity activity, String text) {
        SearchView searchView = (SearchView) optionsMenu(activity).findItem(R.id.action_search).getActionView();
        searchView.setQuery(text, false);
    }

    public static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Whether a message dialog (not a progress dialog) with this text has been shown. */
    public static boolean dialogShown(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)
                    && shadowOf((AlertDialog) dialog).getMessage() != null
                    && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) return true;
        }
        return false;
    }

    /** The view showing this text, or its parent where the text itself is not clickable. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isClickable() ? view : (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
