package l4;

import android.content.Context;

import api.ApiError;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.NoticeService;

/** Fetches the signed-in user's notices; the listener gets the list, or an ApiError, under REQUEST_KEY. */
public class NoticeListApi extends BasePresenter {

    public static final Integer REQUEST_KEY = NoticeListApi.class.getName().hashCode();

    public NoticeListApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch() {
        send(ApiClientProvider.get(context).create(NoticeService.class).getMyNotices(), REQUEST_KEY, false, body -> required(body.getData()).getContent());
    }
}
