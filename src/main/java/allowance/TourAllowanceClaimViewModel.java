package allowance;

import android.content.Context;

import com.dalveno.generic.dto.TourAllowanceClaimDTO;

import java.util.Calendar;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.TourAllowanceClaimService;
import utils.DateUtils;

/**
 * Submits a tour-allowance claim for the day set (a task, despite its name) and hands the listener
 * the new claim's id (Long) under ACTION_SUBMIT_CLAIM, or an ApiError after showing the refusal.
 */
public class TourAllowanceClaimViewModel extends BasePresenter {

    public static final Integer ACTION_SUBMIT_CLAIM = TourAllowanceClaimViewModel.class.getName().hashCode();

    private Calendar date;

    public TourAllowanceClaimViewModel(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void execute() {
        TourAllowanceClaimDTO claim = new TourAllowanceClaimDTO();
        claim.setClaimDate(DateUtils.formatApiDate(date));
        send(ApiClientProvider.get(context).create(TourAllowanceClaimService.class).addClaim(claim), ACTION_SUBMIT_CLAIM, true,
                body -> required(required(body.getData()).getId()));
    }
}
