/*
 * Fetches the product line list through the microservice client and hands it to the listener as an
 * ApiResult tagged with requestCode. loadProductLines shows progress and starts the request. Each
 * callback hides progress first, and the success path goes through handleProductLineList, which
 * validates the response and either delivers the list or shows an error dialog.
 */
package app.catalog;

import exception.MissingDataException;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.microservice.ProductLineDto;
import com.dalveno.generic.response.ProductLineListResponse;
import com.dalveno.generic.response.ProductLineListResponseData;
import com.dalveno.rtm.R;

import helper.ApiClientProvider;

import retrofit2.Response;

import services.ProductLineService;

import java.util.List;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import base.BasePresenter;
import api.ClaimResponseListener;

public class ProductLineTask extends BasePresenter {

    /**
     * Hash of the class name, so it is equal for every instance and changes if the class is
     * renamed or moved; listeners compare it to recognise these results.
     */
    public static Integer requestCode = ProductLineTask.class.getName().hashCode();

    public ProductLineTask(Context activity, ClaimResponseListener responseListener) {
        super(activity, responseListener);
    }

    private void handleProductLineList(ProductLineListResponse response) {
        try {
            checkResponse(response);
            ProductLineListResponseData data =
                    response.getData();
            // Null data or null content throws MissingDataException, which the catch turns into a
            // dialog, and in that case the listener receives nothing. An empty list still counts
            // as success.
            if (data == null) throw new MissingDataException("Data");
            List<ProductLineDto> productLineList =
                    data.getContent();
            if (productLineList == null) throw new MissingDataException("Product Line List");
            // success
            if (listener != null) {
                ApiResult apiResult = new ApiResult(productLineList, requestCode);
                listener.onResult(apiResult);
            }
        } catch (Exception ex) {
            showErrorDialog(R.string.dialog_title_error, ex.getMessage());
        }
    }

    public void loadProductLines(SearchCriteriaDTO searchCriteria) {
        retrofit2.Call<ProductLineListResponse> call = ApiClientProvider.getMicroserviceClient(context).create(ProductLineService.class)
                .getProductLineList();
        showProgress();
        call.enqueue(new ApiCallback<ProductLineListResponse>(context) {
            @Override
            public void onError(Throwable t) {
                hideProgress();
                if (listener != null) {
                    // The failure result is an empty ApiError under the same requestCode, so the
                    // listener tells it from a list only by the payload type.
                    ApiError error = new ApiError();
                    listener.onResult(new ApiResult(error, requestCode));
                }
            }

            @Override
            public void onSuccess(Response<ProductLineListResponse> response) {
                hideProgress();
                handleProductLineList(response.body());
            }
        });
    }


}
