/*
 * Builds search criteria from a distributor id and an optional date range, with the dates
 * formatted for the API. It then requests that distributor's service incomes, and the listener
 * receives the content of the response's data under KEY.
 */
package incomerequest;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import invoicelist.DateRange;
import services.ServiceIncomeService;
import utils.DateUtils;

/** Fetches a distributor's service incomes collected in a date range; the listener gets a List of ServiceIncomeDto under KEY, or an ApiError. */
public class IncomeListRequest extends BasePresenter {

    /**
     * Derived from the hash of this class's qualified name.
     */
    public static final Integer KEY = IncomeListRequest.class.getName().hashCode();

    public IncomeListRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(Long distributorId, DateRange range) {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setDistributorId(distributorId);
        // With no range, only the distributor id is sent and both dates stay unset.
        if (range != null) {
            criteria.setFromDate(DateUtils.formatApiDate(range.getFromDate()));
            criteria.setToDate(DateUtils.formatApiDate(range.getToDate()));
        }
        send(ApiClientProvider.get(context).create(ServiceIncomeService.class).getIncomeList(criteria), KEY, false,
                body -> required(required(body.getData()).getContent()));
    }
}
