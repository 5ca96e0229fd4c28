package billingorg;

import android.content.Context;

import api.ClaimResponseListener;
import api.ExpenseClaimApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/**
 * Loads the billing organisations an expense can be billed to. The listener gets
 * ApiResult(List of BillingOrganizationDTO | ApiError, TASK_KEY).
 */
public class BillingOrgLoader extends BasePresenter {

    public static final Integer TASK_KEY = BillingOrgLoader.class.getName().hashCode();

    public BillingOrgLoader(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    @Override
    public void load() {
        send(ApiClientProvider.get(context).create(ExpenseClaimApi.class).getBillingOrganizations(), TASK_KEY, false,
                body -> required(body.getData()).getContent());
    }
}
