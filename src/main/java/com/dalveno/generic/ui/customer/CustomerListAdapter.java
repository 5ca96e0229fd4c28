/*
 * RecyclerView adapter over two lists: customers, the full list handed to setCustomerList, and
 * shown, which the rows display. The Filter from getFilter builds a new matching list from
 * customers in performFiltering and swaps it into shown in publishResults, so a search never
 * changes customers itself. Rows are filled by the static bind, which CustomerListActivity also
 * uses for its own list. A row tap starts the details screen through the fragment, so its result
 * reaches that fragment.
 */
package com.dalveno.generic.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.UiUtils;

/**
 * The rows of a customer list (name, code, mobile, market), searchable by name, code or mobile.
 * A tap opens the customer's details for result 4001, so the hosting fragment can reload after the
 * customer was acted on.
 */
public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.Holder> implements Filterable {

    private final Context context;
    private final Fragment fragment;
    /**
     * Held as given, not copied; null becomes an empty list.
     */
    private List<CustomerDTO> customers = new ArrayList<>();
    private List<CustomerDTO> shown = new ArrayList<>();
    private Filter filter;

    public CustomerListAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setCustomerList(List<CustomerDTO> customers) {
        this.customers = customers != null ? customers : new ArrayList<>();
        // shown is reset to all customers, so any search in force before this call is dropped from
        // the display.
        this.shown = new ArrayList<>(this.customers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_customer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Positions index into shown, and getItemCount reports its size, so the two always agree.
        CustomerDTO customer = shown.get(position);
        bind(holder.itemView, customer);
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, CustomerDetailsActivity.class);
            intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
            // Started from the fragment rather than the context so that the result for request
            // code 4001 is delivered to the fragment.
            fragment.startActivityForResult(intent, 4001);
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    /** Fills a customer row. */
    static void bind(View row, CustomerDTO customer) {
        // The context is taken from the row itself, so callers without a context at hand, such as
        // the activity's anonymous adapter, can use this method.
        Context context = row.getContext();
        ((TextView) row.findViewById(R.id.tv_customer_name)).setText(UiUtils.getDisplayText(context, customer.getCustomerName()));
        ((TextView) row.findViewById(R.id.tv_customer_code)).setText(UiUtils.getDisplayText(context, customer.getCustomerCode()));
        ((TextView) row.findViewById(R.id.tv_customer_mobile)).setText(UiUtils.getDisplayText(context, customer.getMobile()));
        ((TextView) row.findViewById(R.id.tv_customer_market)).setText(UiUtils.getDisplayText(context, customer.getMarketName()));
    }

    @Override
    public Filter getFilter() {
        // One Filter is created on first use and reused by every later call.
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Null or blank text matches everyone. Matching ignores case and looks at name,
                // code and mobile only, not at the market.
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<CustomerDTO> found = new ArrayList<>();
                for (CustomerDTO customer : customers) {
                    if (text.isEmpty() || matches(customer.getCustomerName(), text) || matches(customer.getCustomerCode(), text)
                            || matches(customer.getMobile(), text)) {
                        found.add(customer);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // shown becomes the list built in performFiltering; customers is left as it was.
                shown = (List<CustomerDTO>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    private static boolean matches(String value, String text) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
