/*
 * Submits a new secondary order to the server and tells the user whether it was accepted. submit
 * sends the DTO through a service from the default client and handles the reply in an inline
 * callback, with the same branches as the details task. A 401 refreshes the token, a reply with a
 * body is handled normally, and a reply without one is parsed from its error text. onAddResponse
 * accepts the reply only if checkResponse passes and an id came back, then shows a success dialog.
 * The outcome reaches the user only through dialogs, and this class never calls the listener.
 */
package app.order2;

import android.content.Context;

import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.SecondaryOrderService;

import base.BasePresenter;
import api.ClaimResponseListener;
import auth.TokenHelper;

import exception.MissingDataException;

public class SecondaryOrderAddTask extends BasePresenter {

    public static Integer requestCode = SecondaryOrderAddTask.class.getName().hashCode();

    public SecondaryOrderAddTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    /**
     * Each call sends its own add request. The request is not passed to addCall.
     */
    public void submit(SecondaryOrderDTO dto) {
        SecondaryOrderService service = ApiClientProvider.get(this.context).create(SecondaryOrderService.class);
        Call<BaseAddResponse> call = service.addSecondaryOrder(dto);
        showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                // A 401 ends this attempt with a notice; the order is not resent here.
                if (response.code() == 401) {
                    // Unauthorized: refresh the token
                    try {
                        TokenHelper.refreshToken(context);
                        showMessageDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    onAddResponse(response.body());
                } else {
                    // Unsuccessful call without body: read the response from the error body
                    try {
                        // If the error text cannot be read or parsed as a BaseAddResponse, the
                        // exception is printed and its message is shown in an error dialog.
                        String stringResponse = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        BaseAddResponse body = mapper.readValue(stringResponse, BaseAddResponse.class);
                        onAddResponse(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessageDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable throwable) {
                hideProgress();
                // Both failure and success end in a dialog; progress is hidden first in either
                // case.
                showMessageDialog(R.string.dialog_title_error, throwable.getMessage());
            }
        });
    }

    /**
     * A non-null id in the response data is the condition for success. For example, data with id
     * 42 leads to the success dialog, while data with a null id raises MissingDataException and
     * its message is shown instead.
     */
    private void onAddResponse(BaseAddResponse response) {
        try {
            super.checkResponse(response);
            BaseAddResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            if (data.getId() == null) {
                throw new MissingDataException("Id");
            }
            showSuccessDialog(R.string.dialog_title_success, R.string.return_replace_add_submit_successful);
        } catch (Exception e) {
            showMessageDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

}
