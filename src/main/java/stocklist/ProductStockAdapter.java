package stocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalveno.generic.dto.ProductStockDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import u9.ValidationUtils;
import utils.AmountFormatter;

/** Rows of product stock: the product's name, then its quantity and value. Filters by name. */
public class ProductStockAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<ProductStockDTO> all = new ArrayList<>();
    private List<ProductStockDTO> shown = new ArrayList<>();

    public ProductStockAdapter(Context context, List<? extends ProductStockDTO> stockList) {
        this.context = context;
        if (stockList != null) all.addAll(stockList);
        shown = new ArrayList<>(all);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public ProductStockDTO getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ProductStockDTO item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(nameOf(item));
        String quantity = String.format(Locale.US, "%.0f", item.getQuantity() == null ? 0.0 : item.getQuantity());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getValue() == null ? quantity
                : quantity + " · " + AmountFormatter.format(item.getValue()));
        return view;
    }

    private static String nameOf(ProductStockDTO item) {
        return item.getProduct() != null ? item.getProduct().getName() : item.getProductName();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                List<ProductStockDTO> found = new ArrayList<>();
                for (ProductStockDTO item : all) {
                    if (ValidationUtils.matchesSearch(nameOf(item), query == null ? "" : query.toString())) found.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                shown = (List<ProductStockDTO>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
