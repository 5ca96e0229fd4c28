/*
 * Asks the invoice service for one invoice by id. It gives BasePresenter.send a function that
 * passes the answer's data through required, together with a label naming the invoice.
 */
package retailertodealerinvoice;

import android.content.Context;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.RetailerToDealerInvoiceService;

/** Fetches one retailer-to-dealer invoice with its lines; the listener gets the RetailerToDealerInvoiceDTO under REQUEST_TAG. */
public class RetailerToDealerInvoicePresenter extends BasePresenter {

    /**
     * The fully qualified class name, so each presenter class has its own tag.
     */
    public static final String REQUEST_TAG = RetailerToDealerInvoicePresenter.class.getName();

    public RetailerToDealerInvoicePresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void request(Long id) {
        send(ApiClientProvider.get(context).create(RetailerToDealerInvoiceService.class).fetchById(id), REQUEST_TAG, true, body -> required(body.getData(), "Retailer To Dealer Invoice"));
    }
}
