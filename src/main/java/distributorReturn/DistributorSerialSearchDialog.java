package distributorReturn;

import android.content.Context;

import com.dalveno.generic.response.ReturnedProductListResponse;

import api.ClaimResponseListener;
import api.DistributorReturnedProductApi;
import customerReturn.CustomerSerialSearchDialog;
import helper.ApiClientProvider;

/**
 * Finds distributors' returned units (returns by serial) by the filter's return status, approval
 * status and date range, and hands the listener their list under REQUEST_TAG.
 */
public class DistributorSerialSearchDialog extends CustomerSerialSearchDialog {

    public static final String REQUEST_TAG = "DISTRIBUTOR_RETURNED_PRODUCT_LIST";

    public DistributorSerialSearchDialog(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    @Override
    protected retrofit2.Call<ReturnedProductListResponse> createCall(com.dalveno.generic.dto.SearchCriteriaDTO criteria) {
        return ApiClientProvider.get(context).create(DistributorReturnedProductApi.class).getList(criteria);
    }

    @Override
    protected String getTag() {
        return REQUEST_TAG;
    }
}
