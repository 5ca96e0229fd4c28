package request;

import android.content.Context;

import com.dalveno.generic.dto.microservice.MarketWithFieldForceDto;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.rtm.R;

import java.util.HashMap;
import java.util.Map;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Response;
import services.FieldForceService;

/** Fetches the markets under one market (setId; none for the top level) with their field force. */
public class ApiRequest extends BasePresenter {

    public static final Integer REQUEST_KEY = ApiRequest.class.getName().hashCode();

    private Long id;

    public ApiRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public ApiRequest setId(Long id) {
        this.id = id;
        return this;
    }

    public void execute() {
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("parentId", id);
        ApiClientProvider.get(context).create(FieldForceService.class).getMarkets(criteria)
                .enqueue(new ApiCallback<ContentListResponse<MarketWithFieldForceDto>>(context) {
                    @Override
                    public void onSuccess(Response<ContentListResponse<MarketWithFieldForceDto>> response) {
                        try {
                            checkResponse(response.body());
                            if (response.body().getData() == null) throw new MissingDataException("Data");
                            deliver(response.body().getData().getContent());
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        showErrorDialog(R.string.dialog_title_error, t.getMessage());
                        deliver(new ApiError());
                    }
                });
    }

    private void deliver(Object data) {
        if (listener != null) listener.onResult(new ApiResult(data, REQUEST_KEY));
    }
}
