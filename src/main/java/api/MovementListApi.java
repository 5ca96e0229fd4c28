/*
 * A presenter around MovementService's list path: setRequest stores the filter, and execute, which
 * must come after it, builds the call and hands send the key and a mapper.
 */
package api;

import android.content.Context;

import com.dalveno.generic.dto.MovementListRequest;

import base.BasePresenter;
import helper.ApiClientProvider;

/** Fetches the movement requests that match the request; answers a List<MovementListDto> under KEY. */
public class MovementListApi extends BasePresenter {

    public static final Integer KEY = MovementListApi.class.getName().hashCode();

    private MovementListRequest request;

    public MovementListApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setRequest(MovementListRequest request) {
        this.request = request;
    }

    public void execute() {
        // The mapper passes the reply's data list through unchanged, so the listener gets the list
        // itself rather than its wrapper.
        send(ApiClientProvider.get(context).create(MovementService.class).getMovements(request), KEY, true, body -> body.getData());
    }
}
