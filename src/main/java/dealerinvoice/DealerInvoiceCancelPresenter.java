/*
 * Sends the given approve/disapprove body to the invoice service's approve call, so the DTO's own
 * flag decides the outcome. The listener gets the response's data under CANCEL_TAG without a null
 * check.
 */
package dealerinvoice;

import android.content.Context;

import com.dalveno.generic.dto.ApproveDisapproveDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.DealerInvoiceService;

/** Cancels a dealer invoice (isApproved false); the listener gets the BaseApproveResponseData under CANCEL_TAG. */
public class DealerInvoiceCancelPresenter extends BasePresenter {

    /**
     * The full class name, so it differs from the other presenters' keys.
     */
    public static final String CANCEL_TAG = DealerInvoiceCancelPresenter.class.getName();

    public DealerInvoiceCancelPresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void request(ApproveDisapproveDTO dto) {
        send(ApiClientProvider.get(context).create(DealerInvoiceService.class).approve(dto), CANCEL_TAG, true, body -> body.getData());
    }
}
