/*
 * Robolectric tests of the product screens against the test server: the list and picker
 * activities, the details activity, the catalogue's details fragment, the grid dialog for choosing
 * products, and the local ProductManager store. Most tests first build HomeActivity through home()
 * so the user and profile are loaded. They then start the screen under test with the extras its
 * callers pass, wait for the server's products to be bound, and act on rows, dialogs or menu
 * items. The private helpers find rows by product name, answer the quantity dialog and open and
 * tap the grid dialog, idling the main looper after each action so its effects are visible to the
 * asserts.
 */
package com.dalveno.rtm.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.product.OrderProductMultipleSelectionV2Activity;
import com.dalveno.generic.ui.product.OrderProductV2Activity;
import com.dalveno.generic.ui.product.ProductDetailsActivity;
import com.dalveno.generic.ui.product.ProductDetailsFragment;
import com.dalveno.generic.ui.product.ProductListActivity;
import com.dalveno.generic.ui.productOrderGridView.ProductOrderGridDialog;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import database.ProductManager;
import entity.ProductEntity;
import model.OrderData;

/**
 * Extends ServerTestBase directly, so await here is that base's own, without the people tests'
 * extra retries.
 */
public class ProductScreensTest extends ServerTestBase {

    // --- helpers ---

    private HomeActivity home() {
        // setup() runs create, start and resume. The wait then holds until the signed-in user is
        // known and the dashboard menu has entries, so later taps can find them.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> helper.UserUtils.getUser(activity) != null && activity.findViewById(R.id.menu_list) != null
                && ((RecyclerView) activity.findViewById(R.id.menu_list)).getAdapter() != null
                && ((RecyclerView) activity.findViewById(R.id.menu_list)).getAdapter().getItemCount() > 0);
        return activity;
    }

    /** Taps the dashboard entry with this title (scrolling the grid to it) and returns the Intent it started, if any. */
    private Intent tapMenu(HomeActivity activity, String title) {
        RecyclerView menu = activity.findViewById(R.id.menu_list);
        // entryPosition finds the entry's adapter position by title, and row gives the holder at
        // that position, whose item view receives the click.
        Screens.row(menu, Screens.entryPosition(menu, title)).itemView.performClick();
        // Idling the main looper runs the click's queued work before the started Intent is read. A
        // tap that navigates inside the home screen starts nothing, and then this returns null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search for a shown TextView whose whole text equals the given string. It returns
     * the first match in child order, or null.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Casts each adapter item to ProductDTO, so it fits only lists whose adapters hold products.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((ProductDTO) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * Fails the test if the name is not listed, then clicks that position with a null view and
     * item id from the adapter.
     */
    private static void clickRow(ListView list, String name) {
        int position = names(list).indexOf(name);
        assertTrue(name + " listed", position >= 0);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Answers the latest alert dialog, the quantity prompt opened by the preceding row click, with
     * the given text and presses its positive button.
     */
    private static void enterQuantity(String quantity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_quantity)).setText(quantity);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The grid button opens the dialog inside the fragment held in fragment_container, so the
     * dialog is looked up by tag in that fragment's child manager; null fails the test.
     */
    private static ProductOrderGridDialog openGrid(FragmentActivity activity) {
        activity.findViewById(R.id.btn_grid).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ProductOrderGridDialog dialog = (ProductOrderGridDialog) host.getChildFragmentManager().findFragmentByTag("product_grid");
        assertNotNull(dialog);
        return dialog;
    }

    /** Taps the grid cell showing this product name. */
    private static void tapCell(ProductOrderGridDialog dialog, String name) {
        RecyclerView grid = dialog.requireView().findViewById(R.id.recycler_view);
        // A RecyclerView creates its child views only during layout, so it is measured and laid
        // out at 1080 by 1200 px before find can see the cells. The click then goes to the label's
        // parent, the cell view, not the label itself.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1200);
        View cell = find(grid, name);
        assertNotNull(name + " in the grid", cell);
        ((View) cell.getParent()).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * After a search, this count is the number of matching products.
     */
    private static int cellCount(ProductOrderGridDialog dialog) {
        return ((RecyclerView) dialog.requireView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    // --- jobs ---

    @Test
    public void pickOneProductForTheCaller() {
        // as ReturnAddActivity opens it for a customer return: SELECT_ONLY, IS_PRIMARY=false
        home();  // signs in and loads the profile
        // SELECT_ONLY makes a row click return the product. IS_PRIMARY false leaves four products,
        // against six when it is true.
        Intent intent = new Intent(context, OrderProductV2Activity.class).putExtra("SELECT_ONLY", true).putExtra("IS_PRIMARY", false);
        OrderProductV2Activity activity = Robolectric.buildActivity(OrderProductV2Activity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // The wait requires the POST to product/list in the request log as well as four bound
        // rows.
        await(() -> server.getRequestLog().contains("POST product/list") && list.getAdapter().getCount() == 4);
        // only the products available for secondary orders
        assertEquals(List.of("Bath Soap 100g", "Display Cooler", "Lemon Soda 500ml", "Mango Juice 250ml"), names(list));

        // In select mode the click finishes the activity with RESULT_OK and puts the picked
        // ProductDTO under PRODUCT_DETAILS_KEY.
        clickRow(list, "Lemon Soda 500ml");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ProductDTO picked = (ProductDTO) shadowOf(activity).getResultIntent().getSerializableExtra("PRODUCT_DETAILS_KEY");
        assertEquals(Long.valueOf(14), picked.getId());
    }

    @Test
    public void searchThatMatchesNothingShowsTheEmptyList() {
        home();  // signs in and loads the profile
        Intent intent = new Intent(context, OrderProductV2Activity.class).putExtra("SELECT_ONLY", true).putExtra("IS_PRIMARY", true);
        OrderProductV2Activity activity = Robolectric.buildActivity(OrderProductV2Activity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 6);
        ((EditText) activity.findViewById(R.id.et_search)).setText("chips");
        // The filter runs on the text change itself: names are read straight after setText with no
        // wait, and "chips" matches regardless of case.
        assertEquals(List.of("Potato Chips 50g"), names(list));
        ((EditText) activity.findViewById(R.id.et_search)).setText("no such thing");
        assertEquals(0, list.getAdapter().getCount());
        // With no match the adapter is empty and tv_empty shows, while the activity stays open.
        assertTrue(activity.findViewById(R.id.tv_empty).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void browseProductsFromTheMenuAndRefreshDetailsInTheActivity() {
        // The Products entry only yields the Intent, so the test starts OrderProductV2Activity
        // with it by hand.
        Intent started = tapMenu(home(), "Products");
        assertEquals(OrderProductV2Activity.class.getName(), started.getComponent().getClassName());
        OrderProductV2Activity list = Robolectric.buildActivity(OrderProductV2Activity.class, started).setup().get();
        ListView listView = list.findViewById(R.id.list_view);
        await(() -> listView.getAdapter().getCount() == 6);
        // Outside select mode, a row click opens the details screen instead of returning the
        // product.
        clickRow(listView, "Mango Juice 250ml");
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());

        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, details).setup().get();
        List<String> shown = texts(activity.getWindow().getDecorView());
        // Prices show with two decimals and distributor discounts as percent with one decimal, so
        // the expected strings fix these formats.
        assertTrue(shown.toString(), shown.containsAll(List.of("Mango Juice 250ml", "Code: BEV-001", "MRP: 30.00", "Trade price: 24.50",
                "VAT: 2.50", "Dealer price: 26.00", "Retail price: 27.50", "Retail VAT: 2.75", "Dealer order: Yes",
                // distributor discounts in percent (the user's config), dealer and customer as amounts
                "Min: 1.0%", "Max: 5.0%", "Default: 2.0%", "Max: 0.80", "Max: 0.50",
                "Ready-to-drink mango juice, 24 packs a carton.")));
        assertTrue(activity.findViewById(R.id.slider).isShown());

        // the server's price changes; the refresh item fetches it, shows it and stores it
        server.store.find("products", 11).addProperty("tradePrice", 25.0);
        // The refresh entry is the options item with id 0, and selecting it asks the server again.
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(0));
        activity.onOptionsItemSelected(new RoboMenuItem(0));
        await(() -> texts(activity.getWindow().getDecorView()).contains("Trade price: 25.00"));
        // The fetched price must also be written to the local ProductManager database, not only
        // shown.
        assertEquals(25.0, ProductManager.getInstance(((DalveNoApplication) context).getDatabase()).getProduct(11L).getTradePrice(), 0.001);
    }

    /**
     * Both LiveData returned by observe for one id must see the second update's price, 15.5
     * replaced by 16.0.
     */
    @Test
    public void twoScreensObservingOneProductBothGetTheNewerCopy() {
        ProductManager manager = ProductManager.getInstance(((DalveNoApplication) context).getDatabase());
        ProductDTO product = new ProductDTO();
        product.setId(12L);
        product.setTradePrice(15.5);
        manager.update(product);
        LiveData<ProductEntity> first = manager.observe(12L);
        LiveData<ProductEntity> second = manager.observe(12L);
        product.setTradePrice(16.0);
        manager.update(product);
        assertEquals(16.0, first.getValue().getProduct().getTradePrice(), 0.001);
        assertEquals(16.0, second.getValue().getProduct().getTradePrice(), 0.001);
    }

    /**
     * The product exists only in the Intent, and the server no longer has it. The refresh's GET
     * fails with No such product, and the screen keeps the price it was given, 15.50.
     */
    @Test
    public void refreshOfAProductTheServerNoLongerHasKeepsTheShownDetails() {
        home();  // signs in and loads the profile
        Intent details = new Intent(context, ProductDetailsActivity.class);
        ProductDTO product = new ProductDTO();
        product.setId(12L);
        product.setName("Potato Chips 50g");
        product.setTradePrice(15.5);
        details.putExtra("PRODUCT_DETAILS_KEY", product);
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, details).setup().get();
        // Removing id 12 from the store after the screen has started means only the refresh misses
        // it.
        server.store.list("products").removeIf(p -> p.get("id").getAsLong() == 12);
        activity.onOptionsItemSelected(new RoboMenuItem(0));
        // the progress dialog is an alert dialog too: wait for the error's
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("No such product"));
        assertTrue(server.getRequestLog().contains("GET product/details/12"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Trade price: 15.50"));
    }

    /**
     * The stored product 11 has two pictures, and the slider's indicator has one child per slide.
     * A refresh must replace the slides rather than append the same two again.
     */
    @Test
    public void aRefreshShowsTheProductsPicturesOnceEach() {
        home();  // signs in and loads the profile
        ProductDTO product = new Gson().fromJson(server.store.find("products", 11), ProductDTO.class);
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(context, ProductDetailsActivity.class).putExtra("PRODUCT_DETAILS_KEY", product)).setup().get();
        SliderLayout slider = activity.findViewById(R.id.slider);
        assertEquals(2, slider.getPagerIndicator().getChildCount());
        activity.onOptionsItemSelected(new RoboMenuItem(0));
        // The latest dialog right after selecting refresh is its progress dialog, and its closing
        // marks the refresh as done.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        // the front and the back, not each twice
        assertEquals(2, slider.getPagerIndicator().getChildCount());
    }

    /**
     * Product catalogue opens a list inside the home screen rather than a new activity, so the
     * list and then the details fragment are found in the home window.
     */
    @Test
    public void productCatalogueOpensDetailsFragmentWhichRefreshesFromTheServer() {
        HomeActivity activity = home();
        tapMenu(activity, "Product catalogue");
        await(() -> activity.findViewById(R.id.list_view) != null
                && ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount() == 6);
        ListView list = activity.findViewById(R.id.list_view);
        clickRow(list, "Potato Chips 50g");
        await(() -> texts(activity.getWindow().getDecorView()).contains("Trade price: 15.50"));
        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(List.of("Code: SNK-001", "Line: Snacks", "Salted potato chips.")));

        server.store.find("products", 12).addProperty("tradePrice", 16.0);
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The details fragment is the nav host's primary navigation fragment, and its refresh item
        // is R.id.action_refresh, not 0.
        ProductDetailsFragment fragment = (ProductDetailsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        await(() -> texts(activity.getWindow().getDecorView()).contains("Trade price: 16.00"));
    }

    /**
     * After a third picture is added on the server, a refresh must give three slides: the new one
     * plus the two already shown, each once.
     */
    @Test
    public void aRefreshOfTheCatalogueDetailsShowsEachPictureOnce() {
        HomeActivity activity = home();
        tapMenu(activity, "Product catalogue");
        await(() -> activity.findViewById(R.id.list_view) != null
                && ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount() == 6);
        clickRow(activity.findViewById(R.id.list_view), "Mango Juice 250ml");
        await(() -> activity.findViewById(R.id.slider) != null);
        SliderLayout slider = activity.findViewById(R.id.slider);
        await(() -> slider.getPagerIndicator().getChildCount() == 2);

        JsonObject side = new JsonObject();
        side.addProperty("id", 4);
        side.addProperty("image", "images/products/snk-001.png");  // a stored picture: a missing one would fail to load
        server.store.find("products", 11).getAsJsonArray("imageList").add(side);
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        ProductDetailsFragment fragment = (ProductDetailsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // Waits for any change from two slides, then checks that the count is exactly three.
        await(() -> slider.getPagerIndicator().getChildCount() != 2);
        // the front, the back and the added one, not the first two again
        assertEquals(3, slider.getPagerIndicator().getChildCount());
    }

    /**
     * Each row click opens a quantity dialog, and a blank quantity leaves that product out. The
     * result therefore holds two products, with their quantities in pick order.
     */
    @Test
    public void pickSeveralProductsWithQuantities() {
        home();  // signs in and loads the profile
        OrderProductMultipleSelectionV2Activity activity = Robolectric.buildActivity(OrderProductMultipleSelectionV2Activity.class,
                new Intent(context, OrderProductMultipleSelectionV2Activity.class)).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 6);
        clickRow(list, "Mango Juice 250ml");
        enterQuantity("3");
        clickRow(list, "Potato Chips 50g");
        enterQuantity("2");
        clickRow(list, "Lemon Soda 500ml");
        enterQuantity("");  // no quantity: not picked

        // Done returns RESULT_OK with an OrderData whose product and quantity lists line up by
        // index.
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        OrderData data = (OrderData) shadowOf(activity).getResultIntent().getSerializableExtra("ORDER_DATA_KEY");
        assertEquals(List.of(11L, 12L), List.of(data.getProductList().get(0).getId(), data.getProductList().get(1).getId()));
        assertEquals(List.of(3, 2), data.getQuantityList());
    }

    /**
     * Products picked in the list show as picked in the grid. Tapping a picked cell removes it,
     * and tapping any other cell adds it with quantity 1.
     */
    @Test
    public void gridDialogSearchesAndAddsSeveralProducts() {
        home();  // signs in and loads the profile
        OrderProductMultipleSelectionV2Activity activity = Robolectric.buildActivity(OrderProductMultipleSelectionV2Activity.class,
                new Intent(context, OrderProductMultipleSelectionV2Activity.class)).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 6);
        clickRow(list, "Visi Freezer");
        enterQuantity("4");

        ProductOrderGridDialog grid = openGrid(activity);
        assertEquals(6, cellCount(grid));
        // Visi Freezer was picked with 4 in the list; this tap takes it out, so it is absent from
        // the result.
        tapCell(grid, "Visi Freezer");   // taken out again
        androidx.appcompat.widget.SearchView search = grid.requireView().findViewById(R.id.search_view);
        // Searching bev leaves two of the six cells.
        search.setQuery("bev", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, cellCount(grid));
        tapCell(grid, "Mango Juice 250ml");
        tapCell(grid, "Lemon Soda 500ml");
        grid.requireView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The result is read after the back press: the grid's picks in tap order, each with
        // quantity 1.
        activity.onBackPressed();
        OrderData data = (OrderData) shadowOf(activity).getResultIntent().getSerializableExtra("ORDER_DATA_KEY");
        List<String> picked = new ArrayList<>();
        for (ProductDTO p : data.getProductList()) picked.add(p.getName());
        assertEquals(List.of("Mango Juice 250ml", "Lemon Soda 500ml"), picked);
        assertEquals(List.of(1, 1), data.getQuantityList());
    }

    @Test
    public void gridDialogSingleSelectPicksOneProduct() {
        home();  // signs in and loads the profile
        // FOR_DEALER_ORDER limits the list to the two dealer-order products, and in select mode
        // one grid tap picks a product and finishes.
        Intent intent = new Intent(context, OrderProductV2Activity.class).putExtra("SELECT_ONLY", true).putExtra("FOR_DEALER_ORDER", true);
        OrderProductV2Activity activity = Robolectric.buildActivity(OrderProductV2Activity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 2);  // the dealer-order products
        ProductOrderGridDialog grid = openGrid(activity);
        assertEquals(2, cellCount(grid));
        tapCell(grid, "Potato Chips 50g");
        assertTrue(activity.isFinishing());
        ProductDTO picked = (ProductDTO) shadowOf(activity).getResultIntent().getSerializableExtra("PRODUCT_DETAILS_KEY");
        assertEquals(Long.valueOf(12), picked.getId());
    }

    @Test
    public void returnPickerListsSerialTrackedProductsOfTheChannel() {
        // as ReturnAddActivity opens it in serial mode for a distributor's main stock
        home();  // signs in and loads the profile
        // The TYPE extra chooses the filter. Main-stock returns list two serial-tracked products;
        // customer returns list only the one also sold in secondary orders.
        Intent intent = new Intent(context, ProductListActivity.class).putExtra("TYPE", "PRODUCT_ADVICE_FOR_RETURN_FROM_MAIN_STOCK").putExtra("SELECT_ONLY", true);
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(List.of("Display Cooler", "Visi Freezer"), names(list));
        clickRow(list, "Visi Freezer");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Long.valueOf(16), ((ProductDTO) shadowOf(activity).getResultIntent().getSerializableExtra("PRODUCT_DETAILS_KEY")).getId());

        // for a customer return: serial-tracked products of secondary orders only
        Intent customer = new Intent(context, ProductListActivity.class).putExtra("TYPE", "PRODUCT_ADVICE_FOR_CUSTOMER_RETURN").putExtra("SELECT_ONLY", true);
        ProductListActivity second = Robolectric.buildActivity(ProductListActivity.class, customer).setup().get();
        ListView secondList = second.findViewById(R.id.list_view);
        await(() -> secondList.getAdapter().getCount() > 0);
        assertEquals(List.of("Display Cooler"), names(secondList));
    }

    /**
     * The user's permissions and user types are emptied before home() loads the profile. The
     * details screen therefore hides the dealer rows despite the product's dealer price and shows
     * no refresh item, while the customer price stays visible.
     */
    @Test
    public void withoutTheProductListPermissionOrDealerTypeThereIsNoRefreshAndNoDealerRows() {
        JsonObject user = server.store.list("users").get(0);
        user.add("permissions", new JsonArray());
        user.add("userTypes", new JsonArray());
        home();
        ProductDTO product = new ProductDTO();
        product.setId(11L);
        product.setDealerPrice(26.0);
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(context, ProductDetailsActivity.class).putExtra("PRODUCT_DETAILS_KEY", product)).setup().get();
        assertFalse(activity.findViewById(R.id.tv_dealer_price).isShown());
        assertFalse(activity.findViewById(R.id.tv_dealer_min_discount).isShown());
        assertTrue(activity.findViewById(R.id.tv_customer_price).isShown());
        // findItem returns null when the menu has no item with id 0.
        assertEquals(null, shadowOf(activity).getOptionsMenu().findItem(0));
    }

}
