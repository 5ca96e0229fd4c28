package task;

import android.content.Context;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.rtm.R;

import java.util.Calendar;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import api.VisitApi;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import onReceiveResponse.VisitFor;
import retrofit2.Call;
import retrofit2.Response;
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
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<ContentListResponse<EngagementDTO>>(context) {
            @Override
            public void onSuccess(Response<ContentListResponse<EngagementDTO>> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null) throw new MissingDataException("Data");
                    listener.onResult(new ApiResult(response.body().getData().getContent(), key));
                } catch (Exception ex) {
                    onError(ex);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), key));
            }
        });
    }
}
