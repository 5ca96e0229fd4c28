/*
 * A presenter around MovementService's cancel path: setRequest must be called before execute,
 * which reads the stored request only when it builds the call.
 */
package api;

import android.content.Context;

import com.dalveno.generic.dto.MovementCancelRequest;

import base.BasePresenter;
import helper.ApiClientProvider;

/** Cancels a movement request; answers the cancelled id (Long) under KEY. */
public class CancelMovementApi extends BasePresenter {

    /**
     * The hash of the full class name, so every instance answers under the same key.
     */
    public static final Integer KEY = CancelMovementApi.class.getName().hashCode();

    private MovementCancelRequest request;

    public CancelMovementApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setRequest(MovementCancelRequest request) {
        this.request = request;
    }

    public void execute() {
        send(ApiClientProvider.get(context).create(MovementService.class).cancel(request), KEY, true, body -> body.getData().getId());
    }
}
