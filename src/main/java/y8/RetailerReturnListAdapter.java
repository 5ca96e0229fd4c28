/*
 * Turns each retailer return into a row of three text views. Changes to the list go through
 * setItems of the searchable base adapter.
 */
package y8;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.RetailerReturnListDTO;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableRecyclerAdapter;
import utils.AmountFormatter;
import utils.DateUtils;

/** Retailer return rows: the customer, the distributor and date, and the value. */
public class RetailerReturnListAdapter extends SearchableRecyclerAdapter<RetailerReturnListDTO, RetailerReturnListAdapter.Holder> {

    public RetailerReturnListAdapter(Context context) {
        super(context, R.layout.retailer_return_list_item);
    }

    /**
     * Only forwards to setItems of SearchableRecyclerAdapter.
     */
    public void setList(List<RetailerReturnListDTO> list) {
        setItems(list);
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, RetailerReturnListDTO item) {
        holder.customer.setText(item.getCustomerName());
        // Joins the distributor name and the formatted return date with a middle dot. String
        // concatenation writes a null name as the text null.
        holder.details.setText(item.getDistributorName() + " · " + DateUtils.formatDate(item.getReturnDate()));
        // A missing total leaves the value blank instead of formatting null.
        holder.value.setText(item.getTotalValue() == null ? "" : AmountFormatter.format(item.getTotalValue()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView customer;
        final TextView details;
        final TextView value;

        Holder(View row) {
            super(row);
            customer = row.findViewById(R.id.tv_customer);
            details = row.findViewById(R.id.tv_details);
            value = row.findViewById(R.id.tv_value);
        }
    }
}
