package l4;

import android.content.Context;

import api.ApiError;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.NoticeService;

/** Fetches one notice by its id; the listener gets the MyNoticeDTO, or an ApiError, under REQUEST_KEY. */
public class NoticeDetailsApi extends BasePresenter {

    public static final Integer REQUEST_KEY = NoticeDetailsApi.class.getName().hashCode();

    public NoticeDetailsApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(Long id) {
        send(ApiClientProvider.get(context).create(NoticeService.class).getNotice(id), REQUEST_KEY, false, body -> required(body.getData()).getNotice());
    }
}
