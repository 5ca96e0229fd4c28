/*
 * Builds the invoice list call from the criteria held by InvoiceListTask and hands it to run, with
 * a mapper that turns the response into the invoice list.
 */
package x2;

import android.content.Context;

import api.CustomerInvoiceListRequest;
import api.ClaimResponseListener;
import helper.ApiClientProvider;
import request.InvoiceListTask;

/** Fetches the customer invoices that match the filter; the listener gets their list. */
public class CustomerInvoiceRequest extends InvoiceListTask {

    /**
     * Taken from the class name's hash, so every instance passes the same key to the superclass.
     */
    public static final Integer REQUEST_KEY = CustomerInvoiceRequest.class.getName().hashCode();

    public CustomerInvoiceRequest(Context context, ClaimResponseListener listener) {
        super(context, listener, REQUEST_KEY);
    }

    public void execute() {
        // A response without data maps to null instead of failing on getContent.
        run(ApiClientProvider.get(context).create(CustomerInvoiceListRequest.class).getInvoiceList(getCriteria()),
                response -> response.getData() == null ? null : response.getData().getContent());
    }
}
