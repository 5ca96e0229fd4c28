package request;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseResponse;

import java.util.Collections;
import java.util.function.Function;

import api.ClaimResponseListener;
import base.BasePresenter;
import q1.InvoiceFilter;
import retrofit2.Call;
import utils.DateUtils;

/**
 * Base of the invoice list requests: it keeps the filter, turns it into search criteria, runs one
 * call (BasePresenter.send) and hands the listener what it found (or an ApiError) under the key.
 */
public abstract class InvoiceListTask extends BasePresenter {

    private final Object key;
    protected InvoiceFilter filter;
    private Long orderId;

    protected InvoiceListTask(Context context, ClaimResponseListener listener, Object key) {
        super(context, listener);
        this.key = key;
    }

    public void setFilter(InvoiceFilter filter) {
        this.filter = filter;
    }

    /** Only the invoices made from this order. */
    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    /** The order (when set) and the filter's status, date range, market, distributor and customer (the unset ones are left out). */
    protected SearchCriteriaDTO getCriteria() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setOrderId(orderId);
        if (filter == null) return criteria;
        criteria.setInvoiceStatusFilter(filter.getInvoiceStatus());
        criteria.setFromDate(filter.getFromDate() == null ? null : DateUtils.formatApiDate(filter.getFromDate()));
        criteria.setToDate(filter.getToDate() == null ? null : DateUtils.formatApiDate(filter.getToDate()));
        if (filter.getMarket() != null) criteria.setMarketIdList(Collections.singletonList(filter.getMarket().getId()));
        if (filter.getDistributor() != null) criteria.setDistributorId(filter.getDistributor().getId());
        if (filter.getCustomer() != null) criteria.setCustomerId(filter.getCustomer().getId());
        return criteria;
    }

    /** Runs the call; the listener gets what data picks from the checked answer (or an ApiError). */
    protected <T extends BaseResponse> void run(Call<T> call, Function<T, Object> data) {
        send(call, key, true, body -> required(data.apply(body)));
    }
}
