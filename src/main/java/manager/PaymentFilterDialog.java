package manager;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import java.util.Collections;

import api.ClaimResponseListener;
import api.DealerPaymentApi;
import base.BasePresenter;
import helper.ApiClientProvider;
import model.PaymentFilter;
import utils.DateUtils;

/**
 * Fetches the dealer payments that a payment filter lets through, showing progress while it runs;
 * the listener gets the list with its figures (DealerPaymentListResponseData) under
 * DEALER_PAYMENT_COMMAND, or, after the error dialog, an ApiError.
 */
public class PaymentFilterDialog extends BasePresenter {

    public static final String DEALER_PAYMENT_COMMAND = "DEALER_PAYMENT_LIST";

    private PaymentFilter filter;

    public PaymentFilterDialog(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setFilter(PaymentFilter filter) {
        this.filter = filter;
    }

    public void show() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        if (filter != null) {
            if (filter.getDealer() != null) criteria.setDealerId(filter.getDealer().getId());
            if (filter.getDistributor() != null) criteria.setDistributorId(filter.getDistributor().getId());
            if (filter.getMarket() != null) criteria.setMarketIdList(Collections.singletonList(filter.getMarket().getId()));
            criteria.setApproveFilter(filter.getApproveFilter());
            criteria.setFromDate(DateUtils.formatApiDate(filter.getFromDate()));
            criteria.setToDate(DateUtils.formatApiDate(filter.getToDate()));
        }
        send(ApiClientProvider.get(context).create(DealerPaymentApi.class).getPayments(criteria), DEALER_PAYMENT_COMMAND, true,
                body -> required(body.getData()));
    }
}
