/*
 * Fetches one dealer invoice by id through the shared client and reports it under REQUEST_TAG.
 * Unlike the cancel presenter, it passes the data through required with a label.
 */
package dealerinvoice;

import android.content.Context;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.DealerInvoiceService;

/** Fetches one dealer invoice with its lines; the listener gets the DealerInvoiceDTO under REQUEST_TAG. */
public class DealerInvoicePresenter extends BasePresenter {

    /**
     * The full class name, used as the result key.
     */
    public static final String REQUEST_TAG = DealerInvoicePresenter.class.getName();

    public DealerInvoicePresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void request(Long id) {
        send(ApiClientProvider.get(context).create(DealerInvoiceService.class).fetchById(id), REQUEST_TAG, true, body -> required(body.getData(), "Dealer Invoice"));
    }
}
