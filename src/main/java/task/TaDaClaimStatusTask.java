package task;

import android.content.Context;

import com.dalveno.generic.dto.DailyTaDaClaimDTO;
import com.dalveno.generic.dto.TaDaClaimStatusDTO;
import com.dalveno.rtm.R;

import api.ClaimResponseListener;
import api.TaDaApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/**
 * Forwards (isForwarded true), approves (isApproved true) or rejects (either false) a daily TA/DA
 * claim, shows the outcome in a dialog, and answers the decision (or an ApiError) under KEY.
 */
public class TaDaClaimStatusTask extends BasePresenter {

    public static final Integer KEY = TaDaClaimStatusTask.class.getName().hashCode();

    public TaDaClaimStatusTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void updateStatus(DailyTaDaClaimDTO claim, Boolean isForwarded, Boolean isApproved) {
        TaDaClaimStatusDTO status = new TaDaClaimStatusDTO(claim.getId(), isForwarded, isApproved);
        send(ApiClientProvider.get(context).create(TaDaApi.class).updateStatus(status), KEY, true, body -> {
            showSuccessDialog(R.string.dialog_title_success, R.string.ta_da_status_updated);
            return isForwarded != null ? isForwarded : isApproved;
        });
    }
}
