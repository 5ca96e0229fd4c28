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

import network.ApiClientProvider;

import dd.b_2;
import dd.d_2;
import dd.t_2;

import api.SecondaryOrderService;

import common.BasePresenter;
import common.ClaimResponseListener;
import common.ApiResult;
import common.TokenHelper;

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
        SecondaryOrderService service = ApiClientProvider.getDefaultClient(this.context).b(SecondaryOrderService.class);
        b_2<SecondaryOrderDetailsResponse> call = service.getSecondaryOrderDetails(dto);
        showProgress();
        call.m(new d_2<SecondaryOrderDetailsResponse>() {
            @Override
            public void a(b_2<SecondaryOrderDetailsResponse> call, t_2<SecondaryOrderDetailsResponse> response) {
                hideProgress();
                // After a 401, onDetailsResponse is not called, so the listener gets nothing; the
                // user only sees the notice.
                if (response.b() == 401) {
                    // Unauthorized: refresh the token
                    try {
                        TokenHelper.refreshToken(context);
                        showDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.e() || response.a() != null) {
                    onDetailsResponse(response.a(), isReturnDetails);
                } else {
                    // Unsuccessful call without body: read the response from the error body
                    try {
                        // If reading or parsing fails, the exception is only printed, so neither
                        // the user nor the listener hears of it.
                        String stringResponse = response.d().z();
                        ObjectMapper mapper = new ObjectMapper();
                        SecondaryOrderDetailsResponse body = mapper.readValue(stringResponse, SecondaryOrderDetailsResponse.class);
                        onDetailsResponse(body, isReturnDetails);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void b(b_2<SecondaryOrderDetailsResponse> call, Throwable throwable) {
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
