package l4;

import android.content.Context;

import com.dalveno.generic.response.MyNoticeResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Response;
import services.NoticeService;

/** Fetches one notice by its id; the listener gets the MyNoticeDTO, or an ApiError, under REQUEST_KEY. */
public class NoticeDetailsApi extends BasePresenter {

    public static final Integer REQUEST_KEY = NoticeDetailsApi.class.getName().hashCode();

    public NoticeDetailsApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(Long id) {
        ApiClientProvider.get(context).create(NoticeService.class).getNotice(id)
                .enqueue(new ApiCallback<MyNoticeResponse>(context) {
                    @Override
                    public void onSuccess(Response<MyNoticeResponse> response) {
                        try {
                            checkResponse(response.body());
                            if (response.body().getData() == null) throw new MissingDataException("Data");
                            deliver(response.body().getData().getNotice());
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
