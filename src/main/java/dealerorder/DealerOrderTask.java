/*
 * Turns an OrderFilter into search criteria and sends them to the dealer-order list call,
 * reporting under TASK_ID. setFilter must come before execute for the list to be narrowed. The
 * same static toCriteria serves callers that need the criteria without a task.
 */
package dealerorder;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import java.util.Collections;

import api.ClaimResponseListener;
import api.DealerOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;
import onReceiveClicked.OrderFilter;
import u9.ValidationUtils;
import utils.DateUtils;

/**
 * Lists the dealer orders that match the filter. The listener gets
 * ApiResult(DealerOrderListResponseData | ApiError, TASK_ID); a refusal is also shown in a dialog.
 */
public class DealerOrderTask extends BasePresenter {

    public static final Integer TASK_ID = DealerOrderTask.class.getName().hashCode();

    protected OrderFilter filter;

    public DealerOrderTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setFilter(OrderFilter filter) {
        this.filter = filter;
    }

    public void execute() {
        send(ApiClientProvider.get(context).create(DealerOrderService.class).list(toCriteria(filter)), TASK_ID, true, body -> required(body.getData()));
    }

    /** The criteria of an order list: the filter's choices, with the entities and market by id. */
    public static SearchCriteriaDTO toCriteria(OrderFilter filter) {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setActive(Boolean.TRUE);
        // A null filter still gives a usable query: active orders and no other limits.
        if (filter == null) return criteria;
        criteria.setApproveFilter(filter.getApproveFilter());
        criteria.setOrderType(filter.getOrderType());
        criteria.setIsComplete(filter.getIsComplete());
        // Entities are sent by id only; a null entity leaves its id unset.
        if (filter.getDistributor() != null) criteria.setDistributorId(filter.getDistributor().getId());
        if (filter.getDealer() != null) criteria.setDealerId(filter.getDealer().getId());
        if (filter.getCustomer() != null) criteria.setCustomerId(filter.getCustomer().getId());
        criteria.setFromDate(DateUtils.formatDate(filter.getFromDate()));
        criteria.setToDate(DateUtils.formatDate(filter.getToDate()));
        // The one chosen market becomes a one-element id list, because the criteria take a list of
        // markets.
        if (filter.getMarket() != null) criteria.setMarketIdList(Collections.singletonList(filter.getMarket().getId()));
        // The payment type goes through ValidationUtils.formatPaymentType before it is set.
        criteria.setPaymentType(ValidationUtils.formatPaymentType(filter.getPaymentType()));
        return criteria;
    }
}
