package com.dalveno.rtm.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.product.OrderProductV2Activity;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.ServerTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the stock tests do on screens: open a dashboard entry, use the real pickers, read rows. */
final class StockScreens {

    private StockScreens() {
    }

    /** Starts the program, taps the dashboard entry and starts the screen it opened. */
    static <T extends Activity> T openFromDashboard(String entry, Class<T> type) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // the dashboard replaces its menu once the profile arrives: look the grid up afresh while waiting
        ServerTestBase.await(() -> home.findViewById(R.id.menu_list) != null && ((RecyclerView) home.findViewById(R.id.menu_list)).getAdapter() != null
                && ((RecyclerView) home.findViewById(R.id.menu_list)).getAdapter().getItemCount() > 0);
        RecyclerView menu = home.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getItemCount() && find(menu, entry) == null; i++) {
            menu.scrollToPosition(i);
            ServerTestBase.await(() -> !menu.isLayoutRequested());
        }
        find(home.getWindow().getDecorView(), entry).performClick();
        ServerTestBase.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Taps the add button, picks the distributor in the real picker and hands the result back. */
    static void pickDistributor(Activity screen, String name) {
        screen.findViewById(R.id.iv_distributor_add).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        DistributorListActivity picker = Robolectric.buildActivity(DistributorListActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.list);
        ServerTestBase.await(() -> list.getAdapter() != null && rowTexts(list).contains(name));
        int position = rowTexts(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(screen).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the add-item button, picks the product in the real product list and enters the quantity. */
    static void pickProduct(Activity screen, String name, String quantity) {
        screen.findViewById(R.id.iv_add_item).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        OrderProductV2Activity picker = Robolectric.buildActivity(OrderProductV2Activity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        ServerTestBase.await(() -> list.getAdapter() != null && productNames(list).contains(name));
        int position = productNames(list).indexOf(name);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) firstOf(dialog.getWindow().getDecorView(), EditText.class)).setText(quantity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Name and quantity of each product row: "Mango Juice 250ml=60". */
    static List<String> productRows(Activity screen) {
        ViewGroup rows = screen.findViewById(R.id.ll_product_list);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            found.add(((TextView) row.getChildAt(0)).getText() + "=" + ((TextView) row.getChildAt(1)).getText());
        }
        return found;
    }

    static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return texts;
    }

    private static List<String> productNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((ProductDTO) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static View firstOf(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (View) view.getParent();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
