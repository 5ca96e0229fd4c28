package allowance;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import java.util.Calendar;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.TourAllowanceClaimService;
import utils.DateUtils;

/**
 * Fetches the signed-in user's tour-allowance claims between two days (both included) in an
 * approval status, and hands the listener a List of TourAllowanceClaimDTO under REQUEST_KEY, or an
 * ApiError after showing what went wrong. Criteria left unset are not sent.
 */
public class TourAllowanceSummaryHelper extends BasePresenter {

    public static final Integer REQUEST_KEY = TourAllowanceSummaryHelper.class.getName().hashCode();

    private Calendar fromDate;
    private Calendar toDate;
    private String status;

    public TourAllowanceSummaryHelper(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setFromDate(Calendar fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(Calendar toDate) {
        this.toDate = toDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setFromDate(DateUtils.formatApiDate(fromDate));
        criteria.setToDate(DateUtils.formatApiDate(toDate));
        criteria.setApproveFilter(status);
        send(ApiClientProvider.get(context).create(TourAllowanceClaimService.class).getClaimList(criteria), REQUEST_KEY, true,
                body -> required(required(body.getData()).getContent()));
    }
}
