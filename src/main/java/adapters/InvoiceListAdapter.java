/*
 * Shows invoices in the shared two-line searchable list, with both lines built from string
 * resources.
 */
package adapters;

import android.content.Context;

import com.dalveno.generic.dto.InvoiceBaseDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableListAdapter;
import utils.DateUtils;
import utils.UiUtils;

/**
 * Rows of an invoice list: the invoice number and the party it bills (the distributor for primary
 * invoices, the dealer for dealer invoices, else the customer), then its date, amount and status.
 */
public class InvoiceListAdapter extends SearchableListAdapter<OrderBaseDTO> {

    private final Context context;
    private final boolean primary;
    private final boolean forDealerOrder;

    public InvoiceListAdapter(Context context, boolean primary, boolean forDealerOrder, List<? extends OrderBaseDTO> invoices) {
        super(context, invoices);
        this.context = context;
        this.primary = primary;
        this.forDealerOrder = forDealerOrder;
    }

    @Override
    protected String getTitle(OrderBaseDTO item) {
        // Each item must be an InvoiceBaseDTO. Any other OrderBaseDTO throws ClassCastException
        // here and in getSubtitle.
        InvoiceBaseDTO invoice = (InvoiceBaseDTO) item;
        String party = null;
        // The dealer is named only when both flags are set, the distributor when only primary is
        // set, and the customer otherwise. forDealerOrder on its own has no effect. A missing
        // dealer leaves the party null rather than falling back to the distributor.
        if (forDealerOrder && primary) {
            if (invoice.getDealer() != null) party = invoice.getDealer().getName();
        } else if (primary) {
            if (invoice.getDistributor() != null) party = invoice.getDistributor().getName();
        } else if (invoice.getCustomer() != null) {
            party = invoice.getCustomer().getCustomerName();
        }
        return UiUtils.formatString(context, R.string.invoice_row_title, invoice.getId(), UiUtils.getDisplayText(context, party));
    }

    @Override
    protected String getSubtitle(OrderBaseDTO item) {
        InvoiceBaseDTO invoice = (InvoiceBaseDTO) item;
        return UiUtils.formatString(context, R.string.invoice_row_subtitle, DateUtils.formatDate(invoice.getInvoicedAt()),
                UiUtils.formatAmount(context, invoice.getTotalAmount()), UiUtils.getDisplayText(context, invoice.getStatus()));
    }
}
