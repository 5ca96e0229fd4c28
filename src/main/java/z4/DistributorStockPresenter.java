/*
 * Requests the serial-tracked main stock from DistributorStockService, narrowed to the set
 * distributor when there is one. execute builds the search criteria, creates the call, shows
 * progress, hands the call to the base presenter and enqueues it. Both callbacks hide progress
 * first and then report exactly one ApiResult to the listener; on failure the error dialog is
 * shown before that report.
 */
package z4;

import android.content.Context;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ProductSerialInfoDistributorMainStockListResponse;
import com.dalveno.rtm.R;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;
import service.DistributorStockService;

/**
 * Loads a distributor's serial-tracked main stock. The listener gets the response data (content
 * and number of elements), or an ApiError after the error dialog, under REQUEST_ID.
 */
public class DistributorStockPresenter extends BasePresenter {

    /**
     * Derived from the class name's hash, so it stays the same for every instance and lets a
     * shared listener tell this presenter's results apart.
     */
    public static final Integer REQUEST_ID = DistributorStockPresenter.class.getName().hashCode();

    /**
     * Null means the request goes out with no distributor id set on the criteria.
     */
    private DistributorDTO distributor;

    public DistributorStockPresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        if (distributor != null) criteria.setDistributorId(distributor.getId());
        Call<ProductSerialInfoDistributorMainStockListResponse> call =
                ApiClientProvider.get(context).create(DistributorStockService.class).listSerialStock(criteria);
        showProgress();
        // Given to the base presenter before enqueueing, so it is registered while the request is
        // still in flight.
        addCall(call);
        call.enqueue(new ApiCallback<ProductSerialInfoDistributorMainStockListResponse>(context) {
            @Override
            public void onSuccess(Response<ProductSerialInfoDistributorMainStockListResponse> response) {
                hideProgress();
                ProductSerialInfoDistributorMainStockListResponse body = response.body();
                // An empty body or a body without data both become a new ApiError. For example, a
                // null body shows the request-failed dialog and the listener still receives a
                // result carrying the ApiError.
                Object data = body != null && body.getData() != null ? body.getData() : new ApiError();
                if (data instanceof ApiError) showErrorDialog(R.string.dialog_title_error, context.getString(R.string.error_request_failed));
                listener.onResult(new ApiResult(data, REQUEST_ID));
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                // Uses the throwable's own message as the dialog text, then reports a new ApiError
                // so the listener is told about failures too.
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), REQUEST_ID));
            }
        });
    }
}
