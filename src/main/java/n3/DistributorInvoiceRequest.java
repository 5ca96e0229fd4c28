/*
 * Builds the invoice list call from the inherited criteria. It hands the call and a response
 * mapper to the inherited run method, tagged with this class's request key.
 */
package n3;

import android.content.Context;

import api.DistributorInvoiceListRequest;
import api.ClaimResponseListener;
import helper.ApiClientProvider;
import request.InvoiceListTask;

/** Fetches the distributor invoices that match the filter; the listener gets their list. */
public class DistributorInvoiceRequest extends InvoiceListTask {

    /**
     * String.hashCode is fixed for a given string, so the key is the same on every run and lets
     * the listener tell this request's results apart.
     */
    public static final Integer REQUEST_KEY = DistributorInvoiceRequest.class.getName().hashCode();

    public DistributorInvoiceRequest(Context context, ClaimResponseListener listener) {
        super(context, listener, REQUEST_KEY);
    }

    public void execute() {
        // The mapper yields null when the response has no data, otherwise the content held inside
        // that data.
        run(ApiClientProvider.get(context).create(DistributorInvoiceListRequest.class).getInvoiceList(getCriteria()),
                response -> response.getData() == null ? null : response.getData().getContent());
    }
}
