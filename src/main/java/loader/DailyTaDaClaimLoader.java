/*
 * Sends the search criteria to the TA/DA search endpoint through BasePresenter.send and hands the
 * reply's content list to the listener under REQUEST_NAME.
 */
package loader;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import api.ClaimResponseListener;
import api.TaDaApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Fetches the daily TA/DA claims that match the criteria; answers a List<DailyTaDaClaimDTO> under REQUEST_NAME. */
public class DailyTaDaClaimLoader extends BasePresenter {

    /**
     * The class's full name as a String, so a listener can match this reply with equals.
     */
    public static final String REQUEST_NAME = DailyTaDaClaimLoader.class.getName();

    public DailyTaDaClaimLoader(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void load(SearchCriteriaDTO criteria) {
        // The list is read from the reply's data block after passing it through required; true is
        // passed to send unchanged.
        send(ApiClientProvider.get(context).create(TaDaApi.class).search(criteria), REQUEST_NAME, true, body -> required(body.getData()).getContent());
    }
}
