package com.dalveno.rtm.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.product.OrderProductMultipleSelectionV2Activity;
import com.dalveno.generic.ui.product.OrderProductV2Activity;
import com.dalveno.rtm.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import helper.UserUtils;

/** What the tests do on screens: open a dashboard entry, find the shown screen, read and tap rows, search, read dialogs. */
public final class Screens {

    private Screens() {
    }

    public static HomeActivity tapDashboard(String entry) {
        return tapDashboard(entry, () -> true);
    }

    /** Starts the program from the launcher Intent, taps the dashboard entry once it shows (and ready holds) and returns the home screen. */
    public static HomeActivity tapDashboard(String entry, BooleanSupplier ready) {
        return tapDashboardOf(entry, ready).get();
    }

    /** As tapDashboard, giving the home screen's controller, so that a test can turn the screen (recreate). */
    public static ActivityController<HomeActivity> tapDashboardOf(String entry, BooleanSupplier ready) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        HomeActivity home = controller.get();
        // the dashboard replaces its menu once the profile arrives: wait for it, and look the grid up afresh while waiting
        ServerTestBase.await(() -> {
            RecyclerView shown = home.findViewById(R.id.menu_list);
            return UserUtils.getUser(home) != null && shown != null && entryPosition(shown, entry) >= 0 && ready.getAsBoolean();
        });
        // the grid lays out only the entries on screen: bind the entry's row off screen and tap it (its click opens the item)
        RecyclerView menu = home.findViewById(R.id.menu_list);
        row(menu, entryPosition(menu, entry)).itemView.performClick();
        ServerTestBase.await(() -> true);
        return controller;
    }

    /** The position of the row showing the text, or -1. */
    public static int entryPosition(RecyclerView list, String text) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (ServerTestBase.texts(row(list, i).itemView).contains(text)) return i;
        }
        return -1;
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

    /** Taps the dashboard entry of an activity and starts the screen it opened. */
    public static <T extends Activity> T openFromDashboard(String entry, Class<T> type) {
        return start(type, openFromDashboard(entry));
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
        return rowTexts(activity.findViewById(listId));
    }

    public static List<String> rowTexts(ListView list) {
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() == null) return titles;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    /** Taps the screen's distributor button, picks the distributor in the real picker and hands the result back. */
    public static void pickDistributor(Activity screen, int buttonId, String name) {
        screen.findViewById(buttonId).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        DistributorListActivity picker = start(DistributorListActivity.class, intent);
        ListView list = picker.findViewById(R.id.list);
        ServerTestBase.await(() -> list.getAdapter() != null && rowTexts(list).contains(name));
        int position = rowTexts(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(screen).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the screen's customer button, picks the customer at the row of the real picker and hands the result back. */
    public static void pickCustomer(Activity screen, int buttonId, int row) {
        screen.findViewById(buttonId).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        CustomerListActivity picker = start(CustomerListActivity.class, intent);
        ListView list = picker.findViewById(R.id.list_view);
        ServerTestBase.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        tapRow(picker, R.id.list_view, row);
        shadowOf(screen).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the screen's add-product button, picks the product in the real product list and enters the quantity. */
    public static void pickProduct(Activity screen, int buttonId, String name, String quantity) {
        screen.findViewById(buttonId).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        OrderProductV2Activity picker = start(OrderProductV2Activity.class, intent);
        ListView list = picker.findViewById(R.id.list_view);
        ServerTestBase.await(() -> list.getAdapter() != null && productNames(list).contains(name));
        int position = productNames(list).indexOf(name);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        ServerTestBase.await(() -> true);
        shadowOf(screen).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        firstOf(dialog.getWindow().getDecorView(), EditText.class).setText(quantity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerTestBase.await(() -> true);
    }

    /** Taps the form's add-product button, enters each product's quantity (name, quantity, ...) in the real multiple picker and hands its selection back on Done. */
    public static void pickProducts(Activity host, View button, String... namesAndQuantities) {
        button.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        OrderProductMultipleSelectionV2Activity picker = start(OrderProductMultipleSelectionV2Activity.class, intent);
        ListView list = picker.findViewById(R.id.list_view);
        for (int i = 0; i < namesAndQuantities.length; i += 2) {
            String name = namesAndQuantities[i];
            ServerTestBase.await(() -> list.getAdapter() != null && productNames(list).contains(name));
            int position = productNames(list).indexOf(name);
            list.performItemClick(null, position, list.getAdapter().getItemId(position));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.et_quantity)).setText(namesAndQuantities[i + 1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ServerTestBase.await(() -> true);
        }
        picker.findViewById(R.id.btn_done).performClick();
        shadowOf(host).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ServerTestBase.await(() -> true);
    }

    /** The names of the products a picker's list shows. */
    public static List<String> productNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((ProductDTO) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /** Lets a camera app answer ACTION_IMAGE_CAPTURE, as on a phone. */
    public static void installCamera(Context context) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "CameraActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    /** Plays the camera the screen started: writes a photo into the file at path and answers RESULT_OK. */
    public static void takePhoto(Activity activity, String path) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) throw new AssertionError(capture);
        Bitmap photo = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Opens the dashboard's Field force list, searches for the member and opens the one match's card. */
    public static com.dalveno.generic.ui.fieldForce.FieldForceDetailsActivity memberCard(String search) {
        com.dalveno.generic.ui.fieldForce.FieldForceListActivity team = start(com.dalveno.generic.ui.fieldForce.FieldForceListActivity.class, openFromDashboard("Field force"));
        ListView users = team.findViewById(R.id.list_view);
        ServerTestBase.await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 3);
        search(team, search);
        ServerTestBase.await(() -> users.getAdapter().getCount() == 1);
        tapRow(team, R.id.list_view, 0);
        return start(com.dalveno.generic.ui.fieldForce.FieldForceDetailsActivity.class, shadowOf(team).getNextStartedActivity());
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

    /** Waits for a visible view showing the text and clicks it (or its nearest clickable parent). */
    public static void tap(View root, String text) {
        ServerTestBase.await(() -> findVisible(root, text) != null);
        View view = findVisible(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        ServerTestBase.await(() -> true);
    }

    private static View findVisible(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findVisible(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of the type under the view. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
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

    /** Picks the day so many days from today in the date picker just opened and confirms it. */
    public static void pickDay(int days) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, days);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerTestBase.await(() -> true);
    }

    /** The day so many days from today as the screens show it. */
    public static String dayText(int days) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, days);
        return utils.DateUtils.formatDate(day);
    }
}
