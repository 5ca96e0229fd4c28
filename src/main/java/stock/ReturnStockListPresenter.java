/*
 * Fetches the distributor's return stock for a search criteria and passes the list to the
 * listener. loadReturnStock creates a StockService on the provider's alternate client, shows
 * progress and queues the request. The callback always hides progress first, then branches three
 * ways: a 401 refreshes the token and shows a notice, a response with a body goes straight to
 * handleReturnStockList, and anything else has its error body parsed by Jackson into the same
 * response type before going there. handleReturnStockList validates the response, unwraps data and
 * content, and delivers the list tagged with requestId.
 */
package stock;

import exception.MissingDataException;

import android.content.Context;

import com.dalveno.generic.dto.ReturnStockDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DistributorReturnStockListResponse;
import com.dalveno.generic.response.DistributorReturnStockListResponseData;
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

public class ReturnStockListPresenter extends BasePresenter {

    /**
     * Class-name hash that tags each ApiResult from this presenter, letting a shared listener
     * route the result.
     */
    public static Integer requestId = ReturnStockListPresenter.class.getName().hashCode();

    public ReturnStockListPresenter(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void loadReturnStock(SearchCriteriaDTO searchCriteria) {
        // Built from the provider's alternate client; which server that reaches is decided in
        // ApiClientProvider.
        Retrofit apiClient = ApiClientProvider.getAlternateClient(context);
        StockService stockService = apiClient.create(StockService.class);
        // The criteria is passed to the service exactly as received.
        Call<DistributorReturnStockListResponse> call = stockService.getDistributorReturnStockList(searchCriteria);
        showProgress();
        call.enqueue(
            new Callback<DistributorReturnStockListResponse>() {

                @Override
                public void onResponse(Call<DistributorReturnStockListResponse> call, Response<DistributorReturnStockListResponse> response) {
                    // Hiding progress before the try means a throw further down cannot leave the
                    // indicator showing.
                    hideProgress();
                    try {
                        if (response.code() == 401) {
                            // Unauthorized: refresh the token
                            TokenHelper.refreshToken(context);
                            // Only a dialog follows the refresh; the load is not repeated and the
                            // listener receives no event for this request.
                            showMessageDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                        } else if (response.isSuccessful() || response.body() != null) {
                            DistributorReturnStockListResponse successResponse = response.body();
                            handleReturnStockList(successResponse);
                        } else {
                            // De-serialize response body
                            String errorString = response.errorBody().string();
                            ObjectMapper mapper = new ObjectMapper();
                            // Parsing the error body as DistributorReturnStockListResponse lets a
                            // server error payload run through the same validation and surface as
                            // a dialog.
                            DistributorReturnStockListResponse errorResponse = mapper.readValue(
                                errorString,
                                DistributorReturnStockListResponse.class
                            );
                            handleReturnStockList(errorResponse);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showMessageDialog(R.string.dialog_title_error, ex.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<DistributorReturnStockListResponse> call, Throwable t) {
                    // onFailure covers calls that never got a response; the throwable's message is
                    // shown and the listener is left without an event.
                    hideProgress();
                    showMessageDialog(R.string.dialog_title_error, t.getMessage());
                }
            }
        );
    }

    private void handleReturnStockList(DistributorReturnStockListResponse response) {
        try {
            // Exceptions from this check or the null checks below are caught and shown as an error
            // dialog with their message.
            checkResponse(response);
            DistributorReturnStockListResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            List<ReturnStockDTO> returnStockList = data.getContent();
            if (returnStockList == null) throw new MissingDataException("Return Stock List");
            if (listener != null) {
                // An empty return list is still delivered; only null data or null content is
                // reported as missing.
                listener.onResult(new ApiResult(returnStockList, requestId));
            }
        } catch (Exception ex) {
            showMessageDialog(R.string.dialog_title_error, ex.getMessage());
        }
    }
}
