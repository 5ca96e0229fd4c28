package task;

import android.content.Context;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ContentListResponse;

import java.util.Calendar;

import api.ClaimResponseListener;
import api.VisitApi;
import base.BasePresenter;
import helper.ApiClientProvider;
import onReceiveResponse.VisitFor;
import retrofit2.Call;
import utils.DateUtils;

/**
 * Loads the engagements of one kind (distributor, customer or project) by approval status and
 * date range, narrowed to one counterpart when the subclass sets it. The listener gets
 * ApiResult(List of EngagementDTO | ApiError, the subclass's key).
 */
public abstract class EngagementListTask extends BasePresenter {

    private final Integer key;
    private final VisitFor visitFor;
    private String status;
    private Calendar startDate;
    private Calendar endDate;

    protected EngagementListTask(Context context, ClaimResponseListener listener, Integer key, VisitFor visitFor) {
        super(context, listener);
        this.key = key;
        this.visitFor = visitFor;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    /** Puts the counterpart's id, when one is set, into the criteria. */
    protected abstract void setCounterpart(SearchCriteriaDTO criteria);

    @Override
    public void load() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setVisitFor(visitFor.getName());
        criteria.setApproveFilter(status);
        if (startDate != null) criteria.setFromDate(DateUtils.formatDate(startDate));
        if (endDate != null) criteria.setToDate(DateUtils.formatDate(endDate));
        setCounterpart(criteria);
        Call<ContentListResponse<EngagementDTO>> call = ApiClientProvider.get(context).create(VisitApi.class).getEngagements(criteria);
        send(call, key, true, body -> required(body.getData()).getContent());
    }
}
