/*
 * Loads the list of site owner types and delivers it to the listener. load builds an
 * OwnerTypeService on the provider's microservice client, shows progress, registers the call and
 * queues it with an ApiCallback. onError sends an ApiError event; onSuccess passes the body to
 * handleOwnerTypeList, which validates it, unwraps data and content and sends the list tagged with
 * requestId, or shows a dialog and sends ApiError.
 */
package siteowner;

import exception.MissingDataException;

import android.content.Context;

import com.dalveno.generic.dto.microservice.ProjectOwnerTypeDto;
import com.dalveno.generic.response.SiteOwnerTypeListResponse;
import com.dalveno.generic.response.SiteOwnerTypeListResponseData;
import com.dalveno.rtm.R;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import service.OwnerTypeService;

import java.util.List;

import api.ApiError;
import api.ClaimResponseListener;
import api.ApiResult;
import api.ApiCallback;
import base.BasePresenter;

import utils.UiUtils;

public class SiteOwnerTypePresenter extends BasePresenter {

    /**
     * Class-name hash attached to every ApiResult from this presenter.
     */
    public static Integer requestId = SiteOwnerTypePresenter.class.getName().hashCode();

    public SiteOwnerTypePresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    /**
     * Overrides the base load(), so the list can be requested through the base presenter's
     * argument-free entry point.
     */
    @Override
    public void load() {
        // Requests go through the microservice client from ApiClientProvider.
        Retrofit apiClient = ApiClientProvider.getMicroserviceClient(context);
        OwnerTypeService ownerTypeService = apiClient.create(OwnerTypeService.class);
        Call<SiteOwnerTypeListResponse> call = ownerTypeService.getSiteOwnerTypes();
        showProgress();
        addCall(call);
        call.enqueue(
            new ApiCallback<SiteOwnerTypeListResponse>(context) {
                @Override
                public void onError(Throwable t) {
                    // Failures are reported only as an ApiError event; this override shows no
                    // dialog.
                    hideProgress();
                    if (listener != null) {
                        listener.onResult(new ApiResult(new ApiError(), requestId));
                    }
                }

                @Override
                public void onSuccess(Response<SiteOwnerTypeListResponse> response) {
                    hideProgress();
                    handleOwnerTypeList(response.body());
                }
            }
        );
    }

    private void handleOwnerTypeList(SiteOwnerTypeListResponse response) {
        try {
            // Validation uses the base checkResponse; whatever it throws, like the missing-data
            // checks below, ends in the catch.
            checkResponse(response);
            SiteOwnerTypeListResponseData data = response.getData();
            if (data == null) throw new MissingDataException(errorContext, "Data");
            List<ProjectOwnerTypeDto> ownerTypeList = data.getContent();
            // An empty list is delivered as a normal result; only a null content list counts as
            // missing.
            if (ownerTypeList == null) throw new MissingDataException(errorContext, "List");
            if (listener != null) {
                listener.onResult(new ApiResult(ownerTypeList, requestId));
            }
        } catch (Exception ex) {
            // Each failure shows a dialog and also sends ApiError, so the caller always receives
            // one event.
            UiUtils.showDialog(context, R.string.dialog_title_error, ex.getMessage());
            if (listener != null) {
                listener.onResult(new ApiResult(new ApiError(), requestId));
            }
        }
    }
}
