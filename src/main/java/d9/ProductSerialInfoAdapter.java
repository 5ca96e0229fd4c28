package d9;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalveno.generic.dto.ProductSerialInfoDTO;

import java.util.ArrayList;
import java.util.List;

import u9.ValidationUtils;

/** Rows of serial-tracked units: the product's name, then the serial. Filters by name or serial. */
public class ProductSerialInfoAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<ProductSerialInfoDTO> all = new ArrayList<>();
    private List<ProductSerialInfoDTO> shown;

    public ProductSerialInfoAdapter(Context context, List<ProductSerialInfoDTO> list) {
        this.context = context;
        if (list != null) all.addAll(list);
        shown = new ArrayList<>(all);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public ProductSerialInfoDTO getItem(int position) {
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
        ProductSerialInfoDTO item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getProduct() == null ? "" : item.getProduct().getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getSerialNumber());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                String q = query == null ? "" : query.toString();
                List<ProductSerialInfoDTO> found = new ArrayList<>();
                for (ProductSerialInfoDTO item : all) {
                    String name = item.getProduct() == null ? null : item.getProduct().getName();
                    if (ValidationUtils.matchesSearch(name, q) || ValidationUtils.matchesSearch(item.getSerialNumber(), q)) found.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                shown = (List<ProductSerialInfoDTO>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
