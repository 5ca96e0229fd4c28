package c5;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ProjectDemandListResponse;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import filter.DateRangeFilter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import services.ProjectDemandService;
import utils.DateUtils;

/** Fetches the project demands dated within the filter's range; the listener gets them under KEY. */
public class ProjectDemandFetchTask extends BasePresenter {

    public static final Integer KEY = ProjectDemandFetchTask.class.getName().hashCode();

    private DateRangeFilter filter;

    public ProjectDemandFetchTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setFilter(DateRangeFilter filter) {
        this.filter = filter;
    }

    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        if (filter != null) {
            criteria.setFromDate(DateUtils.formatApiDate(filter.getStartDate()));
            criteria.setToDate(DateUtils.formatApiDate(filter.getEndDate()));
        }
        Call<ProjectDemandListResponse> call = ApiClientProvider.get(context).create(ProjectDemandService.class).getProjectDemands(criteria);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<ProjectDemandListResponse>(context) {
            @Override
            public void onSuccess(Response<ProjectDemandListResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null || response.body().getData().getContent() == null) {
                        throw new MissingDataException("Data");
                    }
                    listener.onResult(new ApiResult(response.body().getData().getContent(), KEY));
                } catch (Exception e) {
                    showErrorDialog(com.dalveno.rtm.R.string.dialog_title_error, e.getMessage());
                    listener.onResult(new ApiResult(new ApiError(), KEY));
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                listener.onResult(new ApiResult(new ApiError(), KEY));
            }
        });
    }
}
