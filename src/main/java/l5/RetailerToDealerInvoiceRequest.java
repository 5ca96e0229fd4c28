package l5;

import android.content.Context;

import services.RetailerToDealerInvoiceService;
import api.ClaimResponseListener;
import helper.ApiClientProvider;
import request.InvoiceListTask;
import com.dalveno.generic.dto.RetailerToDealerInvoiceDTO;

/** Fetches the retailer-to-dealer invoices that match the filter; the listener gets a RetailerToDealerInvoiceListResponseData. */
public class RetailerToDealerInvoiceRequest extends InvoiceListTask {

    public static final Integer REQUEST_KEY = RetailerToDealerInvoiceRequest.class.getName().hashCode();

    public RetailerToDealerInvoiceRequest(Context context, ClaimResponseListener listener) {
        super(context, listener, REQUEST_KEY);
    }

    public void execute() {
        run(ApiClientProvider.get(context).create(RetailerToDealerInvoiceService.class).getInvoiceList(getCriteria()), response -> response.getData());
    }

    /** Makes the invoice; the listener gets the BaseAddResponse with its id. */
    public void send(RetailerToDealerInvoiceDTO invoice) {
        send(ApiClientProvider.get(context).create(RetailerToDealerInvoiceService.class).addInvoice(invoice), REQUEST_KEY, true, body -> body);
    }
}
