/*
 * Holds a date range and, on execute, asks TaDaApi for the claim requests in it, answering the
 * data's content list under TAG. Calls must go fetch then execute, because fetch only stores the
 * two dates and sends nothing.
 */
package task;

import android.content.Context;

import java.util.Calendar;

import api.ClaimResponseListener;
import api.TaDaApi;
import base.BasePresenter;
import helper.ApiClientProvider;
import utils.DateUtils;

/** Fetches the user's TA claim requests from one day to another (set by fetch); answers a List<TaClaimRequestListDto> under TAG. */
public class TaClaimRequestListTask extends BasePresenter {

    public static final String TAG = TaClaimRequestListTask.class.getName();

    private Calendar startDate;
    private Calendar endDate;

    public TaClaimRequestListTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void fetch(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void execute() {
        TaDaApi api = ApiClientProvider.get(context).create(TaDaApi.class);
        // Both stored dates are formatted with DateUtils.formatApiDate; the answer unwraps the
        // body's data and then its content, each passed through required.
        send(api.getClaimRequests(DateUtils.formatApiDate(startDate), DateUtils.formatApiDate(endDate)), TAG, true, body -> required(body.getData()).getContent());
    }
}
