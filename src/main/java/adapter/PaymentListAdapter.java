/*
 * Shows payments of any PaymentDTO subtype through the shared two-line searchable list.
 */
package adapter;

import android.content.Context;

import com.dalveno.generic.dto.CustomerPaymentDTO;
import com.dalveno.generic.dto.DealerPaymentDTO;
import com.dalveno.generic.dto.PaymentDTO;

import java.util.List;

import utils.AmountFormatter;
import utils.DateUtils;

/**
 * Payments in two lines: who paid (customer, dealer or distributor) and the amount; the method,
 * collection date and approval state. The search looks in both lines.
 */
public class PaymentListAdapter extends SearchableListAdapter<PaymentDTO> {

    public PaymentListAdapter(Context context, List<? extends PaymentDTO> payments) {
        super(context, payments);
    }

    @Override
    protected String getTitle(PaymentDTO payment) {
        // The payer comes from the first source that is set: a customer payment's customer, then a
        // dealer payment's dealer, then the distributor. A customer payment with a null customer
        // falls through to the distributor.
        String payer = null;
        if (payment instanceof CustomerPaymentDTO && ((CustomerPaymentDTO) payment).getCustomer() != null) {
            payer = ((CustomerPaymentDTO) payment).getCustomer().getCustomerName();
        } else if (payment instanceof DealerPaymentDTO && ((DealerPaymentDTO) payment).getDealer() != null) {
            payer = ((DealerPaymentDTO) payment).getDealer().getName();
        } else if (payment.getDistributor() != null) {
            payer = payment.getDistributor().getName();
        }
        // join drops a null payer, so such a row shows only the amount.
        return join(payer, AmountFormatter.format(payment.getAmount()));
    }

    @Override
    protected String getSubtitle(PaymentDTO payment) {
        return join(payment.getMethod() == null ? null : payment.getMethod().getName(),
                DateUtils.formatDate(payment.getCollectionTime()), payment.getApprovalStatus());
    }
}
