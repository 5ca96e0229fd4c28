package com.dalveno.rtm.field;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.ServerTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What this area's tests do on screens: open a dashboard entry, find the shown screen, read and tap list rows. */
final class FieldScreens {

    private FieldScreens() {
    }

    /** Starts the program and taps the dashboard entry once the signed-in user's menu shows. */
    static HomeActivity tapDashboard(String entry) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // the dashboard's list may be laid out again when the profile arrives: look it up each time
        ServerTestBase.await(() -> {
            RecyclerView shown = home.findViewById(R.id.menu_list);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0;
        });
        RecyclerView menu = home.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getItemCount() && find(menu, entry) == null; i++) {
            menu.scrollToPosition(i);
            ServerTestBase.await(() -> !menu.isLayoutRequested());
        }
        find(home.getWindow().getDecorView(), entry).performClick();
        ServerTestBase.await(() -> true);
        return home;
    }

    /** The screen the navigation host shows now. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T current(HomeActivity home) {
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The texts of each row, laid out by the list's adapter. */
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

    /** Whether a message dialog (not a progress dialog) with this text has been shown. */
    static boolean dialogShown(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)
                    && shadowOf((AlertDialog) dialog).getMessage() != null
                    && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) return true;
        }
        return false;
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
