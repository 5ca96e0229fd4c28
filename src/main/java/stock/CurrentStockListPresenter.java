/*
 * Fetches the current stock of products matching a search criteria and hands the list to the
 * listener. loadCurrentStock builds a StockService from the provider's client, shows progress and
 * queues the call. The callback hides progress, then sends a 401 to a token refresh, a response
 * with a body to handleStockList, and any other response to handleStockList after parsing its
 * error body with Jackson. handleStockList unwraps the data and its content and sends the list
 * tagged with requestId, or shows an error dialog.
 */
package stock;

import exception.MissingDataException;

import android.content.Context;

import com.dalveno.generic.dto.ProductStockDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.CurrentStockOfProductsListResponse;
import com.dalveno.generic.response.CurrentStockOfProductsListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApiClientProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import service.StockService;

import java.util.List;

import base.BasePresenter;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

public class CurrentStockListPresenter extends BasePresenter {

    /**
     * Hash of the class name, attached to every ApiResult this presenter sends so a listener can
     * tell which request a result belongs to.
     */
    public static Integer requestId = CurrentStockListPresenter.class.getName().hashCode();

    public CurrentStockListPresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void loadCurrentStock(SearchCriteriaDTO searchCriteria) {
        // A null criteria returns before any call is made, so neither progress nor the listener is
        // touched.
        if (searchCriteria == null) return;
        Retrofit apiClient = ApiClientProvider.get(context);
        StockService stockService = apiClient.create(StockService.class);
        Call<CurrentStockOfProductsListResponse> call = stockService.getCurrentStockOfProducts(searchCriteria);
        showProgress();
        call.enqueue(
            new Callback<CurrentStockOfProductsListResponse>() {
                @Override
                public void onResponse(Call<CurrentStockOfProductsListResponse> call, Response<CurrentStockOfProductsListResponse> response) {
                    // Progress is hidden before branching, so it is cleared on every path,
                    // including one that later throws.
                    hideProgress();
                    try {
                        if (response.code() == 401) {
                            // Unauthorized: refresh the token
                            TokenHelper.refreshToken(context);
                            // After the refresh only a dialog is shown; the request is not retried
                            // and the listener gets nothing, so the caller has to load again.
                            showMessageDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                        } else if (response.isSuccessful() || response.body() != null) {
                            CurrentStockOfProductsListResponse successResponse = response.body();
                            handleStockList(successResponse);
                        } else {
                            // De-serialize response body
                            String errorString = response.errorBody().string();
                            // The error body is read as the same response type, so server error
                            // details reach handleStockList and its checks rather than being
                            // dropped.
                            ObjectMapper mapper = new ObjectMapper();
                            CurrentStockOfProductsListResponse errorResponse = mapper.readValue(errorString, CurrentStockOfProductsListResponse.class);
                            handleStockList(errorResponse);
                        }
                    } catch (Exception ex) {
                        // Exceptions here, such as a failed read or parse of the error body, are
                        // printed and shown in an error dialog; the listener is not notified.
                        ex.printStackTrace();
                        showMessageDialog(R.string.dialog_title_error, ex.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<CurrentStockOfProductsListResponse> call, Throwable t) {
                    hideProgress();
                    // A transport failure with no response shows the throwable's message; the
                    // listener is not notified.
                    showMessageDialog(R.string.dialog_title_error, t.getMessage());
                }
            }
        );
    }

    private void handleStockList(CurrentStockOfProductsListResponse response) {
        try {
            // Any exception from this base check or from the missing-data checks below falls into
            // the catch and becomes an error dialog with its message.
            checkResponse(response);
            CurrentStockOfProductsListResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            List<ProductStockDTO> stockList = data.getContent();
            if (stockList == null) throw new MissingDataException("Stock List");
            if (listener != null) {
                // An empty list still counts as a result; only a null list is treated as missing.
                listener.onResult(new ApiResult(stockList, requestId));
            }
        } catch (Exception ex) {
            showMessageDialog(R.string.dialog_title_error, ex.getMessage());
        }
    }
}
