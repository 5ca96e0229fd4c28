package x3;

import android.content.Context;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.FollowUpService;

/** Fetches the follow-up dates of one record; the listener gets the response data under SUCCESS_CODE. */
public class FollowUpListApi extends BasePresenter {

    public static final Integer SUCCESS_CODE = FollowUpListApi.class.getName().hashCode();

    public FollowUpListApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(Long detailsId) {
        sendQuietly(ApiClientProvider.get(context).create(FollowUpService.class).getFollowUps(detailsId), SUCCESS_CODE, body -> required(body.getData()));
    }
}
