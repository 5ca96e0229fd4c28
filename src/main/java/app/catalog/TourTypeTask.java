/*
 * Loads active tour types through the general API client, hands them to the listener and records
 * in ImagePathStore that they were loaded. load sends criteria with active set to true and
 * shows progress. The callback hides progress and takes one of three branches: a 401 refreshes the
 * token, a usable response goes to handleTourTypeList, and anything else has its error body parsed
 * with Jackson as a TourTypeListResponse, which is then validated the same way.
 */
package app.catalog;

import exception.MissingDataException;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.TourTypeDTO;
import com.dalveno.generic.response.TourTypeListResponse;
import com.dalveno.generic.response.TourTypeListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import d2.ImagePathStore;
import helper.ApiClientProvider;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import services.TourTypeService;

import java.util.List;

import base.BasePresenter;
import api.ClaimResponseListener;
import api.ApiResult;
import auth.TokenHelper;

public class TourTypeTask extends BasePresenter {
    public static Integer requestCode = TourTypeTask.class.getName().hashCode();

    public TourTypeTask(Context activity, ClaimResponseListener responseListener) {
        super(activity, responseListener);
    }

    private void handleTourTypeList(TourTypeListResponse response) {
        try {
            checkResponse(response);
            TourTypeListResponseData data =
                    response.getData();
            if (data == null) throw new MissingDataException("Data");
            List<TourTypeDTO> tourTypeList = data.getContent();
            if (tourTypeList == null) throw new MissingDataException("Tour Type List");
            // Set only once checkResponse passes and both data and content are non-null, and
            // before the listener runs, so the listener already sees the flag set. A failed
            // response leaves the flag untouched.
            ImagePathStore.setTourTypeLoaded(context, true);
            // success
            if (listener != null) {
                ApiResult apiResult = new ApiResult(tourTypeList, requestCode);
                listener.onResult(apiResult);
            }
        } catch (Exception ex) {
            showErrorDialog(R.string.dialog_title_error, ex.getMessage());
        }
    }

    @Override
    public void load() {
        Retrofit apiClient = ApiClientProvider.get(context);
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        searchCriteria.setActive(Boolean.TRUE);
        retrofit2.Call<TourTypeListResponse> call = apiClient
                .create(TourTypeService.class)
                .getTourTypeList(searchCriteria);
        showProgress();
        call.enqueue(new Callback<TourTypeListResponse>() {
            @Override
            public void onResponse(retrofit2.Call<TourTypeListResponse> call, Response<TourTypeListResponse> response) {
                hideProgress();
                // When response.code() is 401, no result reaches the listener and the request is not
                // repeated. The user only sees the common_refresh_token_updated message, and a
                // failing refresh is shown in an error dialog.
                if (response.code() == 401) {
                    // unauthorized: refresh the token and tell the user
                    try {
                        TokenHelper.refreshToken(context);
                        showMessageDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    handleTourTypeList(response.body());
                } else {
                    // read the response from the error body
                    try {
                        // If reading or parsing the body throws, the exception is shown in an error
                        // dialog and the listener gets no result.
                        String jsonString = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        TourTypeListResponse tourTypeListResponse = mapper.readValue(jsonString, TourTypeListResponse.class);
                        handleTourTypeList(tourTypeListResponse);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<TourTypeListResponse> call, Throwable t) {
                // Failures here show the message of t in a dialog but never notify the listener.
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }
}
