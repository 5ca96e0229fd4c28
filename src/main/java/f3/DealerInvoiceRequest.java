package f3;

import android.content.Context;

import services.DealerInvoiceService;
import api.ClaimResponseListener;
import helper.ApiClientProvider;
import request.InvoiceListTask;
import com.dalveno.generic.dto.DealerInvoiceDTO;

/** Fetches the dealer invoices that match the filter; the listener gets a DealerInvoiceListResponseData. */
public class DealerInvoiceRequest extends InvoiceListTask {

    public static final Integer REQUEST_KEY = DealerInvoiceRequest.class.getName().hashCode();

    public DealerInvoiceRequest(Context context, ClaimResponseListener listener) {
        super(context, listener, REQUEST_KEY);
    }

    public void execute() {
        run(ApiClientProvider.get(context).create(DealerInvoiceService.class).getInvoiceList(getCriteria()), response -> response.getData());
    }

    /** Makes the invoice; the listener gets the BaseAddResponse with its id. */
    public void send(DealerInvoiceDTO invoice) {
        send(ApiClientProvider.get(context).create(DealerInvoiceService.class).addInvoice(invoice), REQUEST_KEY, true, body -> body);
    }
}
