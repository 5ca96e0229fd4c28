package task;

import android.content.Context;

import java.util.Collections;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import helper.UserUtils;

/**
 * Sets the signed-in user's profile picture to an uploaded attachment. The listener gets
 * ApiResult(the user's id | ApiError, UPDATE_PICTURE_TYPE).
 */
public class ProfileUpdateTask extends BasePresenter {

    public static final String UPDATE_PICTURE_TYPE = "UPDATE_PICTURE";

    public ProfileUpdateTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(Long pictureId) {
        send(ApiClientProvider.get(context).create(UserUtils.UserService.class)
                        .updatePicture(Collections.singletonMap("pictureId", pictureId)),
                UPDATE_PICTURE_TYPE, true, body -> required(body.getData()).getId());
    }
}
