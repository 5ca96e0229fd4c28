/*
 * Draws a grid of order items from the shown list and marks each cell whose product appears among
 * the caller's selected items that are not null and not deleted. The adapter never edits the
 * selection itself. A tap reports the opposite of the cell's drawn state to the listener and
 * redraws every cell, so the marking follows whatever the selection list holds by then. Filtering
 * swaps the shown list and leaves the items and the selection untouched.
 */
package com.dalveno.generic.ui.productOrderGridView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchFilter;
import receiveDelivery.ProductOrderItem;
import u9.ValidationUtils;

/**
 * The cells of the product grid: each shows a product's name and code and is marked while it is
 * in the selection. A tap toggles it and tells the listener; the filter keeps the items whose name
 * or code contains the query.
 */
public class ProductOrderGridAdapter extends RecyclerView.Adapter<ProductOrderGridAdapter.ViewHolder> implements Filterable {

    public interface SelectionListener {
        void onSelectionChanged(ProductOrderItem item, Boolean selected);
    }

    private final Context context;
    private final SelectionListener listener;
    /**
     * items and selectedItems are the caller's lists, kept by reference, so changes made to them
     * elsewhere show on the next redraw.
     */
    private final List<ProductOrderItem> items;
    private final List<ProductOrderItem> selectedItems;
    /**
     * Starts as the same list as items and is replaced by each filter result.
     */
    private List<ProductOrderItem> shown;

    public ProductOrderGridAdapter(Context context, SelectionListener listener, List<ProductOrderItem> items, List<ProductOrderItem> selectedItems) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.selectedItems = selectedItems;
        this.shown = items;
    }

    /**
     * A linear scan over the selection. An item counts as selected when any non-null, not-deleted
     * entry has an equal product, so two items with the same product are marked together.
     */
    private boolean isSelected(ProductOrderItem item) {
        for (ProductOrderItem selected : selectedItems) {
            if (selected != null && !ValidationUtils.isTrue(selected.getDeleted())
                    && ValidationUtils.isEqual(selected.getProduct(), item.getProduct())) return true;
        }
        return false;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductOrderItem item = shown.get(position);
        ProductDTO product = item.getProduct();
        holder.name.setText(product == null ? "" : product.getName());
        holder.code.setText(product == null ? "" : product.getCode());
        // Computed at bind time and captured by the click lambda below, so a tap acts on the state
        // the cell was drawn with.
        boolean selected = isSelected(item);
        holder.itemView.setSelected(selected);
        holder.itemView.setBackgroundResource(selected ? R.color.grid_item_selected : R.color.grid_item_normal);
        holder.itemView.setOnClickListener(v -> {
            // Reports the requested new state, the inverse of what this cell showed when it was
            // bound.
            listener.onSelectionChanged(item, !selected);
            // Redraws all cells rather than only this one, since several items can share a product
            // and change state together.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter over the full items list, never over the previous result.
        // An item without a product offers no search texts.
        return new SearchFilter<>(items, item -> item.getProduct() == null ? new String[0]
                : new String[]{item.getProduct().getName(), item.getProduct().getCode()}, found -> {
            shown = found;
            notifyDataSetChanged();
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_product_name);
            code = view.findViewById(R.id.tv_product_code);
        }
    }
}
