/*
 * Keeps the full product list and a filtered copy that the rows are drawn from. setProducts
 * replaces the list and applies the last query again, filter rebuilds the shown list, and getView
 * fills each row from that list. Quantities are looked up by product id when a row is drawn, so
 * setQuantities only needs to trigger a redraw.
 */
package com.dalveno.generic.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rows of the product lists: name, code and line, and the picked quantity where there is one. */
public class ProductListAdapter extends BaseAdapter {

    private final Context context;
    private List<ProductDTO> products = new ArrayList<>();
    /**
     * What getCount, getItem and getView index into; it is always the result of the latest filter
     * call.
     */
    private List<ProductDTO> shown = new ArrayList<>();
    private Map<Long, Integer> quantities = new HashMap<>();
    private String query = "";

    public ProductListAdapter(Context context) {
        this.context = context;
    }

    public void setProducts(List<ProductDTO> products) {
        // A null list is treated as empty. Filtering again with the stored query keeps the current
        // search across a reload.
        this.products = products == null ? new ArrayList<>() : products;
        filter(query);
    }

    public List<ProductDTO> getProducts() {
        return products;
    }

    public void setQuantities(Map<Long, Integer> quantities) {
        this.quantities = quantities;
        notifyDataSetChanged();
    }

    /** Keeps the products whose name or code contains the text. */
    public void filter(String text) {
        // The query is trimmed, lowercased once and stored, so a later setProducts reuses it; null
        // or blank text shows every product. Example: " ABC " becomes "abc" and matches the name
        // "Abcde" or the code "xAbc1", with case ignored on both sides.
        query = text == null ? "" : text.trim().toLowerCase();
        List<ProductDTO> found = new ArrayList<>();
        for (ProductDTO p : products) {
            if (query.isEmpty() || (p.getName() != null && p.getName().toLowerCase().contains(query))
                    || (p.getCode() != null && p.getCode().toLowerCase().contains(query))) found.add(p);
        }
        shown = found;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public ProductDTO getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = shown.get(position).getId();
        // Products without an id fall back to their row position, so such ids are only unique
        // within the current filter result.
        return id == null ? position : id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        ProductDTO p = getItem(position);
        ((TextView) view.findViewById(R.id.tv_product_name)).setText(p.getName());
        ((TextView) view.findViewById(R.id.tv_product_code)).setText(context.getString(R.string.product_code_line_tv, p.getCode(),
                p.getProductLineName() == null ? context.getString(R.string.common_placeholder) : p.getProductLineName()));
        TextView quantityView = view.findViewById(R.id.tv_quantity);
        // With no entry for the product's id, the quantity line is hidden; a recycled row is
        // therefore reset either way.
        Integer quantity = quantities.get(p.getId());
        quantityView.setVisibility(quantity == null ? View.GONE : View.VISIBLE);
        if (quantity != null) quantityView.setText(context.getString(R.string.product_quantity_tv, quantity));
        return view;
    }
}
