package distributorreturn;

import android.content.Context;

import com.dalveno.generic.dto.ReturnedProductDTO;

import api.ClaimResponseListener;
import api.DistributorReturnedProductApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/** Submits a distributor's return by serial (the units in the body's list); the listener gets the new ids under SUBMIT_TYPE. */
public class DistributorReturnTask extends BasePresenter {

    public static final String SUBMIT_TYPE = "DISTRIBUTOR_RETURN_BY_SERIAL_SUBMIT";

    public DistributorReturnTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(ReturnedProductDTO returnedProducts) {
        send(ApiClientProvider.get(context).create(DistributorReturnedProductApi.class).submit(returnedProducts), SUBMIT_TYPE, true,
                body -> required(required(body.getData()).getIdList(), "IdList"));
    }
}
