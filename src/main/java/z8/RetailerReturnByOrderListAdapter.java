/*
 * Shows return-by-order entries as list rows. setList passes the entries to the searchable base
 * adapter's setItems; createHolder caches each row's four text views; bind fills them from one
 * entry. The order id and return date share one formatted line, and each row gets a click that
 * opens the details destination with the return's id.
 */
package z8;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderListDTO;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableRecyclerAdapter;
import utils.DateUtils;
import utils.UiUtils;

/** Returns-by-order rows: the retailer, the order and day, the value and the approval status; a tap opens the return. */
public class RetailerReturnByOrderListAdapter extends SearchableRecyclerAdapter<RetailerReturnByOrderListDTO, RetailerReturnByOrderListAdapter.Holder> {

    public RetailerReturnByOrderListAdapter(Context context) {
        super(context, R.layout.retailer_return_by_order_list_item);
    }

    public void setList(List<RetailerReturnByOrderListDTO> list) {
        setItems(list);
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, RetailerReturnByOrderListDTO item) {
        holder.customer.setText(UiUtils.getDisplayText(context, item.getCustomerName()));
        // Id and date are both formatted and combined into one string, so the order label carries
        // both.
        holder.order.setText(context.getString(R.string.return_by_order_row_order, UiUtils.formatId(context, item.getOrderId()),
                DateUtils.formatDate(item.getReturnDate())));
        holder.amount.setText(UiUtils.formatAmount(context, item.getTotalAmount()));
        holder.status.setText(UiUtils.getStatusText(context, item.getApprovalStatus()));
        // The listener is set again on every bind and captures that bind's item, so a recycled row
        // opens the entry it now shows.
        holder.itemView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            // The id goes under the "RETURN_DETAILS_KEY" key, which the details destination has to
            // read with the same name.
            args.putLong("RETURN_DETAILS_KEY", item.getId());
            // findNavController walks up from the tapped row and throws IllegalStateException if
            // the list is not inside a navigation host.
            Navigation.findNavController(v).navigate(R.id.dest_retailer_return_by_order_details, args);
        });
    }

    /**
     * Looks up the views once per row so that bind does no view searches.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView customer;
        final TextView order;
        final TextView amount;
        final TextView status;

        Holder(View row) {
            super(row);
            customer = row.findViewById(R.id.tv_return_customer);
            order = row.findViewById(R.id.tv_return_order);
            amount = row.findViewById(R.id.tv_return_amount);
            status = row.findViewById(R.id.tv_return_status);
        }
    }
}
