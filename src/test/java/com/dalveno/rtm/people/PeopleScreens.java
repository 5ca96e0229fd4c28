package com.dalveno.rtm.people;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.ServerTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What this area's tests do on screens: open a dashboard entry, read and tap list rows. */
final class PeopleScreens {

    private PeopleScreens() {
    }

    /** Starts the program, taps the dashboard entry once it shows and returns the started home screen. */
    static HomeActivity tapDashboard(String entry, BooleanSupplier ready) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // the dashboard may rebuild its menu once the profile arrives: look the grid up afresh
        ServerTestBase.await(() -> {
            RecyclerView shown = home.findViewById(R.id.menu_list);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0 && ready.getAsBoolean();
        });
        RecyclerView menu = home.findViewById(R.id.menu_list);
        PeopleTestBase.await(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0 && ready.getAsBoolean());
        // the grid lays out only the entries on screen: scroll until the entry shows
        for (int i = 0; i < menu.getAdapter().getItemCount() && find(menu, entry) == null; i++) {
            menu.scrollToPosition(i);
            PeopleTestBase.await(() -> !menu.isLayoutRequested());
        }
        find(home.getWindow().getDecorView(), entry).performClick();
        PeopleTestBase.await(() -> true);
        return home;
    }

    /** Opens the dashboard entry of an activity destination and returns the Intent it started. */
    static Intent openFromDashboard(String entry) {
        HomeActivity home = tapDashboard(entry, () -> true);
        PeopleTestBase.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of each row of the RecyclerView, laid out by its adapter. */
    static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        if (list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(ServerTestBase.texts(row(list, i).itemView));
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static View find(View view, String text) {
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
