/*
 * Supplies SearchableListAdapter with the three strings it needs for each stock row: title,
 * subtitle and search text. The title comes from the linked product when there is one. Search uses
 * that same title, so filtering matches names only.
 */
package stocklist;

import android.content.Context;

import com.dalveno.generic.dto.ProductStockDTO;

import java.util.List;
import java.util.Locale;

import adapter.SearchableListAdapter;
import utils.AmountFormatter;

/** Rows of product stock: the product's name, then its quantity and value. Filters by name. */
public class ProductStockAdapter extends SearchableListAdapter<ProductStockDTO> {

    public ProductStockAdapter(Context context, List<? extends ProductStockDTO> stockList) {
        super(context, stockList);
    }

    @Override
    protected String getTitle(ProductStockDTO item) {
        // Uses the nested product's name first, and productName only when no product object is
        // attached.
        return item.getProduct() != null ? item.getProduct().getName() : item.getProductName();
    }

    @Override
    protected String getSubtitle(ProductStockDTO item) {
        // A null quantity shows as 0, and %.0f rounds to a whole number, so 12.6 becomes 13;
        // Locale.US keeps Western digits.
        String quantity = String.format(Locale.US, "%.0f", item.getQuantity() == null ? 0.0 : item.getQuantity());
        // With no value the subtitle is the quantity alone; otherwise it is, for example, "13 · "
        // followed by the formatted value.
        return item.getValue() == null ? quantity : quantity + " · " + AmountFormatter.format(item.getValue());
    }

    @Override
    protected String getSearchText(ProductStockDTO item) {
        return getTitle(item);
    }
}
