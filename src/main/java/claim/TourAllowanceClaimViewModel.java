package claim;

import android.content.Context;

import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.response.BaseAddResponse;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.CustomerInvoiceService;

/**
 * Submits a customer invoice made from a secondary order and hands the listener the new invoice's
 * id (Long) under requestCode, or an ApiError after showing the server's refusal.
 */
public class TourAllowanceClaimViewModel extends BasePresenter {

    public static final Integer requestCode = TourAllowanceClaimViewModel.class.getName().hashCode();

    public TourAllowanceClaimViewModel(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void submitCustomerInvoice(CustomerInvoiceDTO invoice) {
        send(ApiClientProvider.get(context).create(CustomerInvoiceService.class).addInvoice(invoice), requestCode, true,
                body -> required(required(body.getData()).getId()));
    }
}
