package api;

import android.content.Context;

import com.dalveno.generic.dto.MovementApproveRequest;

import base.BasePresenter;
import helper.ApiClientProvider;

/** Approves or rejects a movement request; answers Boolean true under KEY once the server has done it. */
public class ApproveMovementApi extends BasePresenter {

    public static final Integer KEY = ApproveMovementApi.class.getName().hashCode();

    public ApproveMovementApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void send(MovementApproveRequest request) {
        send(ApiClientProvider.get(context).create(MovementService.class).approve(request), KEY, true, body -> Boolean.TRUE);
    }
}
