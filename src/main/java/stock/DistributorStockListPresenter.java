/*
 * Loads the stock list for one distributor and reports it to the listener. loadDistributorStock
 * wraps the distributor id in a fresh SearchCriteriaDTO, calls the alternate client's
 * StockService, registers the call with the base presenter and queues it with an ApiCallback that
 * splits the outcome into onError and onSuccess. On success handleDistributorStockList unwraps
 * data and content; on every failure the listener receives an ApiError event under the same
 * requestId, so the caller always gets an answer.
 */
package stock;

import exception.MissingDataException;

import android.content.Context;

import com.dalveno.generic.dto.DistributorStockDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DistributorStockListResponse;
import com.dalveno.generic.response.DistributorStockListResponseData;
import com.dalveno.rtm.R;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import service.StockService;

import java.util.List;

import api.ApiError;
import api.ClaimResponseListener;
import api.ApiResult;
import api.ApiCallback;
import base.BasePresenter;

import utils.UiUtils;

public class DistributorStockListPresenter extends BasePresenter {

    /**
     * Hash of the class name, used as the id on every event this presenter emits.
     */
    public static Integer requestId = DistributorStockListPresenter.class.getName().hashCode();

    public DistributorStockListPresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void loadDistributorStock(Long distributorId) {
        Retrofit apiClient = ApiClientProvider.getAlternateClient(context);
        StockService stockService = apiClient.create(StockService.class);
        // Only the distributor id is set; every other criteria field keeps its default.
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        searchCriteria.setDistributorId(distributorId);
        Call<DistributorStockListResponse> call = stockService.getDistributorStockList(searchCriteria);
        showProgress();
        addCall(call);
        call.enqueue(
            new ApiCallback<DistributorStockListResponse>(context) {

                @Override
                public void onError(Throwable t) {
                    // This override shows no dialog itself; the caller learns of the failure only
                    // through the ApiError event.
                    hideProgress();
                    if (listener != null) {
                        listener.onResult(new ApiResult(new ApiError(), requestId));
                    }
                }

                @Override
                public void onSuccess(Response<DistributorStockListResponse> response) {
                    hideProgress();
                    handleDistributorStockList(response.body());
                }
            }
        );
    }

    private void handleDistributorStockList(DistributorStockListResponse response) {
        try {
            // Exceptions from this check and the missing-data checks below all land in the catch.
            checkResponse(response);
            DistributorStockListResponseData data = response.getData();
            // errorContext is inherited from the base presenter and passed along so the exception
            // can carry it.
            if (data == null) throw new MissingDataException(errorContext, "Data");
            List<DistributorStockDTO> distributorStockList = data.getContent();
            if (distributorStockList == null) throw new MissingDataException(errorContext, "List");
            if (listener != null) {
                listener.onResult(new ApiResult(distributorStockList, requestId));
            }
        } catch (Exception ex) {
            // A failure here both shows a dialog and sends an ApiError event, so every outcome of
            // this method ends in exactly one listener callback.
            UiUtils.showDialog(context, R.string.dialog_title_error, ex.getMessage());
            if (listener != null) {
                listener.onResult(new ApiResult(new ApiError(), requestId));
            }
        }
    }
}
