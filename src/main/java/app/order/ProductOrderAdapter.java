/*
 * Shows products in a RecyclerView grid and turns taps into order lines. setProducts stores the
 * full list and shows it through filterProducts with the last published filter text, while
 * ProductFilter filters in the background and publishes on the UI thread. Tapping an item opens a
 * quantity dialog. Confirming it writes the quantity into the quantities map, the item's binding
 * and the orderDetails list, recomputes that product's entry in amounts, and hands the whole list
 * to the callback. When the user holds the matching campaign permission, tapping the container of
 * a campaign product reports its id to the selection listener.
 */
package app.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.rtm.R;
import com.squareup.picasso.Picasso;

import d2.OrderDetailsUtils;
import helper.PermissionChecker;
import d2.ProductUtils;

import gb.CornerTransformation;

import i7.OrderDetailsCallback;
import i7.ProductSelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import enums.PermissionKey;
import n1.UnitType;

import u1.ProductItem;

import utils.UiUtils;
import u9.ValidationUtils;

import w1.ProductConverter;

import z1.ProductGridItemBinding;

public class ProductOrderAdapter extends RecyclerView.Adapter<ProductOrderAdapter.ProductViewHolder> implements Filterable {
    /**
     * Chooses the distributor variant everywhere it matters: the price shown, the campaign
     * permission checked, the unit name and the discount and amount calculations.
     */
    private final boolean isDistributor;
    private final boolean useDiscount;
    private final boolean useTax;
    private final boolean useSchemeRate;
    private final boolean useBonus;
    /**
     * When true, the quantity dialog accepts whole numbers only, whatever the product's unit.
     */
    private final boolean integerOnly;
    private final boolean showStock;
    private final boolean showPrice;
    private final OrderDetailsCallback callback;
    private final ProductSelectionListener selectionListener;
    private final Context context;
    private final boolean singleSelect = false;
    /**
     * The list the grid shows. It may be the very same list object as allItems when no filter text
     * is set.
     */
    private List<ProductItem> displayedItems = new ArrayList<>();
    /**
     * The unfiltered source. ProductFilter records this reference when filtering starts and
     * compares it when publishing, to detect a replacement made in between.
     */
    private List<ProductItem> allItems = new ArrayList<>();
    private ProductFilter filter;
    /**
     * Last filter text published by ProductFilter. Null or empty means no filtering, and
     * setProducts reapplies it to each new list.
     */
    private String filterText;
    /**
     * Entered quantities by product id. The dialog writes them and onBindViewHolder reads them,
     * and a confirmed entry of 0 stays in the map as 0.
     */
    private HashMap<Long, Double> quantities = new HashMap<>();
    /**
     * Total amount per product id, kept in step with orderDetails by updateOrderDetail.
     */
    private HashMap<Long, Double> amounts = new HashMap<>();
    /**
     * One entry per product with a positive quantity. It is changed in place and passed whole to
     * the callback.
     */
    private List<OrderDetailsBaseDTO> orderDetails = new ArrayList<>();

    public ProductOrderAdapter(Context context, OrderDetailsCallback callback,
                               ProductSelectionListener selectionListener,
                               boolean isDistributor, boolean useDiscount, boolean useTax,
                               boolean useSchemeRate, boolean useBonus, boolean integerOnly,
                               boolean showStock, boolean showPrice) {
        this.context = context;
        this.callback = callback;
        this.selectionListener = selectionListener;
        this.isDistributor = isDistributor;
        this.useDiscount = useDiscount;
        this.useTax = useTax;
        this.useSchemeRate = useSchemeRate;
        this.useBonus = useBonus;
        this.integerOnly = integerOnly;
        this.showStock = showStock;
        this.showPrice = showPrice;
    }

    /**
     * With no filter text the source list itself is returned, not a copy.
     */
    private static List<ProductItem> filterProducts(List<ProductItem> source, String filterText) {
        if (filterText == null || filterText.isEmpty()) return source;
        List<ProductItem> result = new ArrayList<>();
        for (ProductItem item : source) {
            if (matchesFilter(item, filterText)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * A product matches on its name or, failing that, its description. Null entries never match.
     */
    private static boolean matchesFilter(ProductItem item, String filterText) {
        if (item == null) return false;
        if (ValidationUtils.matchesSearch(item.getName(), filterText)) return true;
        return ValidationUtils.matchesSearch(item.getDescription(), filterText);
    }

    /**
     * Sets the entered quantities, keyed by product id.
     */
    public void setQuantities(HashMap<Long, Double> quantities) {
        // The caller's map is stored by reference, so quantities confirmed in the dialog also
        // appear in it. No views are refreshed here; new values show on the next bind.
        this.quantities = quantities != null ? quantities : new HashMap<>();
    }

    /**
     * Sets the total amounts, keyed by product id.
     */
    public void setAmounts(HashMap<Long, Double> amounts) {
        this.amounts = amounts != null ? amounts : new HashMap<>();
    }


    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards, so every caller shares one filter.
        if (filter == null) {
            filter = new ProductFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        final ProductItem item = displayedItems.get(position);

        holder.binding.setProduct(item);
        // Marking the holder non-recyclable keeps RecyclerView from handing this holder to another
        // position.
        holder.setIsRecyclable(false);
        // Applies the product binding now, before the views below are changed directly.
        holder.binding.executePendingBindings();

        // campaign indicator and background
        if (ValidationUtils.isNotEmpty(item.getCampaignInfo())) {
            // The campaign background, the indicator and the container click listener are set only
            // when the user has the campaign permission for the current mode.
            if (PermissionChecker.hasPermission(context,
                            isDistributor ? PermissionKey.VIEW_DISTRIBUTOR_CAMPAIGN : PermissionKey.VIEW_CUSTOMER_CAMPAIGN)) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.color_cornered_background);
                holder.binding.productContainer.setBackground(drawable);
                holder.binding.campaignIndicator.setVisibility(View.VISIBLE);

                holder.binding.productContainer.setOnClickListener(v -> onImageClick(item, v));
            }
        } else {
            holder.binding.productContainer.setBackground(null);
            holder.binding.campaignIndicator.setVisibility(View.GONE);
        }

        // price tag
        double price = isDistributor ? item.getDistributorPrice() : item.getPrice();
        holder.binding.setPrice(String.valueOf(price));

        // load product image
        String imageUrl = ProductUtils.getImageUrl(item);
        // Shows the placeholder while loading and the error drawable if loading fails, with all
        // four corners rounded.
        Picasso.get()
                .load(ValidationUtils.normalize(imageUrl))
                .placeholder(R.drawable.ic_product_order)
                .error(R.drawable.baseline_sync_problem_24)
                .transform(new CornerTransformation(4, 0, CornerTransformation.CornerType.ALL))
                .into(holder.binding.productImage);

        // show the entered quantity
        Double quantity = quantities.get(item.getId());
        holder.binding.setQuantity(quantity);

        // open the quantity dialog on item click
        holder.binding.getRoot().setOnClickListener(v -> onItemClick(item, holder, v));
    }

    /**
     * The view argument is not used; the dialog writes its result back through the row's binding.
     */
    private void onItemClick(ProductItem item, ProductViewHolder holder, View v) {
        showQuantityDialog(item, holder.binding);
    }

    private void onImageClick(ProductItem item, View v) {
        onProductSelected(item);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductGridItemBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.product_order_list_grid_item,
                parent,
                false
        );

        return new ProductViewHolder(binding);
    }

    /**
     * A null list becomes empty. The current filter text is reapplied, so a search in progress
     * survives a reload.
     */
    public void setProducts(List<ProductItem> products) {
        this.allItems = products != null ? products : new ArrayList<>();
        this.updateItems(filterProducts(this.allItems, this.filterText));
    }

    /**
     * Refreshes every row, since the whole list may have changed.
     */
    private void updateItems(List<ProductItem> items) {
        this.displayedItems = items != null ? items : new ArrayList<>();
        this.notifyDataSetChanged();
    }

    public void setOrderDetails(List<OrderDetailsBaseDTO> orderDetails) {
        // Stored by reference; updateOrderDetail adds, changes and removes entries in this same
        // list.
        this.orderDetails = orderDetails != null ? orderDetails : new ArrayList<>();
    }

    /**
     * Does nothing without a listener or an item.
     */
    private void onProductSelected(ProductItem item) {
        if (this.selectionListener != null && item != null) {
            this.selectionListener.onProductClick(item.getId());
        }
    }

    private void showQuantityDialog(ProductItem item, ProductGridItemBinding gridBinding) {
        final EditText editText = new EditText(context);

        // True when the product's unit name, for the current mode, equals UnitType.UNIT's name.
        // Together with integerOnly, this switches the keyboard from decimal to whole-number
        // input.
        boolean designUnit = ValidationUtils.isEqual(
                ProductUtils.getUnitName(ProductConverter.toProductDTO(item), isDistributor, false),
                UnitType.UNIT.getName());
        editText.setInputType(integerOnly || designUnit ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Prefills any earlier quantity and selects it all, so typing replaces it.
        Double currentQty = quantities.get(item.getId());
        if (currentQty != null) {
            editText.setText(UiUtils.formatNumber(context, currentQty));
        }
        editText.selectAll();

        // container for the quantity input
        LinearLayout container = new LinearLayout(context);
        // Padding values are in pixels.
        container.setPadding(64, 32, 64, 16);

        editText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        container.addView(editText);

        // Build custom title with product name + description
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setPadding(64, 40, 64, 8);

        TextView titleName = new TextView(context);
        titleName.setText(item.getName());
        titleName.setTextColor(context.getResources().getColor(R.color.colorBlack));
        titleName.setTextSize(18);
        titleName.setTypeface(null, Typeface.BOLD);
        titleLayout.addView(titleName);

        String description = ValidationUtils.normalize(item.getDescription());
        // The description row is added only when normalize gives a non-null value.
        if (description != null) {
            TextView titleDesc = new TextView(context);
            titleDesc.setText(description);
            titleDesc.setTextColor(context.getResources().getColor(R.color.colorTextGray));
            titleDesc.setTextSize(13);
            titleLayout.addView(titleDesc);
        }

        // Only OK commits the quantity. Cancel dismisses the dialog and changes nothing.
        new AlertDialog.Builder(context)
                .setCustomTitle(titleLayout)
                .setMessage(R.string.order_product_list_grid_enter_quantity)
                .setView(container)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onQuantityConfirmed(editText, item, gridBinding, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Empty or unparsable input becomes 0. A quantity of 0 removes the product's order line, so
     * clearing the field and pressing OK deletes it.
     */
    private void onQuantityConfirmed(EditText editText, ProductItem item, ProductGridItemBinding gridBinding, DialogInterface dialog, int which) {
        String input = editText.getText().toString().trim();
        double newQty = 0;
        try {
            newQty = Double.parseDouble(input);
        } catch (NumberFormatException e) {
            // treat as 0
        }

        // Updates the map, the visible row through its binding, and then the order lines, in that
        // order.
        quantities.put(item.getId(), newQty);
        gridBinding.setQuantity(newQty);
        updateOrderDetail(ProductConverter.toProductDTO(item), newQty);
    }

    /**
     * Example: entering 3 for a product with no line adds a line with quantity 3 and computed
     * amounts. Entering 0 later removes that line and the product's entry in amounts, and the
     * callback receives the list each time.
     */
    private void updateOrderDetail(ProductDTO product, double newQuantity) {
        // Products without an id are ignored, and the callback is not called.
        if (product == null || (product.getId() == null)) return;

        if (orderDetails == null) {
            orderDetails = new ArrayList<>();
        }

        // Find existing order detail for this product
        int existingIndex = -1;
        for (int i = 0; i < orderDetails.size(); i++) {
            // Existing lines are found with the product DTO's equals, not by id.
            if (product.equals(orderDetails.get(i).getProduct())) {
                existingIndex = i;
                break;
            }
        }

        if (existingIndex == -1) {
            // New product - add if quantity > 0
            if (newQuantity > 0) {
                OrderDetailsBaseDTO newDetail = new OrderDetailsBaseDTO();
                newDetail.setProduct(product);
                newDetail.setQuantity(newQuantity);
                // The discount is recomputed on every change. For a new line, the object returned
                // by calculateAmounts is the one added.
                newDetail.setDiscount(ProductUtils.getDiscount(product, isDistributor, false, useDiscount));
                newDetail = OrderDetailsUtils.calculateAmounts(newDetail, isDistributor, false, useDiscount, useTax, useSchemeRate, showStock, useBonus);
                orderDetails.add(newDetail);
            }
        } else {
            // Existing product - update quantity
            if (newQuantity <= 0) {
                orderDetails.remove(existingIndex);
            } else {
                OrderDetailsBaseDTO existing = orderDetails.get(existingIndex);
                existing.setQuantity(newQuantity);
                existing.setDiscount(ProductUtils.getDiscount(product, isDistributor, false, useDiscount));
                OrderDetailsUtils.calculateAmounts(existing, isDistributor, false, useDiscount, useTax, useSchemeRate, showStock, useBonus);
            }
        }

        // Update amounts map
        boolean productUpdated = false;
        if (ValidationUtils.isNotEmpty(orderDetails)) {
            for (OrderDetailsBaseDTO detail : orderDetails) {
                if (ValidationUtils.isEqual(detail.getProduct().getId(), product.getId())) {
                    if (detail.getQuantity() > 0) {
                        amounts.put(product.getId(), detail.getTotalAmount());
                    } else {
                        amounts.remove(product.getId());
                    }
                    productUpdated = true;
                }
            }
            if (!productUpdated) {
                amounts.remove(product.getId());
            }
        } else {
            // With no order lines left, every product's amount is cleared, not just this
            // product's.
            amounts.clear();
        }

        // Get updated amount for this product
        Double amount = amounts.get(product.getId());

        // Notify callback
        if (this.callback != null) {
            // The callback gets the adapter's own list instance, not a copy.
            callback.onOrderDetailsChanged(orderDetails);
        }
    }

    /**
     * Holds the row's data binding, whose root is the item view.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        ProductGridItemBinding binding;

        public ProductViewHolder(ProductGridItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Filters allItems against the typed text on a worker thread and publishes the result on the
     * UI thread.
     */
    public class ProductFilter extends Filter {
        /**
         * Carries the allItems reference that was filtered, so publishResults can tell whether
         * setProducts replaced the list meanwhile.
         */
        private class ProductFilterResults extends FilterResults {
            List<ProductItem> items;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            ProductFilterResults results = new ProductFilterResults();
            results.items = allItems;
            List<ProductItem> filtered = filterProducts(allItems, prefix != null ? prefix.toString() : null);
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Saved first so that setProducts, and the refilter below, both use the newest text.
            filterText = prefix != null ? prefix.toString() : null;
            List<ProductItem> sourceItems = results instanceof ProductFilterResults
                    ? ((ProductFilterResults) results).items : null;
            List<ProductItem> filtered;
            // the product list changed while filtering, so filter it again
            if (sourceItems != allItems) {
                // Example: if setProducts swapped in a new list while the worker ran, the stale
                // result is dropped and the new list is filtered here on the UI thread.
                filtered = filterProducts(allItems, filterText);
            } else {
                filtered = (List<ProductItem>) results.values;
            }
            updateItems(filtered);
        }
    }
}
