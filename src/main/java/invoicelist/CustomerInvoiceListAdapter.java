/*
 * Shows customer invoices as rows of number, customer name, invoice date and total amount. The
 * searchable base adapter holds the items and calls createHolder, bind and getSearchTexts. This
 * class supplies those three pieces and also inflates its own rows.
 */
package invoicelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.CustomerInvoiceListDTO;
import com.dalveno.rtm.R;

import adapter.SearchableRecyclerAdapter;
import utils.AmountFormatter;
import utils.DateUtils;

/** The customer invoices: number, retailer, day and amount; searched by number and retailer. */
public class CustomerInvoiceListAdapter extends SearchableRecyclerAdapter<CustomerInvoiceListDTO, CustomerInvoiceListAdapter.Holder> {

    public CustomerInvoiceListAdapter(Context context) {
        super(context, R.layout.customer_invoice_list_item);
    }

    /** Inflates from the list's own context: the list may be built before the screen has one. */
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; a view
        // that already has a parent cannot be added again.
        return createHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_invoice_list_item, parent, false));
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, CustomerInvoiceListDTO invoice) {
        // Each bind overwrites all four texts, so a reused holder keeps nothing from the invoice
        // it showed before.
        holder.invoiceNo.setText(invoice.getInvoiceNo());
        holder.customer.setText(invoice.getCustomerName());
        holder.date.setText(DateUtils.formatDate(invoice.getInvoiceDate()));
        holder.amount.setText(AmountFormatter.format(invoice.getTotalAmount()));
    }

    @Override
    protected String[] getSearchTexts(CustomerInvoiceListDTO invoice) {
        // Only these two texts are given to the search for each invoice; date and amount are not
        // matched.
        return new String[]{invoice.getInvoiceNo(), invoice.getCustomerName()};
    }

    /**
     * Looks up the four views once per row, so binding does not repeat findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView invoiceNo;
        final TextView customer;
        final TextView date;
        final TextView amount;

        Holder(View row) {
            super(row);
            invoiceNo = row.findViewById(R.id.tv_invoice_no);
            customer = row.findViewById(R.id.tv_customer_name);
            date = row.findViewById(R.id.tv_invoice_date);
            amount = row.findViewById(R.id.tv_amount);
        }
    }
}
