/*
 * Puts only the parent id into a criteria map, asks the field force service for the markets with
 * it, and hands the call to BasePresenter.send under REQUEST_KEY. The function given to send picks
 * the content of the answer's data, through required.
 */
package request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.FieldForceService;

/** Fetches the markets under one market (setId; none for the top level) with their field force. */
public class ApiRequest extends BasePresenter {

    /**
     * Built from the fully qualified class name, so it changes if the class is renamed or moved.
     */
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
        send(ApiClientProvider.get(context).create(FieldForceService.class).getMarkets(criteria), REQUEST_KEY, false, body -> required(body.getData()).getContent());
    }
}
