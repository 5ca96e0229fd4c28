/*
 * Posts the given approve/disapprove body to the invoice service's approve endpoint and routes the
 * call through BasePresenter.send under CANCEL_TAG. The caller builds the body, including its
 * approval flag.
 */
package retailertodealerinvoice;

import android.content.Context;

import com.dalveno.generic.dto.ApproveDisapproveDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.RetailerToDealerInvoiceService;

/** Cancels a retailer-to-dealer invoice (isApproved false); the listener gets the BaseApproveResponseData under CANCEL_TAG. */
public class RetailerToDealerInvoiceCancelPresenter extends BasePresenter {

    public static final String CANCEL_TAG = RetailerToDealerInvoiceCancelPresenter.class.getName();

    public RetailerToDealerInvoiceCancelPresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void request(ApproveDisapproveDTO dto) {
        // The answer's data is handed on without going through required.
        send(ApiClientProvider.get(context).create(RetailerToDealerInvoiceService.class).approve(dto), CANCEL_TAG, true, body -> body.getData());
    }
}
