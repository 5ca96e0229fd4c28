/*
 * Loads one secondary order's details and reports them to the listener. fetchDetails sends the
 * given order DTO through a service from the default client and handles the reply in an inline
 * callback. A 401 leads to a token refresh and a notice; other replies with a body go to
 * onDetailsResponse; a reply without one is parsed from its error text with Jackson.
 * onDetailsResponse either passes the whole response through or checks it and passes only the
 * inner SecondaryOrderDTO. Failures here are shown as dialogs and never reported to the listener.
 */
package app.order2;

import android.content.Context;

import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.response.SecondaryOrderDetailsResponse;
import com.dalveno.generic.response.SecondaryOrderDetailsResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.SecondaryOrderService;

import base.BasePresenter;
import api.ClaimResponseListener;
import api.ApiResult;
import auth.TokenHelper;

import exception.MissingDataException;

public class SecondaryOrderDetailsTask extends BasePresenter {

    public static Integer requestCode = SecondaryOrderDetailsTask.class.getName().hashCode();

    public SecondaryOrderDetailsTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    /**
     * The request is not passed to addCall, unlike the load methods of the other tasks. Each
     * branch of both callback methods hides progress first.
     */
    public void fetchDetails(SecondaryOrderDTO dto, boolean isReturnDetails) {
        SecondaryOrderService service = ApiClientProvider.get(this.context).create(SecondaryOrderService.class);
        Call<SecondaryOrderDetailsResponse> call = service.getSecondaryOrderDetails(dto);
        showProgress();
        call.enqueue(new Callback<SecondaryOrderDetailsResponse>() {
            @Override
            public void onResponse(Call<SecondaryOrderDetailsResponse> call, Response<SecondaryOrderDetailsResponse> response) {
                hideProgress();
                // After a 401, onDetailsResponse is not called, so the listener gets nothing; the
                // user only sees the notice.
                if (response.code() == 401) {
                    // Unauthorized: refresh the token
                    try {
                        TokenHelper.refreshToken(context);
                        showMessageDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    onDetailsResponse(response.body(), isReturnDetails);
                } else {
                    // Unsuccessful call without body: read the response from the error body
                    try {
                        // If reading or parsing fails, the error is shown in a dialog; the
                        // listener is not notified.
                        String stringResponse = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        SecondaryOrderDetailsResponse body = mapper.readValue(stringResponse, SecondaryOrderDetailsResponse.class);
                        onDetailsResponse(body, isReturnDetails);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessageDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<SecondaryOrderDetailsResponse> call, Throwable throwable) {
                hideProgress();
                // Shows the throwable's message; the listener is not notified.
                showMessageDialog(R.string.dialog_title_error, throwable.getMessage());
            }
        });
    }

    /**
     * With isReturnDetails, the raw response goes to the listener before checkResponse, so the
     * caller gets it even when it holds an error and must inspect it itself. Otherwise both data
     * and its secondary order must be present, and only that inner DTO is passed on.
     */
    private void onDetailsResponse(SecondaryOrderDetailsResponse response, boolean isReturnDetails) {
        try {
            if (isReturnDetails) {
                this.listener.onResult(new ApiResult(response, requestCode));
                return;
            }
            super.checkResponse(response);
            SecondaryOrderDetailsResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            SecondaryOrderDTO dto = data.getSecondaryOrder();
            if (dto == null) {
                throw new MissingDataException("Secondary Order");
            }
            // A null listener ends the method quietly after the checks.
            if (this.listener == null) {
                return;
            }
            this.listener.onResult(new ApiResult(dto, requestCode));
        } catch (Exception e) {
            // Errors from the checks are shown in a dialog and not turned into an ApiError result.
            showMessageDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

}
