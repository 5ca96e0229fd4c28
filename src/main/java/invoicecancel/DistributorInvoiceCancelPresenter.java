package invoicecancel;

import android.content.Context;

import com.dalveno.generic.dto.ApproveDisapproveDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.DistributorInvoiceService;

/** Cancels a distributor invoice (isApproved false); the listener gets the BaseApproveResponseData under CANCEL_TAG. */
public class DistributorInvoiceCancelPresenter extends BasePresenter {

    public static final String CANCEL_TAG = DistributorInvoiceCancelPresenter.class.getName();

    public DistributorInvoiceCancelPresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void request(ApproveDisapproveDTO dto) {
        send(ApiClientProvider.get(context).create(DistributorInvoiceService.class).approve(dto), CANCEL_TAG, true, body -> body.getData());
    }
}
